/*
 * Initialization entry point that accepts the Application but does no work.
 */
package com.jalrevio.runtime.gitv;

import android.app.Application;

public class GitvHelper {
    public static void init(Application app) {
    }
}
