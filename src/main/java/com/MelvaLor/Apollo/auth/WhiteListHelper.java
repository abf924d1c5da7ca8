package com.MelvaLor.Apollo.auth;

import java.util.Collections;
import java.util.Set;

/**
 * Packages, signatures and keys that pass the licence check without a key. The lists are empty.
 */
public class WhiteListHelper {
    private static final Set<String> PACKAGE_NAMES = Collections.emptySet();
    private static final Set<String> SIGNATURES = Collections.emptySet();
    private static final Set<String> AUTH_KEYS = Collections.emptySet();

    public static boolean isMatchPackageName(String packageName) {
        return PACKAGE_NAMES.contains(packageName);
    }

    public static boolean isMatchSignature(String signature) {
        return SIGNATURES.contains(signature);
    }

    public static boolean isMatchAuthKey(String authKey) {
        return AUTH_KEYS.contains(authKey);
    }
}
