/*
 * Base service that promotes itself to a foreground service with an ongoing, minimum-importance
 * notification whose channel id, title and text come from subclasses. Both onCreate and
 * onStartCommand call ensureForeground, which does the promotion once and records success in a
 * volatile flag. A failure is logged and retried on the next start command. The service asks the
 * system to restart it after it is killed.
 */
package com.jalrevio.runtime.service;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.DrawableRes;

/**
 * @Description: 前台常驻服务
 */
public abstract class ForegroundService extends Service {
    /**
     * Set only after startForeground succeeds, so later calls skip posting the notification again.
     */
    private volatile boolean foregroundStarted = false;

    protected abstract String getNotificationChannelId();

    protected abstract CharSequence getNotificationTitle();

    protected abstract CharSequence getNotificationContentText();

    @Override
    public void onCreate() {
        super.onCreate();
        ensureForeground();
    }

    private Notification createForegroundNotification() {
        final String channelId = getNotificationChannelId();
        // Notification channels exist from Android 8.0 on, and the channel uses the title as its
        // name.
        if (SDK_INT >= O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, getNotificationTitle(), NotificationManager.IMPORTANCE_MIN));
        }
        Notification.Builder builder = SDK_INT >= O ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
        return builder.setContentTitle(getNotificationTitle())
                .setContentText(getNotificationContentText())
                .setSmallIcon(getNotificationIcon())
                .setOngoing(true)
                .build();
    }

    @DrawableRes
    private int getNotificationIcon() {
        return android.R.drawable.stat_notify_sync;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ensureForeground();
        return START_STICKY;
    }

    private void ensureForeground() {
        if (foregroundStarted) {
            return;
        }
        try {
            // The notification id is fixed at 1, which must be non-zero for startForeground.
            startForeground(1, createForegroundNotification());
            foregroundStarted = true;
        } catch (Throwable e) {
            Log.e("--==>", "ensureForeground is : ", e);
            e.printStackTrace();
        }
    }
}
