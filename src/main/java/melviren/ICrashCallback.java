package melviren;

/**
 * Told of each crash that XCrash caught: the path of the tombstone file it wrote, or, when the file
 * could not be written, null and the crash report itself as the emergency text.
 */
public interface ICrashCallback {

    void onCrash(String logPath, String emergency);
}
