package hlog;

import com.elvishew.xlog.LogConfiguration;

/**
 * Log settings for HLog (level, tag, thread info, stack trace depth), kept as an XLog
 * LogConfiguration.
 */
public final class LogConfig {

    private final LogConfiguration configuration;

    private LogConfig(LogConfiguration configuration) {
        this.configuration = configuration;
    }

    LogConfiguration getConfiguration() {
        return configuration;
    }

    public static class Builder {
        private final LogConfiguration.Builder builder = new LogConfiguration.Builder();

        public Builder logLevel(int logLevel) {
            builder.logLevel(logLevel);
            return this;
        }

        public Builder tag(String tag) {
            builder.tag(tag);
            return this;
        }

        public Builder enableThreadInfo() {
            builder.enableThreadInfo();
            return this;
        }

        /**
         * The trace starts at the caller of HLog, not in HLog itself.
         */
        public Builder enableStackTrace(int depth) {
            builder.enableStackTrace(HLog.class.getName(), depth);
            return this;
        }

        public LogConfig build() {
            return new LogConfig(builder.build());
        }
    }
}
