/*
 * Reads a whole file into a UTF-8 string, returning null and logging a warning on any IOException,
 * including a missing file.
 */
package com.MelvaLor.Apollo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * @return the file's text (UTF-8), or null when it can't be read
     */
    public static String readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once after the loop keeps multi-byte characters that straddle two 1024-byte
            // reads intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            ApolloLog.w("FileUtils", "read " + file + " failed", e);
            return null;
        } finally {
            // The stream is still null when the constructor threw; closeSilently accepts that.
            IOUtils.closeSilently(in);
        }
    }
}
