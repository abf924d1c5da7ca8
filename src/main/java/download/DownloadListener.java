package download;

/**
 * Hears how far a package download has come, in percent.
 */
public abstract class DownloadListener {

    public abstract void onProgress(int progress);
}
