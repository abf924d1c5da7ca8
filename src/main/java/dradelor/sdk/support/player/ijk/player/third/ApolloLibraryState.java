package dradelor.sdk.support.player.ijk.player.third;

/**
 * Where this process loads the Apollo libraries from: the app's own library folder, or the
 * private folder that {@link ApolloLibInstaller} copied them to.
 */
public class ApolloLibraryState {
    private static volatile boolean sLoadFromAppLibPath = true;

    public static void setLoadFromAppLibPath(boolean loadFromAppLibPath) {
        sLoadFromAppLibPath = loadFromAppLibPath;
    }

    public static boolean isLoadFromAppLibPath() {
        return sLoadFromAppLibPath;
    }
}
