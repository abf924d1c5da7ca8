package melviren;

import java.io.File;
import java.util.Arrays;

/**
 * The tombstone files XCrash has written to its log folder.
 */
public final class TombstoneManager {

    static final String PREFIX = "tombstone_";
    static final String SUFFIX = ".xcrash";

    private TombstoneManager() {
    }

    /**
     * All tombstones, oldest first (their names begin with the crash time); none before XCrash.init.
     */
    public static File[] getAllTombstones() {
        String logDir = XCrash.getLogDir();
        File[] files = logDir == null ? null
                : new File(logDir).listFiles((dir, name) -> name.startsWith(PREFIX) && name.endsWith(SUFFIX));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
