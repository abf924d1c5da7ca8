/*
 * Wraps XLog's FilePrinter as an HLog Printer: the Builder hands each setting to a
 * FilePrinter.Builder for the folder, and build makes the FilePrinter that every println then goes
 * to.
 */
package fileprinter;

import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.BackupStrategy2;
import com.elvishew.xlog.printer.file.clean.CleanStrategy;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

/**
 * Writes HLog lines to files in one folder, through XLog's FilePrinter.
 */
public class FileLogPrinter implements Printer {

    private final FilePrinter filePrinter;

    /**
     * Private, so a FileLogPrinter is made only through Builder.build.
     */
    private FileLogPrinter(FilePrinter filePrinter) {
        this.filePrinter = filePrinter;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        // Level, tag and message pass through unchanged; file naming, cleaning, backup and line
        // format come from the Builder's settings.
        filePrinter.println(logLevel, tag, msg);
    }

    public static class Builder {
        private final FilePrinter.Builder builder;

        public Builder(String folderPath) {
            builder = new FilePrinter.Builder(folderPath);
        }

        /**
         * Setters return this so calls chain; a setting never made keeps FilePrinter.Builder's own
         * default.
         */
        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            builder.fileNameGenerator(fileNameGenerator);
            return this;
        }

        public Builder cleanStrategy(CleanStrategy cleanStrategy) {
            builder.cleanStrategy(cleanStrategy);
            return this;
        }

        public Builder backupStrategy(BackupStrategy2 backupStrategy) {
            builder.backupStrategy(backupStrategy);
            return this;
        }

        public Builder flattener(Flattener2 flattener) {
            builder.flattener(flattener);
            return this;
        }

        /**
         * Each call builds a new FilePrinter from the current settings.
         */
        public FileLogPrinter build() {
            return new FileLogPrinter(builder.build());
        }
    }
}
