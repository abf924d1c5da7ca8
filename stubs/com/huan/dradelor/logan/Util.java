// Stand-in for the Logan log library (com.huan.dradelor.logan, a native engine "extlogan"): its
// clock helper.
package com.huan.dradelor.logan;

import java.util.Calendar;

public class Util {

    /** Millis of today's local midnight: the name of today's log file. */
    public static long getCurrentTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
