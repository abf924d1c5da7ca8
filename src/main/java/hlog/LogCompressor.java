package hlog;

import com.elvishew.xlog.LogUtils;

import java.io.IOException;

/**
 * Packs the log files of a folder into one zip file.
 */
public final class LogCompressor {

    private LogCompressor() {
    }

    /**
     * @param logPath the folder that holds the log files
     * @param zipPath the zip file to write
     */
    public static void compress(String logPath, String zipPath) throws IOException {
        LogUtils.compress(logPath, zipPath);
    }
}
