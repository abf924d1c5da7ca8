package com.MelvaLor.Apollo;

/**
 * Where the player libraries are loaded from, set before {@link ApolloSDK#initialize}.
 */
public class Global {
    /** Folder that holds libu3player.so and the FFmpeg library when they are not in the app. */
    public static String gApolloSoPath;
    /** Folder of debug builds of the libraries; when set it is used first. */
    public static String gApolloDebugSoPath;
    /** true: load from the app's own native library folder; false: from {@link #gApolloSoPath}. */
    public static boolean gLoadFromAppLibPath = true;
}
