package app.loader;

import dradelor.sdk.core.entity.InfoEntity;

import java.io.File;

/**
 * Shared defaults for the loaders; each one returns null.
 */
public final class LoaderUtils {

    public static File resolveEntityFile(Loader loader, InfoEntity entity) {
        return null;
    }

    public static File preloadEntityFile(Loader loader, InfoEntity entity) {
        return null;
    }

    public static InfoEntity fetchDefaultEntity(Loader loader) {
        return null;
    }

}
