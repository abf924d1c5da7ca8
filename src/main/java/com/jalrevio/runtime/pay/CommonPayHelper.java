/*
 * Setup hook that takes the Application but only writes one log line.
 */
package com.jalrevio.runtime.pay;

import android.app.Application;

import com.talterio.toolkit.utils.log.L;

public class CommonPayHelper {

    public static void configure(Application application) {
        L.logIF("CommonPayHelper config");
    }

}
