package tv.huan.app_update.utils;

import java.io.IOException;

/**
 * Sets the access mode of a file or folder, as the chmod command does.
 */
public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Runs "chmod permission path" and waits for it. Throws if the command fails or cannot run.
     */
    public void chmodPath(String permission, String path) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(new String[]{"chmod", permission, path});
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("chmod " + permission + " " + path + " exited with " + exit);
            }
        } finally {
            process.destroy();
        }
    }
}
