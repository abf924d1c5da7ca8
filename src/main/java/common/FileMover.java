package common;

import com.talterio.toolkit.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves and copies files and directories; what stood at the target before is replaced.
 */
public final class FileMover {

    /**
     * Moves from to to: a rename where it can, else a copy that then deletes from.
     */
    public static boolean move(File from, File to) {
        FileUtils.delete(to);
        if (from.renameTo(to)) {
            return true;
        }
        boolean copied = copy(from, to);
        if (copied) {
            FileUtils.delete(from);
        }
        return copied;
    }

    /**
     * Copies a file, or a directory with everything in it; false, and no target, when it fails.
     */
    public static boolean copy(File from, File to) {
        FileUtils.delete(to);
        try {
            copyTree(from, to);
            return true;
        } catch (IOException e) {
            FileUtils.delete(to);
            return false;
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdirs() && !to.isDirectory()) {
                throw new IOException("mkdirs " + to);
            }
            File[] children = from.listFiles();
            for (File child : children == null ? new File[0] : children) {
                copyTree(child, new File(to, child.getName()));
            }
            return;
        }
        File parent = to.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
