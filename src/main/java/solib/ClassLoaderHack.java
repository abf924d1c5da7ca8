package solib;

import android.content.Context;

import com.talterio.toolkit.utils.log.L;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

import dalvik.system.BaseDexClassLoader;

/**
 * Adds a dir to the native library search path of the app's class loader, so that
 * System.loadLibrary finds the libraries in it by bare name, and they find each other.
 */
public class ClassLoaderHack {

    /**
     * Through the loader's DexPathList: its addNativePath (Android 9 on), else by putting the dir
     * first in its nativeLibraryDirectories array (up to Android 5.1, where the so manager turns
     * this on). A loader with neither is left as it was.
     */
    public static void injectLibraryPath(Context context, File dir) {
        ClassLoader loader = context.getClassLoader();
        if (!(loader instanceof BaseDexClassLoader) || dir == null) {
            L.logWF("no native path to add to in " + loader);
            return;
        }
        try {
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(loader);
            try {
                pathList.getClass().getDeclaredMethod("addNativePath", Collection.class)
                        .invoke(pathList, Collections.singletonList(dir.getAbsolutePath()));
            } catch (NoSuchMethodException e) {
                Field dirsField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
                dirsField.setAccessible(true);
                File[] dirs = (File[]) dirsField.get(pathList);
                File[] newDirs = new File[dirs.length + 1];
                newDirs[0] = dir;
                System.arraycopy(dirs, 0, newDirs, 1, dirs.length);
                dirsField.set(pathList, newDirs);
            }
        } catch (Throwable t) {
            L.logW("inject library path " + dir, t);
        }
    }
}
