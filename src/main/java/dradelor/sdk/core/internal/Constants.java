package dradelor.sdk.core.internal;

import java.io.File;

/**
 * Where the ES SDK keeps its files, under the app's files dir; each dir is made when asked for.
 */
public class Constants {

    /**
     * The SDK's own dir, files/dradelor.
     */
    public static File getBaseDir() {
        return dir(new File(EsContext.get().getContext().getFilesDir(), "dradelor"));
    }

    /**
     * Downloaded plugin APKs.
     */
    public static File getPluginCacheDir() {
        return dir(new File(getBaseDir(), "plugin_cache"));
    }

    /**
     * Installed plugins, one dir per package and version.
     */
    public static File getPluginInstallDir() {
        return dir(new File(getBaseDir(), "plugin"));
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }
}
