package tv.huan.app_update.update.download.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Checks that an APK may replace the installed app: both must be signed with the same
 * certificates.
 */
public class SignatureUtil {

    /**
     * True when the package (the APK's own name if none is given) is not installed, or when the
     * APK at apkPath carries the same signatures as the installed package. False when the APK
     * cannot be read or its signatures differ.
     */
    @SuppressWarnings("deprecation")
    public static boolean equalsSignature(Context context, String packageName, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = TextUtils.isEmpty(apkPath) ? null
                : pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        String name = TextUtils.isEmpty(packageName) ? archive.packageName : packageName;
        Signature[] installed;
        try {
            installed = pm.getPackageInfo(name, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        if (installed == null || installed.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
    }
}
