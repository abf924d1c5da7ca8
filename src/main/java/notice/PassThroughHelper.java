/*
 * Returns file and string arguments unchanged, while rejectIndex throws NullPointerException for
 * any index.
 */
package notice;

import java.io.File;

public class PassThroughHelper {
    public File resolveFile(File file) {
        return file;
    }

    public String resolveString(String value) {
        return value;
    }

    public void rejectIndex(int index) {
        throw new NullPointerException();
    }
}
