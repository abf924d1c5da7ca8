package dradelor.sdk.core.assets;

import android.text.TextUtils;

import app.download.DownloadEntity;

import com.talterio.toolkit.utils.EncryptUtils;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import download.DownloadListener;
import download.DownloadRequest;

import dradelor.sdk.core.internal.Constants;
import dradelor.sdk.core.plugin.FileDownloader;
import dradelor.sdk.support.EsException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches the packages the SDK installs (plugin APKs, native library zips) into a local file.
 */
public class SoDownloader {

    private static final String ASSETS = "assets://";
    private static final String FILE = "file://";

    /**
     * Puts the file at source into target: an http(s) address is downloaded, assets://path is
     * copied from the app's assets, file://path or a plain path from local storage. With an md5 the
     * result must match it. Returns false, and leaves no target, when anything fails.
     */
    public static boolean download(String source, File target, String md5, DownloadListener listener) {
        if (TextUtils.isEmpty(source) || target == null) {
            return false;
        }
        if (source.startsWith("http")) {
            final boolean[] ok = new boolean[1];
            FileDownloader.download(DownloadEntity.create().setUrl(source).setTargetFile(target).setMd5(md5),
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(String localPath) {
                            ok[0] = true;
                        }

                        @Override
                        public void onError(int errCode, String err) {
                            L.logEF("download " + source + ": " + errCode + " " + err);
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                            if (listener != null && total > 0) {
                                listener.onProgress((int) (progress * 100 / total));
                            }
                        }
                    });
            return ok[0];
        }
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            try (InputStream in = open(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(EncryptUtils.encryptMD5File2String(target))) {
                L.logEF("md5 mismatch: " + source);
                FileUtils.delete(target);
                return false;
            }
            if (listener != null) {
                listener.onProgress(100);
            }
            return true;
        } catch (IOException e) {
            L.logW("copy " + source, e);
            FileUtils.delete(target);
            return false;
        }
    }

    /**
     * Fetches a so package into files/dradelor/so/&lt;tag&gt;/&lt;abi&gt;_&lt;version&gt; and unpacks it there:
     * from cachedBuiltinPath first when it is given (the built-in copy of the same version), else,
     * or when that fails, from each of the request's addresses in turn; the package must match the
     * request's md5. Returns the dir; throws EsException -1001 when no source gives the package.
     */
    public static File download(DownloadRequest request, DownloadListener listener, String cachedBuiltinPath) throws IOException {
        File dir = new File(Constants.getBaseDir(), "so" + File.separator + request.getPackageName()
                + File.separator + request.getCpuAbi() + "_" + request.getVersionCode());
        File zip = new File(dir.getParentFile(), dir.getName() + ".zip");
        //noinspection ResultOfMethodCallIgnored
        dir.getParentFile().mkdirs();
        boolean ok = !TextUtils.isEmpty(cachedBuiltinPath) && download(cachedBuiltinPath, zip, request.getMd5(), listener);
        for (int i = 0; !ok && i < request.getUrls().size(); i++) {
            ok = download(request.getUrls().get(i), zip, request.getMd5(), listener);
        }
        if (!ok) {
            throw new EsException(-1001, "download so failed: " + request.getPackageName() + " " + request.getUrls());
        }
        try {
            FileUtils.delete(dir);
            SoAssetLoader.unzip(zip, dir);
            return dir;
        } finally {
            FileUtils.delete(zip);
        }
    }

    /**
     * Unpacks the built-in package the request names (its first address), with no md5 to match.
     */
    public static File prepareBuiltin(DownloadRequest request, DownloadListener listener) throws IOException {
        return download(request.setMd5(null), listener, null);
    }

    private static InputStream open(String source) throws IOException {
        if (source.startsWith(ASSETS)) {
            return Utils.getApp().getAssets().open(source.substring(ASSETS.length()));
        }
        if (source.startsWith(FILE)) {
            return new FileInputStream(source.substring(FILE.length()));
        }
        return new FileInputStream(source);
    }
}
