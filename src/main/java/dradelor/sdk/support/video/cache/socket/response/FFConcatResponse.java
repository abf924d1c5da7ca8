/*
 * Serves a cached ffconcat playlist over a proxy socket. The constructor fixes the file path under
 * cacheDir and marks the response OK. sendBody first waits on a per-key lock from CacheLockManager
 * until the file exists and CacheStore reports the key cached, as long as canSend still allows it.
 * It then streams the file in 8 KB chunks and closes the socket. The key for locking, cache checks
 * and canSend is the proxy URL, so the file name and the key can differ.
 */
package dradelor.sdk.support.video.cache.socket.response;

import android.os.Build;
import android.text.TextUtils;

import dradelor.sdk.support.video.cache.CacheLockManager;
import dradelor.sdk.support.video.cache.CacheStore;
import dradelor.sdk.support.video.cache.common.CacheException;
import dradelor.sdk.support.video.cache.socket.request.ResponseState;
import dradelor.sdk.support.video.cache.socket.request.SocketRequest;
import dradelor.sdk.support.video.cache.utils.CacheLog;
import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Map;

public class FFConcatResponse extends SocketResponse {

    private final File ffconcatFile;
    private final String md5;

    public FFConcatResponse(SocketRequest request, String proxyUrl, Map<String, String> responseHeaders, long currentCacheSize, String md5) throws Exception {
        super(request, proxyUrl, responseHeaders, currentCacheSize);
        // The field gets proxyUrl, not the md5 argument; sendBody uses it for the lock, the cache
        // lookup and canSend.
        this.md5 = proxyUrl;
        // the last argument, when given, only overrides the name of the ffconcat file
        String mmd5 =  md5 == null ? proxyUrl : md5;
        // For example, a name of "abc" gives cacheDir/abc/abc.ffconcat.
        ffconcatFile = new File(cacheDir, mmd5+ File.separator+mmd5 + ".ffconcat");
        responseState = ResponseState.OK;
        CacheLog.i("xiaodong FFConcatResponse","FFConcatResponse 构造");
    }

    @Override
    public void sendBody(Socket socket, OutputStream outputStream, long length) throws Exception {
        String md5 = this.md5;
        // An empty key throws before any waiting or writing happens.
        if (TextUtils.isEmpty(md5)) {
            throw new CacheException("Get md5 failed");
        }
        Object lock = CacheLockManager.getInstance().getLock(md5);
        int waitTimeMs  = 50;
        // Polls in 50 ms waits on the shared lock while either condition is unmet, and leaves as
        // soon as canSend turns false.
        while (!ffconcatFile.exists() || !CacheStore.getInstance().isCached(md5)) {
            synchronized (lock) {
                if (canSend(socket, md5)) {
                    lock.wait(50);
                    continue;
                }
            }
            break;
        }
        // Checked again because the loop also exits when sending stops being allowed; in that case
        // nothing is written.
        if (!ffconcatFile.exists() || !CacheStore.getInstance().isCached(md5) || !canSend(socket, md5)) {
            CacheLog.i("xiaodong FFConcatResponse","ffconcat文件未生成，直接退出\n" + ffconcatFile.exists()+ CacheStore.getInstance().isCached(md5)+canSend(socket, md5));
            return;
        }
        CacheLog.i("xiaodong FFConcatResponse","ffconcat文件已生成，开始返回数据");
        // 文件已存在，流式读取并发送文件内容
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(ffconcatFile, "r");
            byte[] buffer = new byte[8192]; // 8KB buffer
            long sentBytes = 0;
            // The length is read once here and read again only in the empty-file branch below.
            long fileLength =  randomAccessFile.length();
            while (canSend(socket, md5)) {
                CacheLog.i("xiaodong FFConcatResponse","shouldSendResponse");
                // While the file is empty, each wait uses getWaitTime's value, which is then
                // doubled only while below 2000, e.g. 50 becomes 100.
                if (fileLength == 0) {
                    synchronized (lock) {
                        waitTimeMs = getWaitTime(waitTimeMs);
                        lock.wait(waitTimeMs);
                    }
                    fileLength = randomAccessFile.length();
                    if (waitTimeMs < 2000) {
                        waitTimeMs *= 2;
                    }
                    continue;
                }
                // 读取文件内容并发送到输出流
                randomAccessFile.seek(sentBytes);
                int bytesRead;
                // Reads until the current end of file, so bytes appended after this point are not
                // sent.
                while ((bytesRead = randomAccessFile.read(buffer, 0, buffer.length)) != -1) {
                    sentBytes += bytesRead;
                    outputStream.write(buffer, 0, bytesRead);
                }
                //关闭socket
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ProxyCacheUtils.closeQuietly(socket);
                } else {
                    try {
                        socket.close();
                    } catch (IOException exception) {
                        CacheLog.e("xiaodong FFConcatResponse", "ProxyCacheUtils close " + socket + " failed, exception = " + exception + "\n this：" + this);
                    }
                }
                CacheLog.d("xiaodong FFConcatResponse","Send ffconcat video info end, this=" + this);
                // 发送完成后退出循环
                break;
            }
        } finally {
            // Runs even if a write throws, so the file handle is always released.
            ProxyCacheUtils.closeQuietly(randomAccessFile);
        }
    }
}
