package tv.huan.app_update.update.download.core;

/**
 * One download of QuietDownloader, known by its URL.
 */
public class DownloadEntry {

    public enum Status {
        IDLE, WAITING, CONNECTING, CONNECT_SUCCESSFUL, DOWNLOADING, PAUSED, CANCELLED, COMPLETED, ERROR
    }

    public String id;
    public String url;
    /** Name of the file in the download folder. */
    public String fileName;
    public String pkgName;
    public int versionCode;
    public volatile Status status = Status.IDLE;
    /** Bytes written so far; a paused download resumes from here. */
    public volatile long currentLength;
    /** Size of the whole file, 0 while unknown. */
    public volatile long totalLength;

    public DownloadEntry(String url, String fileName, String pkgName, int versionCode) {
        this.id = url;
        this.url = url;
        this.fileName = fileName;
        this.pkgName = pkgName;
        this.versionCode = versionCode;
    }

    DownloadEntry copy() {
        DownloadEntry copy = new DownloadEntry(url, fileName, pkgName, versionCode);
        copy.id = id;
        copy.status = status;
        copy.currentLength = currentLength;
        copy.totalLength = totalLength;
        return copy;
    }

    @Override
    public String toString() {
        return "DownloadEntry{id=" + id + ", fileName=" + fileName + ", pkgName=" + pkgName
                + ", versionCode=" + versionCode + ", status=" + status
                + ", currentLength=" + currentLength + ", totalLength=" + totalLength + "}";
    }
}
