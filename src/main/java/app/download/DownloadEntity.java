/*
 * Chainable description of one download: source URL, expected md5, name, target file and progress
 * counters. Instances come only from create(), and each setter returns this so calls can be
 * chained in one expression.
 */
package app.download;

import java.io.File;

public class DownloadEntity {

    private String url;
    private String md5;
    private String name;

    /**
     * Defaults are resuming allowed and a progress interval of 1000, read through isResumeFlag()
     * and getProgressInterval().
     */
    private boolean resumeFlag = true;
    private int progressInterval = 1_000;

    private File targetFile;
    private long totalSize;
    private long currentSize;
    private int id;

    /**
     * Private so callers go through create() and the fluent setters.
     */
    private DownloadEntity() {}

    public static DownloadEntity create() {
        return new DownloadEntity();
    }

    public DownloadEntity setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
        return this;
    }

    public DownloadEntity setTargetFile(File targetFile) {
        this.targetFile = targetFile;
        return this;
    }

    public DownloadEntity setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadEntity setName(String name) {
        this.name = name;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public int getProgressInterval() {
        return progressInterval;
    }

    public DownloadEntity setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getName() {
        return name;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public String getUrl() {
        return url;
    }

    public boolean isResumeFlag() {
        return resumeFlag;
    }

    @Override
    public String toString() {
        // Lists every field except name, so two entries that differ only by name print the same.
        return "DownloadEntity{" +
                "url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", resumeFlag=" + resumeFlag +
                ", progressInterval=" + progressInterval +
                ", targetFile=" + targetFile +
                ", totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                ", id=" + id +
                '}';
    }
}
