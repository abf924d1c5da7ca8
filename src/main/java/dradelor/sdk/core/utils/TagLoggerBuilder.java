/*
 * Builds network loggers through Builder, whose prefix or tag call sets the text that each logger
 * puts before every message it passes to android.util.Log. The debug and info methods read L.DEBUG
 * on every call, so a change to that flag takes effect at once.
 */
package dradelor.sdk.core.utils;

import android.util.Log;

import com.talterio.toolkit.utils.log.L;

import io.github.obdania.network.log.Logger;

/**
 * Network logger that puts a fixed prefix before each message. Debug and info lines are written
 * only while {@link L#DEBUG} is on; warnings and errors always are.
 */
public class TagLoggerBuilder implements Logger {

    private final String prefix;

    private TagLoggerBuilder(String prefix) {
        this.prefix = prefix;
    }

    /**
     * create, newBuilder and builder each return a new Builder and differ only in name.
     */
    public static Builder create() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void d(String tag, Object message) {
        if (isDebug()) {
            Log.d(tag, prefix + message);
        }
    }

    @Override
    public void e(String tag, Object message) {
        Log.e(tag, prefix + message);
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public void i(String tag, Object message) {
        if (isDebug()) {
            Log.i(tag, prefix + message);
        }
    }

    /**
     * Forwards to i, so it is also written only while isDebug is true.
     */
    public void info(String tag, Object message) {
        i(tag, message);
    }

    @Override
    public boolean isDebug() {
        return L.DEBUG;
    }

    @Override
    public void w(String tag, Object message) {
        Log.w(tag, prefix + message);
    }

    public static final class Builder {

        private String prefix = "";

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * Same as prefix: this text goes before each message and is not the Log tag, which each
         * logging call passes in.
         */
        public Builder tag(String tag) {
            return prefix(tag);
        }

        public TagLoggerBuilder build() {
            return new TagLoggerBuilder(prefix);
        }
    }
}
