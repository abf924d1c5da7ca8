/*
 * Public-field record for a runtime package: name, version, checksum, file path and a list of
 * backup URLs. versionCode is a float here, unlike the int in the plugin records.
 */
package dradelor.sdk.core.entity;

import java.util.LinkedList;

public class RuntimeInfoEntity {

    public String packageName;
    public float versionCode;
    public String md5;
    public String filePath;
    public LinkedList<String> bakUrlList;

    @Override
    public String toString() {
        return "RuntimeInfoEntity{" +
                "packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", md5='" + md5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", bakUrlList='" + bakUrlList + '\'' +
                '}';
    }
}
