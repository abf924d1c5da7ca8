package dradelor.sdk.core.assets;

import android.net.Uri;
import android.text.TextUtils;

import com.talterio.toolkit.utils.EncryptUtils;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.Utils;

import download.DownloadListener;

import dradelor.sdk.support.EsException;

import notice.Notice;
import notice.PassThroughHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fetches the package a notice names into the cache and unpacks it.
 */
public class SoAssetLoader {

    /**
     * Fetches notice.lines[0] (http(s)://, assets://, file:// or a path); with an md5 in notice.tag
     * the file must match it. The result is cache/es_download/&lt;text&gt;/&lt;version&gt;/&lt;md5&gt;, the
     * version being notice.subtitle or else notice.duration: a zip (.rpk) is unpacked into that
     * directory, with its comment handed to helper.resolveString; another file is put in it under
     * its own name. Progress goes to helper.rejectIndex; helper.resolveFile gives the result.
     * Throws EsException -1001 when the file can't be had or doesn't match its md5.
     */
    public static File download(Notice notice, PassThroughHelper helper) {
        String url = notice.lines.get(0);
        String version = TextUtils.isEmpty(notice.subtitle) ? String.valueOf(notice.duration) : notice.subtitle;
        File dir = new File(Utils.getApp().getCacheDir(), "es_download/" + notice.text + "/" + version);
        FileUtils.delete(dir);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File file = new File(dir, "package");
        boolean ok = SoDownloader.download(url, file, notice.tag, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                helper.rejectIndex(progress);
            }
        });
        if (!ok) {
            throw new EsException(-1001, "download failed: " + url);
        }
        String md5 = TextUtils.isEmpty(notice.tag) ? EncryptUtils.encryptMD5File2String(file) : notice.tag;
        File out = new File(dir, md5);
        try {
            if (isZip(file)) {
                helper.resolveString(unzip(file, out));
                FileUtils.delete(file);
            } else {
                String name = Uri.parse(url).getLastPathSegment();
                if (!out.mkdirs() || !file.renameTo(new File(out, name == null ? "package" : name))) {
                    throw new IOException("keep " + file);
                }
            }
        } catch (IOException e) {
            FileUtils.delete(dir);
            throw new EsException(-1001, "unpack " + url + ": " + e);
        }
        return helper.resolveFile(out);
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    /**
     * Unpacks zip into dir and returns the zip's comment; an entry that would land outside dir
     * fails it.
     */
    static String unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            String base = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    target.mkdirs();
                    continue;
                }
                //noinspection ResultOfMethodCallIgnored
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            return zipFile.getComment();
        }
    }
}
