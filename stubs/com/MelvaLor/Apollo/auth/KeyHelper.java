// Stand-in for the player SDK's licence-key helper, the vendor's part, which the tree does not hold:
// the vendor's key format and the cipher of its licence server's answers are not here. A key is
// kept as given but its content is not read, so no key matches the app (the licence check refuses
// every key), and no server answer is deciphered (none reads as a grant). MD5 and the process name
// are the plain helpers the callers use.
package com.MelvaLor.Apollo.auth;

import android.app.Application;
import android.os.Build;

import com.MelvaLor.Apollo.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class KeyHelper {

    public static class AuthKey {
        public final String raw;
        public final String base;
        public final String expiredTime;
        /** Whether a key was given. */
        public final boolean isValid;
        /** Set when the key matched the app. */
        public boolean isMatched;
        /** Why the key did not match, set by the check. */
        public String unMatchedReason;

        public AuthKey(String raw) {
            this.raw = raw;
            this.base = null;
            this.expiredTime = null;
            this.isValid = raw != null && !raw.isEmpty();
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
     * Whether a licence key was issued for the app: never, as the vendor's key format is not held.
     */
    public static class KeyMatcher {
        public final boolean isMatched;
        public final String reason;

        public KeyMatcher(String packageKey, String base) {
            isMatched = false;
            reason = "the vendor's key format is not held here; app key is " + packageKey;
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
     * The licence server's data field, in the vendor's cipher, which is not held.
     */
    public static class KeyCodec {
        /**
         * @return null: nothing is deciphered
         */
        public static byte[] decrypt(String data) {
            return null;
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
