package app.loader;

import common.FileMover;

import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.Utils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.assets.SoAssetLoader;
import dradelor.sdk.support.EsException;

import java.io.File;

/**
 * The stored (unpacked) package of one ES app: files/es_app/&lt;package&gt;/&lt;version&gt;/&lt;md5&gt;,
 * where a "2_" in front of the md5 marks an encrypted package. It holds one package at a time.
 * Version and md5 are those of the download it was saved from, whose directory {@link
 * SoAssetLoader} names the same way.
 */
public class PackageStorage {

    private final File root;

    public PackageStorage(EsData data) {
        root = new File(Utils.getApp().getFilesDir(), "es_app/" + data.getEsPackage());
    }

    /**
     * The stored package directory, or null when there is none.
     */
    public File getFile() {
        File[] versions = root.listFiles(File::isDirectory);
        if (versions == null || versions.length == 0) {
            return null;
        }
        File[] packages = versions[0].listFiles(File::isDirectory);
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    public String getVersion() {
        File file = getFile();
        return file == null ? null : file.getParentFile().getName();
    }

    public String getMd5() {
        File file = getFile();
        return file == null ? null : file.getName().replaceFirst("^2_", "");
    }

    /**
     * Stores a copy of packageDir in place of the stored package; saving the stored one changes
     * nothing.
     */
    public void save(File packageDir) {
        File target = new File(root, packageDir.getParentFile().getName() + "/" + packageDir.getName());
        if (target.getAbsoluteFile().equals(packageDir.getAbsoluteFile())) {
            return;
        }
        FileUtils.delete(root);
        if (!FileMover.copy(packageDir, target)) {
            throw new EsException("save package " + packageDir + " to " + target);
        }
    }
}
