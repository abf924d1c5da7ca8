/*
 * Mutable description of a plugin whose setters each return the same instance, so one chained
 * expression can fill it. Every field starts null or 0 until set, and no setter checks its value.
 */
package dradelor.sdk.core.entity;

/**
 * 插件的相关信息
 */
public final class Plugin {

    private String id;
    private String name;
    private String packageName;
    private String url;
    private String md5;
    private int versionCode;
    /**
     * pluginPath and pluginInstallPath are separate values, each with its own setter.
     */
    private String pluginPath;
    private String pluginInstallPath;

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginInstallPath() {
        return pluginInstallPath;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Returning this allows chaining, for example new Plugin().setId(a).setName(b), with each call
     * changing the same object.
     */
    public Plugin setId(String id) {
        this.id = id;
        return this;
    }

    public Plugin setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public Plugin setName(String name) {
        this.name = name;
        return this;
    }

    public Plugin setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Plugin setPluginInstallPath(String pluginInstallPath) {
        this.pluginInstallPath = pluginInstallPath;
        return this;
    }

    public Plugin setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
        return this;
    }

    public Plugin setUrl(String url) {
        this.url = url;
        return this;
    }

    public Plugin setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    @Override
    public String toString() {
        return "Plugin{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", versionCode=" + versionCode +
                ", pluginPath='" + pluginPath + '\'' +
                ", pluginInstallPath='" + pluginInstallPath + '\'' +
                '}';
    }
}
