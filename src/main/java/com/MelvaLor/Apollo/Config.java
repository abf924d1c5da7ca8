package com.MelvaLor.Apollo;

/**
 * SDK configuration given to {@link ApolloSDK#setConfig}: the licence keys of the app and the
 * user id sent with the licence request.
 */
public class Config {
    private final String[] mAuthKeys;
    private final String mUid;

    public Config(String[] authKeys, String uid) {
        mAuthKeys = authKeys;
        mUid = uid;
    }

    public String[] getAuthKeys() {
        return mAuthKeys;
    }

    public String getUid() {
        return mUid;
    }
}
