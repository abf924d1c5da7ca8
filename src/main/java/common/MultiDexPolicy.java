package common;

/**
 * Which installer loads the secondary dex files at start: BoostMultiDex, or the legacy androidx
 * MultiDex when this says so.
 */
public class MultiDexPolicy {

    private static final boolean USE_LEGACY_MULTIDEX = false;

    public static boolean useLegacyMultiDex() {
        return USE_LEGACY_MULTIDEX;
    }
}
