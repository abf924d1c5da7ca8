/*
 * Gives the current date as an eight-digit yyyyMMdd string in the device's default time zone.
 */
package com.MelvaLor.Apollo.auth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    /**
     * @return today as yyyyMMdd
     */
    public String toDay() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
