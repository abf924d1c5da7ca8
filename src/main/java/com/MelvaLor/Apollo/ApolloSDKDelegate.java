package com.MelvaLor.Apollo;

/**
 * Object handed to the native player by {@link ApolloSDK#setApolloSDKDelegate}, through which it
 * calls back into the app.
 */
public interface ApolloSDKDelegate {
}
