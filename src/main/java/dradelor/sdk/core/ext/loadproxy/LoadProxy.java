package dradelor.sdk.core.ext.loadproxy;

import dradelor.sdk.core.entity.InfoEntity;

import java.io.File;
import java.util.Map;

/**
 * How a plugin-path ES app package is described and prepared: where its info comes from, and what
 * is done to the downloaded package before it is stored.
 */
public interface LoadProxy {

    /**
     * The package info for {es_package, es_package_ver, clientEsPackageVer}; throws EsException
     * when the server refuses.
     */
    InfoEntity requestInfo(Map<String, String> params);

    /**
     * Prepares the downloaded source as target; 1 asks the caller to move source to target as it
     * is.
     */
    int processFile(File source, File target);
}
