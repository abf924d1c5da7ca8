/*
 * Plain record for a plugin: identity, version name and code, checksum, file path and an ordered
 * list of backup URLs. Fields are public and have no defaults, so bakUrlList is null unless set.
 */
package dradelor.sdk.core.entity;

import java.util.LinkedList;

public class PlgInfoEntity {

    public String id;
    public String pluginName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String md5;
    public String filePath;
    public LinkedList<String> bakUrlList;

    @Override
    public String toString() {
        return "PlgInfoEntity{" +
                "id='" + id + '\'' +
                ", pluginName='" + pluginName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", md5='" + md5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", bakUrlList=" + bakUrlList +
                '}';
    }
}
