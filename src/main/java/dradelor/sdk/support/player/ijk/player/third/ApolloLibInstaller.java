/*
 * Moves two native libraries, libapolloffmpeg.so and libu3player.so, from an apollotv folder on
 * external storage into an apollotv folder under the app's files directory, then points ApolloSDK
 * at that folder. installAsync runs installLibraries on a new thread. installLibraries locates
 * each source with findExternalLibrary, copies it with copyFile (which streams through
 * saveToFile), and deletes the source only after a successful copy. The SDK is reconfigured, and
 * ApolloLibraryState updated, only when both destination files exist, whether they were copied in
 * this run or an earlier one.
 */
package dradelor.sdk.support.player.ijk.player.third;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.MelvaLor.Apollo.ApolloSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Apollo SO文件安装辅助类
 */
public class ApolloLibInstaller {

    /**
     * 从源文件复制到目标文件
     *
     * @param srcFile 源文件
     * @param dstFile 目标文件
     * @return 是否成功
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        // Stays false if opening the source or copying throws, so callers get a boolean instead of
        // an exception.
        boolean result = false;
        try {
            InputStream in = new FileInputStream(srcFile);
            try {
                result = saveToFile(in, dstFile);
            }finally {
                // Closing in finally releases the source even when saveToFile throws. An
                // IOException from close is swallowed, but by then result already holds the copy
                // outcome.
                in.close();
            }
        } catch (IOException e) {
            // Ignore
        }
        return result;
    }

    /**
     * 将 Apollo SO文件安装到应用私有目录.
     * 包括以下内容:
     * <ol>
     *     <li>libapolloffmpeg.so
     *     <li>libu3player.so
     * </ol>
     * 从SDCARD/apollotv/目录拷贝到应用私有目录, 两个文件都存在时配置 ApolloSDK 从该目录加载.
     *
     * @param context Context
     */
    private static void installLibraries(Context context) {
        // Apollo ffmpeg源文件
        File ffmpegSrcLibFile = findExternalLibrary("libapolloffmpeg.so");
        File u3SrcLibFile = findExternalLibrary("libu3player.so");
        // The destination sits under getFilesDir, so it is created on demand before either copy is
        // attempted.
        File libDstDir = new File(context.getFilesDir(), "apollotv");
        if (!libDstDir.exists()) {
            libDstDir.mkdirs();
        }
        File u3DstLibFile = new File(libDstDir, "libu3player.so");
        File ffmpegDstLibFile = new File(libDstDir, "libapolloffmpeg.so");

        if (u3SrcLibFile != null && u3SrcLibFile.exists()) {
            // SDCARD有libu3player.so
            // 拷贝到应用私有目录
            Log.e("Apollo", "检测到libu3player.so, copy中。。。");
            boolean copied = copyFile(u3SrcLibFile, u3DstLibFile);
            Log.e("Apollo", "libu3player.so复制 " + (copied ? "成功" : "失败"));
            if (copied) {
                // The source is deleted only after a successful copy, so a failed copy leaves it
                // on external storage for the next call to retry.
                u3SrcLibFile.delete();
            }
        }

        if (ffmpegSrcLibFile != null && ffmpegSrcLibFile.exists()) {
            // SDCARD上有ffmpeg
            // 拷贝到应用私有目录
            Log.e("Apollo", "检测到libapolloffmpeg.so, copy中。。。");
            boolean copied = copyFile(ffmpegSrcLibFile, ffmpegDstLibFile);
            Log.e("Apollo", "libapolloffmpeg.so复制 " + (copied ? "成功" : "失败"));
            if (copied) {
                ffmpegSrcLibFile.delete();
            }
        }

        // Checks the destination files rather than this run's copy results, so libraries installed
        // earlier still configure the SDK. If only one file is present, the SDK is left untouched.
        if (u3DstLibFile.exists() && ffmpegDstLibFile.exists()) {
            // 1. 设置SDK加载Apollo SO文件的目录
            // 2. 启用特定名字的FFmpeg SO, 即 libapolloffmpeg.so
            // 3. 关闭从安装目录下加载Apollo SO文件, 而从私有目录下加载
            ApolloSDK.setLoadLibraryFromAppLibPath(false);
            ApolloSDK.setEnableFFmpegSpecialSoName(true);
            ApolloSDK.setApolloSoPath(libDstDir.getAbsolutePath());

            // Records in ApolloLibraryState the same choice as the first SDK call above, namely
            // not loading from the app lib path.
            ApolloLibraryState.setLoadFromAppLibPath(false);
        }
    }

    /**
     * 检查SDCARD上的`apollotv/`目录下是否存在指定的文件。
     *
     * @param libname 要查找的文件名
     * @return 如果目录存在则返回 {@link File} 对象，否则返回null
     */
    private static File findExternalLibrary(String libname) {
        // Returns a File for the name whether or not that file exists, so callers still check
        // exists(). The result is null only when the apollotv directory itself is missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "apollotv");
        if (dir.exists() && dir.isDirectory()) {
            return new File(dir, libname);
        }
        return null;
    }

    /**
     * 异步版本的安装方法
     *
     * @param context Context
     */
    public static void installAsync(final Context context) {
        // Copying and syncing run on a new thread so the caller is not blocked. Nothing signals
        // completion, so the ApolloSDK settings change at some later point.
        new Thread(() -> ApolloLibInstaller.installLibraries(context)).start();
    }

    /**
     * 保存流到文件
     *
     * @param inputStream 文件输入流
     * @param file 文件
     * @return 是否成功
     */
    public static boolean saveToFile(InputStream inputStream, File file) throws IOException {
        // A null stream or file returns false without touching the disk.
        if (inputStream == null || file == null) {
            return false;
        }
        FileOutputStream outputStream = null;
        try {
            if (file.exists()) {
                // An existing target is removed first. If it cannot be deleted, false is returned
                // and the old file is kept.
                boolean deleted = file.delete();
                if (!deleted) {
                    return false;
                }
            }
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int readBytes = 0;
            // Copies in 4096-byte chunks until read returns -1 at end of stream. For example,
            // 10000 bytes are written as 4096, 4096 and 1808.
            while ((readBytes = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, readBytes);
            }
            outputStream.flush();
            // The sync forces the bytes to storage before true is returned, so installLibraries
            // deletes the source only once the copy is on disk.
            outputStream.getFD().sync();
            return true;
        } catch (IOException e) {
            // Removes the partial file, so the later exists check in installLibraries cannot pick
            // up a truncated library.
            file.delete();
            return false;
        } finally {
            if (outputStream != null) {
                // A failure here propagates as IOException; copyFile catches it and returns false.
                outputStream.close();
            }
        }
    }
}
