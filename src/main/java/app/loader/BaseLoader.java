/*
 * Shared base of the package loaders. It holds the EsData being loaded, a PackageStorage for the
 * stored unpacked package, and a PluginInfo describing it. loadFile asks the subclass for a usable
 * cached copy and records whether one existed. fetchFile, which subclasses implement, gets a fresh
 * copy; most subclasses pass it to applyPackageFile, which checks for index.android.js and saves
 * it to storage. findAssetsData lets subclasses find a package bundled under assets/eslocal.
 */
package app.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.support.EsException;

import java.io.File;

public abstract class BaseLoader implements Loader {

    protected final EsData esData;
    protected final PackageStorage storage;

    protected PluginInfo pluginInfo;

    /**
     * The version the EsData asks for, fixed at construction; PluginLoader rejects the cache when
     * this is set and differs from the stored version.
     */
    protected final String packageVersion;
    /**
     * Set by loadFile: true when getLocalCacheFile returned a file during this load.
     */
    protected boolean hasLocalFile;
    /**
     * Holds the value of hasLocalFile at the moment a package was applied; PluginLoader uses it
     * when deciding whether to rethrow a failed download.
     */
    protected boolean wasLoaded;

    public BaseLoader(EsData data) {
        esData = data;
        packageVersion = data.getEsVersion();
        storage = new PackageStorage(data);
        pluginInfo = new PluginInfo();
        pluginInfo.packageName = data.getEsPackage();
        // The version starts as the stored one; only PluginLoader.fetchInfo overwrites it.
        pluginInfo.versionName = storage.getVersion();
        if (L.DEBUG) {
            L.logD("------- " + data.getEsPackage());
        }
    }

    private File checkPackageStructure(File rpkFile) {
        if (!new File(rpkFile, "index.android.js").exists()) {
            // -3004 marks a package that has no index.android.js at its top level.
            throw new EsException(-3004, "包结构有误");
        }
        return rpkFile;
    }

    @Override
    public PackageStorage getStorage() {
        return storage;
    }

    @Override
    public File resolveFileForEntity(InfoEntity entity) {
        return LoaderUtils.resolveEntityFile(this, entity);
    }

    @Override
    public final File loadFile() {
        File file = getLocalCacheFile();
        hasLocalFile = file != null;
        return file;
    }

    @Override
    public File preloadFile(InfoEntity entity) {
        return LoaderUtils.preloadEntityFile(this, entity);
    }

    @Override
    public InfoEntity fetchEntity() {
        return LoaderUtils.fetchDefaultEntity(this);
    }

    public void applyPackageFile(File rpkFile) {
        // wasLoaded is set before the package is checked and saved, so it is updated even if the
        // structure check then throws.
        wasLoaded = hasLocalFile;
        rpkFile = checkPackageStructure(rpkFile);
        storage.save(rpkFile);
    }

    @Override
    public EsData getEsData() {
        return esData;
    }

    @Override
    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    @Override
    public abstract File fetchFile();

    /**
     * 在 assets/eslocal 中查找内置的包
     */
    protected EsData findAssetsData() {
        try {
            Context context = Utils.getApp();
            if (context == null) {
                return null;
            }
            AssetManager assets = context.getAssets();
            String[] apps = assets.list("eslocal");
            if (apps != null) {
                for (String appV : apps) {
                    // Matching is by substring, so the first listed name that contains the package
                    // name wins, for example "com.a.b-1.2.rpk" for the package "com.a.b".
                    if (appV.contains(esData.getEsPackage())) {
                        EsData data = esData.clone();
                        try {
                            // The version is the text after the first hyphen once ".rpk" is
                            // removed. For example, "com.a.b-1.2.rpk" gives "1.2", "com.a.b.rpk"
                            // gives "0.1", and "x-1-2.rpk" gives "1".
                            String v = appV.replace(".rpk", "").split("\\-").length > 1
                                    ? appV.replace(".rpk", "").split("\\-")[1]
                                    : "0.1";
                            data.setEsVersion(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        data.setUrl("assets://eslocal/" + appV);
                        return data;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected File getCacheFile() {
        return storage.getFile();
    }

    protected File getLocalCacheFile() {
        return getCacheFile();
    }

    protected String getCachedMd5() {
        return storage.getMd5();
    }

    protected String getCachedVersion() {
        return storage.getVersion();
    }
}
