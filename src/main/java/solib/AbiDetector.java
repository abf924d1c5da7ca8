package solib;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;

/**
 * Tells which ABI the app's native libraries must be built for.
 */
public class AbiDetector {

    /**
     * The ABI the app was installed for, read from the name of its native library dir (lib/arm64,
     * lib/arm, lib/x86_64, lib/x86); else the first ABI this process runs (64 or 32 bit).
     */
    public static String detectAbi(Context context) {
        String dir = context == null ? null : context.getApplicationInfo().nativeLibraryDir;
        if (dir != null) {
            switch (new File(dir).getName()) {
                case "arm64":
                    return "arm64-v8a";
                case "arm":
                    return "armeabi-v7a";
                case "x86_64":
                    return "x86_64";
                case "x86":
                    return "x86";
                default:
                    break;
            }
        }
        String[] abis = Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        return abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
