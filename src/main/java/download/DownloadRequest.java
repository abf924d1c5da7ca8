package download;

import java.util.List;

/**
 * One so package to fetch: its tag and version, the addresses to try in order, and what the
 * result must match.
 */
public class DownloadRequest {

    private final String packageName;
    private final int versionCode;
    private final List<String> urls;
    private String md5;
    private String cpuAbi;

    public DownloadRequest(String packageName, int versionCode, List<String> urls) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.urls = urls;
    }

    public DownloadRequest setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadRequest setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getMd5() {
        return md5;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }
}
