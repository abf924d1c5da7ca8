/*
 * Static startup hook whose only action, when init runs, is writing one log line.
 */
package com.jalrevio.runtime.tmall;

import android.app.Application;

import com.talterio.toolkit.utils.log.L;

public class CommonPayInitializer {

    public static void init(Application application) {
        L.logIF("CommonPayHelper config");
    }

}
