/*
 * Decides whether the host app may use the library by chaining validators that share the
 * IValidator contract. Configured keys are parsed and filtered, then the key check accepts a
 * whitelisted package name, signature or raw key, or else a key matching the package's own key. It
 * sets isMatched on the key it accepts before findMatchedKey reads the same list. Only when a key
 * was matched do the expiry check and then the server check run. The static listener reaches the
 * server check, so set it before calling checkAuthorization.
 */
package com.MelvaLor.Apollo.auth;

import android.content.Context;
import android.text.TextUtils;

import com.MelvaLor.Apollo.Config;
import com.MelvaLor.Apollo.util.ApolloLog;

import java.util.ArrayList;
import java.util.List;

public class AuthChecker {
    private static final String TAG = "AuthChecker";

    /**
     * Shared by every call; stays null until setAuthListener is called.
     */
    private static AuthListener mAuthListener;

    public static boolean checkAuthorization(Context context, Config config) {
        // Stays null when the config lists no keys, so the key check can then pass only through a
        // whitelist.
        List<KeyHelper.AuthKey> authKeys = null;
        final String[] keys = config.getAuthKeys();
        if (keys != null && keys.length > 0) {
            authKeys = new ArrayList<>();
            for (String key : keys) {
                KeyHelper.AuthKey authKey = new KeyHelper.AuthKey(key);
                // Keys that fail to parse are dropped, so a config with only bad keys gives an
                // empty list rather than null.
                if (authKey.isValid) {
                    authKeys.add(authKey);
                }
            }
        }
        PackageInfo info = PackageInfo.get(context);
        KeyValidator keyValidator = new KeyValidator(info, authKeys);
        if (!keyValidator.check()) {
            return false;
        }
        KeyHelper.AuthKey matchedKey = KeyHelper.findMatchedKey(authKeys);
        ApolloLog.i(TAG, "matched key:" + (matchedKey != null ? matchedKey.toString() : "key in while list"));
        IValidator validator;
        // A null key means the key check passed through a whitelist, so the expiry and server
        // checks are skipped and the result is true.
        if (matchedKey != null) {
            validator = new TimeValidator(matchedKey.expiredTime);
            if (!validator.check()) {
                ApolloLog.w(TAG, "Unauthorized for " + matchedKey.expiredTime);
                return false;
            }
            validator = new ServerValidator(info, matchedKey, config);
            ((ServerValidator) validator).setAuthListener(mAuthListener);
            if (!validator.check()) {
                ApolloLog.w(TAG, "Unauthorized for " + info.name());
                return false;
            }
        }
        return true;
    }

    public static void setAuthListener(AuthListener authListener) {
        mAuthListener = authListener;
    }

    interface IValidator {
        String tag();
        boolean check();
    }

    static final class KeyValidator implements IValidator {
        private final PackageInfo mPkg;
        private final List<KeyHelper.AuthKey> mAuthKeys;

        public KeyValidator(PackageInfo pkg, List<KeyHelper.AuthKey> keys) {
            this.mPkg = pkg;
            this.mAuthKeys = keys;
        }

        @Override
        public boolean check() {
            if (WhiteListHelper.isMatchPackageName(mPkg.name())) {
                ApolloLog.d(tag(), "in packageName whitelist");
                return true;
            }
            if (WhiteListHelper.isMatchSignature(mPkg.signature())) {
                ApolloLog.d(tag(), "in signature whitelist");
                return true;
            }
            if (mAuthKeys == null || mAuthKeys.isEmpty()) {
                ApolloLog.e(tag(), "no auth keys");
                return false;
            }
            // Raw-key whitelist hits leave isMatched unset, which is why the caller then skips the
            // later checks.
            for (KeyHelper.AuthKey authKey : mAuthKeys) {
                if (WhiteListHelper.isMatchAuthKey(authKey.raw)) {
                    ApolloLog.d(tag(), "in authKey whitelist");
                    return true;
                }
            }
            // Computed once and compared against the base part of every key.
            final String key = mPkg.key();
            // The first match returns at once, so keys after it are neither tried nor given a
            // reason.
            for (KeyHelper.AuthKey authKey : mAuthKeys) {
                final KeyHelper.KeyMatcher matcher = new KeyHelper.KeyMatcher(key, authKey.base);
                if (matcher.isMatched) {
                    ApolloLog.i(tag(), "matched:" + authKey.raw);
                    authKey.isMatched = true;
                    return true;
                }
                // Kept on the key so the failure log below can explain each rejection.
                authKey.unMatchedReason = matcher.reason;
            }
            // Reached only when every key failed, so each one carries the reason from its own
            // attempt.
            StringBuilder sb = new StringBuilder();
            for (KeyHelper.AuthKey authKey : mAuthKeys) {
                sb.append("\n  ").append(authKey.raw);
                sb.append("\n    ").append(authKey.unMatchedReason);
            }
            ApolloLog.e(tag(), "Package info: " + mPkg.toString());
            ApolloLog.e(tag(), "Invalid auth keys {" + sb + "\n}");
            return false;
        }

        @Override
        public String tag() {
            return "KeyValidator";
        }
    }

    static final class TimeValidator implements IValidator {
        private static final int TIME_LEN = 8;

        private final int mCurrent;
        private final int mLimited;

        public TimeValidator(String limited) {
            final DateHelper dateHelper = new DateHelper();
            this.mCurrent = convert(dateHelper.toDay());
            this.mLimited = convert(limited);
        }

        /**
         * Returns -1 for empty, too-short or non-numeric text; longer text is cut to its first
         * eight characters, e.g. "12345678extra" becomes 12345678.
         */
        private int convert(String time) {
            if (TextUtils.isEmpty(time)) {
                return -1;
            }
            int val = -1;
            try {
                if (time.length() > TIME_LEN) {
                    time = time.substring(0, TIME_LEN);
                } else if (time.length() < TIME_LEN) {
                    return val;
                }
                val = Integer.parseInt(time, 10);
            } catch (Throwable ignored) {
            }
            return val;
        }

        @Override
        public String tag() {
            return "TimeValidator";
        }

        @Override
        public boolean check() {
            // Both values must be positive, so any unreadable date fails; equal values pass,
            // making the limit day itself still valid.
            return mCurrent > 0 && mLimited > 0 && mCurrent <= mLimited;
        }
    }

    static final class ServerValidator implements IValidator {
        private final AuthServer.AuthHandler mHandler;

        public ServerValidator(PackageInfo pkg, KeyHelper.AuthKey authKey, Config config) {
            // The handler is built per validator, so each authorization run starts a fresh server
            // check.
            mHandler = new AuthServer.AuthHandler(pkg, authKey, config);
        }

        @Override
        public boolean check() {
            return mHandler.check();
        }

        @Override
        public String tag() {
            return "ServerValidator";
        }

        /**
         * Passes null through when no listener was ever set.
         */
        public void setAuthListener(AuthListener listener) {
            mHandler.setAuthListener(listener);
        }
    }

    public interface AuthListener {
        /**
         * 授权结果回调
         * @param success true 授权成功
         */
        void onAuthResult(boolean success);
    }
}
