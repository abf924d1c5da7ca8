/*
 * Runs as a foreground service that owns a WebSocketClient2 and exposes connect, disconnect, send,
 * sendPing and isConnected, passing each through to it with a socket id. onCreate publishes the
 * running instance in the static field, shows the ongoing notification, then creates the client;
 * onDestroy clears the static field. onBind returns null, so callers reach the service through
 * that static instance rather than by binding.
 */
package dradelor.sdk.support.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import dradelor.sdk.support.websocket.v2.WebSocketClient2;

/**
 * Foreground service that keeps the WebSocket connection alive.
 */
public class EsWebSocketService extends Service {

    // 当前运行的服务实例
    public static dradelor.sdk.support.websocket.EsWebSocketService instance ;

    /**
     * Created in onCreate; connect recreates it if absent, while the other methods skip silently
     * or report false when it is null.
     */
    private WebSocketClient2 handler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs during onCreate so the service enters the foreground right after creation; a
        // service launched with startForegroundService must call startForeground soon after
        // starting, or Android treats it as an error.
        startForegroundNotification();
        handler = new WebSocketClient2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 服务销毁时清空单例，避免内存泄漏
        instance = null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startForegroundNotification() {
        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "es_websocket_channel";

        // Channels exist only from API 26; there the channel must be created before a notification
        // that names it, while older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "WebSocket 服务",
                    NotificationManager.IMPORTANCE_LOW
            );
            nm.createNotificationChannel(channel);
        }

        Notification.Builder nbuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, channelId) : new Notification.Builder(this);
        Notification.Builder builder = nbuilder
                .setContentTitle("服务运行中")
                .setContentText("WebSocket 后台保持连接")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true);

        Notification notification = builder.build();

        // The id passed to startForeground must not be zero.
        startForeground(1001, notification);
    }

    // ====== 对外 API ======

    public void connect(String url, WebSocketListener listener) {
        if (handler == null) {
            handler = new  WebSocketClient2();
        }
        handler.connect(url, listener);
    }

    public void disconnect(int id) {
        if (handler != null) {
            handler.disconnect(id);
        }
    }

    public boolean isConnected(int id) {
        return handler != null && handler.isConnected(id);
    }

    public void send(int id, String data) {
        if (handler != null) {
            handler.send(id, data);
        }
    }

    public void sendPing(int id) {
        if (handler != null) {
            handler.sendPing(id);
        }
    }
}
