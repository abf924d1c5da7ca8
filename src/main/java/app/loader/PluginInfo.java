/*
 * Display data for a package, filled at construction from the EsData and storage, then from
 * PluginLoader's info response.
 */
package app.loader;

public class PluginInfo {
    public String name = "";
    public String packageName = "";
    /**
     * versionName and both icon fields start as null; the other strings start empty.
     */
    public String versionName;
    public String versionCode = "";
    public String iconNormal;
    public String iconCircle;

    @Override
    public String toString() {
        return "Info{" +
                "name='" + name + '\'' +
                ", pkg='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", iconNormal='" + iconNormal + '\'' +
                ", iconCircle='" + iconCircle + '\'' +
                '}';
    }
}
