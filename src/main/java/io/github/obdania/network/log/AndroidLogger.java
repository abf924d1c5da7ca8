/*
 * Writes messages to android.util.Log through four level methods. Each method drops the call when
 * its level is below a minimum fixed at build time, and otherwise adds a fixed prefix to the front
 * of the message. Instances are made only through the nested Builder.
 */
package io.github.obdania.network.log;

import android.util.Log;

public class AndroidLogger implements Logger {

    /**
     * Shared instance built with Builder defaults, so only error messages get through. The field
     * is public and not final, so any code can replace it.
     */
    public static Logger defaultLogger = AndroidLogger.newBuilder().build();

    private final int minLevel;

    private final String prefix;

    private AndroidLogger(Builder builder) {
        minLevel = builder.minLevel;
        prefix = builder.prefix;
    }

    private boolean isLoggable(int logLevel) {
        // Log constants rise from VERBOSE to ERROR. With minLevel ERROR, a DEBUG call fails this
        // check.
        return logLevel >= minLevel;
    }

    @Override
    public void d(String tag, Object msg) {
        if (!isLoggable(Log.DEBUG)) {
            return;
        }
        Log.d(tag, prefix + msg);
    }

    @Override
    public void e(String tag, Object msg) {
        if (!isLoggable(Log.ERROR)) {
            return;
        }
        Log.e(tag, prefix + msg);
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void i(String tag, Object msg) {
        if (!isLoggable(Log.INFO)) {
            return;
        }
        Log.i(tag, prefix + msg);
    }

    @Override
    public boolean isDebug() {
        return isLoggable(Log.DEBUG);
    }

    @Override
    public void w(String tag, Object msg) {
        if (!isLoggable(Log.WARN)) {
            return;
        }
        Log.w(tag, prefix + msg);
    }


    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * With this default ERROR, only e() writes anything until level() lowers it.
         */
        private int minLevel = Log.ERROR;

        private String prefix = "";

        public AndroidLogger build() {
            return new AndroidLogger(this);
        }

        /**
         * Values outside VERBOSE..ERROR, such as Log.ASSERT, are ignored and the previous level is
         * kept.
         */
        public Builder level(int minLevel) {
            if (minLevel >= Log.VERBOSE && minLevel <= Log.ERROR) {
                this.minLevel = minLevel;
            }
            return this;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }
    }

}
