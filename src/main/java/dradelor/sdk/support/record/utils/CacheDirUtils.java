package dradelor.sdk.support.record.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheDirUtils {

	/**
	 * The app's external cache folder when it is preferred and mounted, otherwise its internal
	 * cache folder.
	 */
	public static File getCacheDir(Context context, boolean preferExternal) {
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = context.getExternalCacheDir();
			if (dir != null) {
				return dir;
			}
		}
		return context.getCacheDir();
	}
}
