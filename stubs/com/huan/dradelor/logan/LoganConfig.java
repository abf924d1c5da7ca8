// Stand-in for the Logan log library (com.huan.dradelor.logan, a native engine "extlogan"): where
// and how much it writes.
package com.huan.dradelor.logan;

public class LoganConfig {

    String cachePath;
    String path;
    byte[] encryptKey16;
    byte[] encryptIv16;
    /** Days a file is kept. */
    long day;
    /** Bytes a day's file may grow to. */
    long maxFile;
    /** Bytes that must stay free on the disk. */
    long minSDCard;

    public static class Builder {

        private final LoganConfig config = new LoganConfig();

        public Builder setCachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        /** The dir of the day files. */
        public Builder setPath(String path) {
            config.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            config.encryptKey16 = key;
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            config.encryptIv16 = iv;
            return this;
        }

        public Builder setDay(long day) {
            config.day = day;
            return this;
        }

        /** In MB. */
        public Builder setMaxFile(long maxFile) {
            config.maxFile = maxFile * 1024 * 1024;
            return this;
        }

        /** In bytes. */
        public Builder setMinSDCard(long minSDCard) {
            config.minSDCard = minSDCard;
            return this;
        }

        public LoganConfig build() {
            return config;
        }
    }
}
