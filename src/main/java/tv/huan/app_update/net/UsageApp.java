/*
 * Holds one app's display data (icon, package name, name, launch count and last launch time) and
 * turns the launch time into a relative Chinese label for display. getDate derives its text from
 * lunchTime through toDate each time it is read.
 */
package tv.huan.app_update.net;

import android.graphics.drawable.Drawable;

@SuppressWarnings("all")
public class UsageApp {

    /**
     * App图标
     */
    public Drawable icon;
    /**
     * App包名
     */
    public String packageName;


    /**
     * App名称
     */
    public String name;
    /**
     * 使用时间描述
     */
    public String date;
    /**
     * 启动次数
     */
    public int count;
    /**
     * 启动时间
     */
    public long lunchTime;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Recomputes date from lunchTime on every call and overwrites the field, so a value stored
     * through setDate is replaced the next time getDate runs.
     */
    public String getDate() {
        date = toDate(lunchTime) + "使用";
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getLunchTime() {
        return lunchTime;
    }

    public void setLunchTime(long lunchTime) {
        this.lunchTime = lunchTime;
    }

    /**
     * Measures the gap from time to now and picks the coarsest unit that fits, with months counted
     * as 30 days and years as 12 such months. Example: a launch 90 minutes ago gives 5,400,000 ms,
     * so minute is 90 and hour is 1; minute fails the under-60 test and the result is "1小时前".
     */
    public String toDate(long time) {
        try {
            StringBuilder sb = new StringBuilder();
            long times = System.currentTimeMillis() - time;
            long second = times / 1000;
            long minute = times / 1000 / 60;
            long hour = times / 1000 / 60 / 60;
            long day = times / 1000 / 60 / 60 / 24;
            long month = times / 1000 / 60 / 60 / 24 / 30;
            long year = times / 1000 / 60 / 60 / 24 / 30 / 12;
            // Gaps of 12 or more 30-day months (360 days) go straight to the year label.
            if (month < 12) {
                if (second < 60) {
                    // A gap under 3 seconds gives "刚刚". A negative gap, when time lies in the
                    // future, also lands here.
                    if (second < 3) {
                        sb.append("刚刚");
                    } else {
                        sb.append(second).append("秒前");
                    }
                } else if (minute < 60 && minute > 0) {
                    sb.append(minute).append("分钟前");
                } else if (hour < 24 && hour > 0) {
                    sb.append(hour).append("小时前");
                } else if (day < 31 && day > 0) {
                    sb.append(day).append("天前");
                } else if (month < 13 && month > 0) {
                    sb.append(month).append("个月前");
                } else {
                    sb.append(year).append("年前");
                }
            } else {
                sb.append(year).append("年前");
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
