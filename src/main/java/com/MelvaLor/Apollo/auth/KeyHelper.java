package com.MelvaLor.Apollo.auth;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import com.MelvaLor.Apollo.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/**
 * Licence keys. A key is the Base64 text of "&lt;base&gt;`&lt;expiredTime&gt;": base is the
 * {@link PackageInfo#key() package key} of the app it was issued to, expiredTime its last day
 * (yyyyMMdd).
 */
public class KeyHelper {
    private static final String SEPARATOR = "`";

    public static class AuthKey {
        public final String raw;
        public final String base;
        public final String expiredTime;
        /** Whether the key could be read at all. */
        public final boolean isValid;
        /** Set when the key matched the app. */
        public boolean isMatched;
        /** Why the key did not match, set by the check. */
        public String unMatchedReason;

        public AuthKey(String raw) {
            this.raw = raw;
            String base = null;
            String expiredTime = null;
            try {
                String text = new String(Base64.decode(raw, Base64.NO_WRAP), StandardCharsets.UTF_8);
                int index = text.indexOf(SEPARATOR);
                if (index > 0) {
                    base = text.substring(0, index);
                    expiredTime = text.substring(index + 1);
                }
            } catch (RuntimeException ignored) {
            }
            this.base = base;
            this.expiredTime = expiredTime;
            this.isValid = base != null && expiredTime != null && expiredTime.matches("\\d{8}.*");
        }

        @Override
        public String toString() {
            return "AuthKey{base=" + base + ", expiredTime=" + expiredTime + ", matched=" + isMatched + "}";
        }
    }

    /**
     * @return the first key flagged as matched, or null
     */
    public static AuthKey findMatchedKey(List<AuthKey> keys) {
        if (keys != null) {
            for (AuthKey key : keys) {
                if (key.isMatched) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Compares the app's package key with the base a licence key was issued for.
     */
    public static class KeyMatcher {
        public final boolean isMatched;
        public final String reason;

        public KeyMatcher(String packageKey, String base) {
            isMatched = packageKey != null && packageKey.equalsIgnoreCase(base);
            reason = isMatched ? null : "issued for " + base + ", app key is " + packageKey;
        }
    }

    public static class Digest {
        /**
         * @return the lower-case hex MD5 of the UTF-8 text, or null
         */
        public static String md5(String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
                }
                return hex.toString();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * The licence server's data field: Base64 text.
     */
    public static class KeyCodec {
        /**
         * @return the bytes, or null when the text is not Base64
         */
        public static byte[] decrypt(String data) {
            try {
                return Base64.decode(data, Base64.DEFAULT);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        String cmdline = FileUtils.readFile(new File("/proc/self/cmdline"));
        return cmdline == null ? null : cmdline.trim().split("\u0000")[0];
    }
}
