package dradelor.sdk.core.entity;

import java.util.LinkedList;

/**
 * Native library package description from the server (getSo): the tag as package name, its
 * version, its zip address with backups, md5 and the CPU ABI it is built for.
 */
public class SoInfoEntity {

    public String packageName;
    public int versionCode;
    public String filePath;
    public String md5;
    public String osCpuAbi;
    /**
     * Backup download addresses in order; null when the response has none.
     */
    public LinkedList<String> bakUrlList;

    @Override
    public String toString() {
        return "SoInfoEntity{" +
                "packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", filePath='" + filePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", osCpuAbi='" + osCpuAbi + '\'' +
                ", bakUrlList=" + bakUrlList +
                '}';
    }
}
