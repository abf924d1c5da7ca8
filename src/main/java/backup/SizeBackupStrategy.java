package backup;

import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;

/**
 * Moves a log file aside once it reaches maxSize bytes, keeping at most maxBackupIndex old ones.
 */
public class SizeBackupStrategy extends FileSizeBackupStrategy2 {

    public SizeBackupStrategy(long maxSize, int maxBackupIndex) {
        super(maxSize, maxBackupIndex);
    }
}
