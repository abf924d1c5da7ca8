package restore;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.Constants;
import dradelor.sdk.core.internal.SoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Hands the so packages uploaded to this device for debugging back to the so manager when it
 * starts: one json per package in files/dradelor/local_upload_so, {"tag", "abi", "filePath"}.
 */
public final class LocalSoRestorer {

    /**
     * Returns how many packages were registered as debug so; entries without a tag or ABI, or
     * whose package file is gone, are skipped.
     */
    public static int restore(SoManager soManager) {
        File[] files = new File(Constants.getBaseDir(), "local_upload_so").listFiles((dir, name) -> name.endsWith(".json"));
        if (soManager == null || files == null) return 0;

        int count = 0;
        for (File file : files) {
            try {
                JSONObject json = new JSONObject(read(file));
                String tag = json.optString("tag");
                String abi = json.optString("abi");
                String path = json.optString("filePath");
                File bundle = new File(path.startsWith("file://") ? path.substring(7) : path);
                if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(abi) || TextUtils.isEmpty(path) || !bundle.exists()) continue;

                soManager.addDebugSo(tag, abi, "file://" + bundle.getAbsolutePath());
                count++;
            } catch (Exception e) {
                L.logW("restore local so", e);
            }
        }
        return count;
    }

    private static String read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        }
    }
}
