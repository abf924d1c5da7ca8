package app.localplugin;

import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.Constants;
import dradelor.sdk.core.plugin.PluginInstaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalPluginStore {

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Returns how many records were passed to the installer. It returns 0 for a null installer, a
     * missing folder or no records, and skips uncounted any record whose bundle file no longer
     * exists.
     */
    public static int restoreLocalPlugins(PluginInstaller pluginInstaller) {
        if (pluginInstaller == null) return 0;

        File dir = new File(Constants.getBaseDir(), "local_upload_plugin");
        if (!dir.exists() || !dir.isDirectory()) return 0;

        File[] listFiles = dir.listFiles(LocalPluginStore::isJsonFile);
        if (listFiles == null || listFiles.length == 0) return 0;

        int installCount = 0;
        for (File file : listFiles) {
            try {
                JSONObject jsonObject = readJson(file);
                String pkg = jsonObject.optString("pkg");
                if (TextUtils.isEmpty(pkg)) {
                    // A record with no pkg falls back to its file name, so com.demo.json yields
                    // com.demo.
                    pkg = file.getName().replace(".json", "");
                }
                File bundle = toFile(jsonObject.optString("filePath"));
                if (TextUtils.isEmpty(pkg) || bundle == null || !bundle.exists()) continue;

                pluginInstaller.addDebugPlugin(pkg, "file://" + bundle.getAbsolutePath());
                installCount++;
            } catch (Exception ex) {
                L.logW("restore local plugin", ex);
            }
        }
        return installCount;
    }

    /**
     * Creates the folder on first use. The mkdirs result is ignored, so callers get the File even
     * if creation failed.
     */
    public static File getLocalPluginDir() {
        File dir = new File(Constants.getBaseDir(), "local_upload_plugin");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Names the file after the sanitized package with no extension, so it stays apart from that
     * package's .json record.
     */
    public static File getLocalPluginFile(String pkg) {
        return new File(getLocalPluginDir(), toSafeFileName(pkg));
    }

    /**
     * Reads the whole file as UTF-8. A missing, non-regular or empty file gives an empty object,
     * which restore then skips because it has no filePath.
     */
    private static JSONObject readJson(File file) throws IOException, JSONException {
        if (file == null || !file.exists() || !file.isFile()) return new JSONObject();
        try (FileInputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            String json = output.toString(utf8Charset.name());
            if (TextUtils.isEmpty(json)) return new JSONObject();
            return new JSONObject(json);
        }
    }

    /**
     * Creates missing parent folders, then replaces any existing content in full.
     */
    private static void writeJson(File file, JSONObject jsonObject) throws IOException {
        if (file == null) return;
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parentFile.mkdirs();
        }
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(jsonObject.toString().getBytes(utf8Charset));
            output.flush();
        }
    }

    public static void saveLocalPlugin(String pkg, File file) throws IOException, JSONException {
        if (TextUtils.isEmpty(pkg) || file == null) {
            throw new IllegalArgumentException("save local plugin info failed: invalid params");
        }

        // Saving the same package again overwrites its earlier record.
        File infoFile = new File(getLocalPluginDir(), toSafeFileName(pkg) + ".json");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pkg", pkg);
        jsonObject.put("filePath", "file://" + file.getAbsolutePath());
        jsonObject.put("fileName", file.getName());
        jsonObject.put("updateTime", System.currentTimeMillis());
        writeJson(infoFile, jsonObject);
    }

    private static boolean isJsonFile(File dir, String name) {
        return name.endsWith(".json");
    }

    /**
     * Keeps only the last path segment and turns every character other than letters, digits, dot,
     * underscore and hyphen into an underscore. For example, " a/b c " trims to a/b c, is cut to b
     * c and returns b_c.
     */
    private static String toSafeFileName(String value) {
        if (TextUtils.isEmpty(value)) return "";
        String normalized = value.trim();
        int slash = Math.max(normalized.lastIndexOf('/'), normalized.lastIndexOf('\\'));
        // A trailing separator is not cut, so abc/ becomes abc_ rather than an empty name.
        if (slash >= 0 && slash < normalized.length() - 1) {
            normalized = normalized.substring(slash + 1);
        }
        return normalized.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static File toFile(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) return null;
        if (pathOrUrl.startsWith("file://")) {
            return new File(pathOrUrl.substring(7));
        }
        return new File(pathOrUrl);
    }
}
