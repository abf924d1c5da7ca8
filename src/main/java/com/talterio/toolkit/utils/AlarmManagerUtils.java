/*
 * Schedules a one-shot wake-up alarm that either starts a service or sends a broadcast to a given
 * component class. The factory methods create an AlarmInfo and fix its type, the fluent setters
 * then fill in the Intent, time and request code, and register or unRegister builds the
 * PendingIntent from the settings current at that moment. To cancel an alarm, unRegister must be
 * called with the same class, type, action and request code that were used to register it.
 */
package com.talterio.toolkit.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.talterio.toolkit.utils.log.SLog;

import java.text.SimpleDateFormat;

public class AlarmManagerUtils {

    public static AlarmInfo obtainServiceAlarm(Context context, Class<?> cls) {
        AlarmInfo alarmInfo = new AlarmInfo(context, cls);
        return alarmInfo
                .addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .setType(0);
    }

    /**
     * Class.forName throws ClassNotFoundException when the name cannot be resolved, and that
     * exception reaches the caller.
     */
    public static AlarmInfo obtainServiceAlarm(Context context, String clsString) throws Throwable {
        return obtainServiceAlarm(context, Class.forName(clsString));
    }

    public static AlarmInfo obtainBroadcastAlarm(Context context, Class<?> cls) {
        AlarmInfo ret = new AlarmInfo(context, cls);

        return ret.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                .setType(1);
    }

    public static class AlarmInfo {
        // 0 starts a service, 1 sends a broadcast
        private int type;
        private long time;
        private Intent intent;
        private PendingIntent pendingIntent;
        private int requestCode;
        private Context context;

        public AlarmInfo(Context context, Class<?> cls) {
            this.context = context;
            this.intent = new Intent(this.context, cls);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        private AlarmInfo createBroadcastPendingIntent() {
            // A request code of 0 counts as unset and becomes 0x101. FLAG_UPDATE_CURRENT makes an
            // existing matching PendingIntent take the new extras.
            this.pendingIntent = PendingIntent.getBroadcast(context, requestCode == 0 ? 0x101 : requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return this;
        }

        private AlarmInfo createServicePendingIntent() {
            // Defaults to 0x100 when the request code is 0. Because the flags are 0, an existing
            // matching PendingIntent keeps its old extras.
            this.pendingIntent = PendingIntent.getService(context, requestCode == 0 ? 0x100 : requestCode, intent, 0);
            return this;
        }

        private void createPendingIntent() {
            // The public constructor leaves type at 0, so an AlarmInfo built directly targets a
            // service.
            switch (type) {
                case 0:
                    createServicePendingIntent();
                    break;

                case 1:
                    createBroadcastPendingIntent();
                    break;
            }
        }

        private AlarmInfo setType(int type) {
            this.type = type;
            return this;
        }

        public AlarmInfo addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        public AlarmInfo putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public AlarmInfo putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public AlarmInfo putExtra(String key, Parcelable value) {
            intent.putExtra(key, value);
            return this;
        }

        public AlarmInfo putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public void register() {
            createPendingIntent();
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first removes any earlier alarm that matches this PendingIntent, so each
            // register replaces the old alarm instead of adding a second one.
            mgr.cancel(pendingIntent);
            // time is wall-clock milliseconds since the epoch. If setTime was never called it
            // stays 0, which lies in the past, so the alarm fires right away.
            mgr.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            if (SLog.DEBUG)
                SLog.logD("注册定时器成功 时间:"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(time));
        }

        public AlarmInfo setAction(String action) {
            intent.setAction(action);
            return this;
        }

        public AlarmInfo setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public AlarmInfo setTime(long time) {
            this.time = time;
            return this;
        }

        public void unRegister() {
            // Extras do not take part in Intent matching, so they need not be the same as at
            // registration for the cancel to match.
            createPendingIntent();
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(pendingIntent);
            SLog.logD("取消定时启动");
        }
    }
}
