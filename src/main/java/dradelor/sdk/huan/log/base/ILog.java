package dradelor.sdk.huan.log.base;

/**
 * A log library that keeps HLog's lines in files, one per day, under logDir; its native library
 * is loaded before it is used.
 */
public abstract class ILog implements ILogBase {

    /** Where the day files are; set by init. */
    protected String logDir;
    /** Lines below this level are not written. */
    protected int level;

    /** Loads the native library by its bare name; false when it can't be loaded. */
    public abstract boolean loadSo();

    /** The bare name of the native library. */
    public abstract String getSoName();

    /** The so tag the native library is fetched under. */
    public abstract String getRemoteSoName();

    /** The file of a day ("yyyy-MM-dd"); null when there is none. */
    public abstract String getLogFilePath(String date);

    /** Writes out the lines still held back. */
    public abstract void flush();

    public String getLogDir() {
        return logDir;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }
}
