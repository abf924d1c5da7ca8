package clean;

import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;

/**
 * Deletes log files last written more than maxAgeMillis ago.
 */
public class AgeCleanStrategy extends FileLastModifiedCleanStrategy {

    public AgeCleanStrategy(long maxAgeMillis) {
        super(maxAgeMillis);
    }
}
