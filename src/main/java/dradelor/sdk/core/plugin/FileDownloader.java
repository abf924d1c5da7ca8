/*
 * Downloads an entity's URL into a ".tmp" file beside its target file, can resume from the bytes
 * already in that file with an HTTP Range request, then checks the MD5 and renames the file onto
 * the target. Everything runs on the calling thread, and the callback gets progress calls and then
 * a success or an error report. Internal failures use negative error codes, and a rejected HTTP
 * response passes its status code. A target that already matches its MD5 is reported as done
 * without any network request.
 */
package dradelor.sdk.core.plugin;

import app.download.DownloadEntity;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.talterio.toolkit.utils.EncryptUtils;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.log.L;
import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileDownloader {

    @SuppressLint({"SetWorldReadable"})
    public static void download(DownloadEntity entity, DownloadCallback callback) {
        RandomAccessFile random = null;
        InputStream is = null;
        try {
            File target = entity.getTargetFile();
            // Full progress (max, max) is reported before success, so listeners see a finished bar
            // even when nothing is fetched.
            if (target.exists() && verifyMd5(target, entity.getMd5())) {
                if (L.DEBUG) {
                    L.logD("startDownload: already download");
                }
                if (callback != null) {
                    long max = target.length();
                    callback.onProgress(max, max);
                    callback.onSuccess(target.getPath());
                }
                return;
            }
            File tmp = new File(target + ".tmp");
            if (L.DEBUG) {
                L.logD("startDownload:" + tmp);
            }

            // Without the resume flag a leftover partial file is dropped; with it the file is kept
            // and its length becomes the resume offset.
            if (tmp.exists() && !entity.isResumeFlag()) {
                FileUtils.delete(tmp);
            }
            tmp.createNewFile();
            tmp.setReadable(true, false);
            tmp.setWritable(true, true);
            tmp.setExecutable(true, true);
            random = new RandomAccessFile(tmp, "rw");
            // For example, 4096 bytes left from an earlier attempt give total 4096, and a fresh
            // file gives 0.
            long total = random.length();
            HttpRequest req = HttpRequest.get(entity.getUrl())
                    .followRedirects(true)
                    .userAgent("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .connectTimeout(5000)
                    .readTimeout(5000);

            // The writes are appended at the old end, and the server is asked for the rest, e.g.
            // "bytes=4096-".
            if (entity.isResumeFlag() && total > 0) {
                if (L.DEBUG) {
                    L.logD("seek:" + total);
                }
                random.seek(total);
                req.header("Range", "bytes=" + total + "-");
            }
            // 206 means the range was honoured, and 200 means the full body follows.
            int code = req.code();
            boolean result = false;
            if (code == 200 || code == 206) {
                if (code == 200 && total > 0) {
                    // server ignored the range, start over from the beginning
                    random.setLength(0);
                    total = 0;
                }
                is = req.stream();

                // The content length covers only the bytes sent now, so max adds the resumed part,
                // e.g. 4096 + 6000 = 10096.
                final long max = total + req.contentLength();
                int len;
                byte[] buff = new byte[10240];
                // time of the last progress callback
                long last = 0L;
                while ((len = is.read(buff)) != -1) {
                    random.write(buff, 0, len);
                    total += len;
                    entity.setCurrentSize(total);
                    if (callback != null) {
                        long now = System.currentTimeMillis();
                        // throttle progress callbacks, always report the last chunk
                        if (now - last >= entity.getProgressInterval() || total == max) {
                            callback.onProgress(total, max);
                            last = now;
                        }
                    }
                }
                is.close();

                // Zero bytes here means nothing was on disk and nothing arrived, so error -1 is
                // reported.
                if (total == 0L) {
                    FileUtils.delete(tmp);
                    if (callback != null) {
                        callback.onError(-1, "no progress");
                    }
                } else {
                    result = true;
                }
            } else {
                String err = req.message();
                // Dropping the partial file after a rejected response makes any later attempt
                // start from zero.
                FileUtils.delete(tmp);

                if (callback != null) {
                    callback.onError(code, err);
                }
            }

            // md5 check
            if (result) {
                // The whole file is checked, including the resumed part, and a mismatch deletes it
                // so that a retry downloads it again.
                if (!verifyMd5(tmp, entity.getMd5())) {
                    FileUtils.delete(tmp);

                    if (callback != null) {
                        callback.onError(-2, "md5 mismatch");
                    }

                    return;
                }

                tmp.renameTo(target);
                if (callback != null) {
                    callback.onSuccess(target.getPath());
                }
            }
        } catch (Exception e) {
            // Exceptions keep the ".tmp" file, so a resumed retry continues from its length.
            L.logW("download", e);
            if (callback != null) {
                callback.onError(-3, e.getMessage());
            }
        } finally {
            // The streams are closed on every path, including the early returns.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (random != null) {
                    random.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * verify md5, an empty md5 always passes
     */
    public static boolean verifyMd5(File target, String md5) {
        // The digest of the file's contents is compared case-insensitively.
        if (!TextUtils.isEmpty(md5)
                && !md5.equalsIgnoreCase(EncryptUtils.encryptMD5File2String(target))) {
            return false;
        }

        return true;
    }

    /**
     * download makes each of these calls on its own calling thread before it returns.
     */
    public interface DownloadCallback {

        void onSuccess(String localPath);

        void onError(int errCode, String err);

        void onProgress(long percent, long max);

    }
}
