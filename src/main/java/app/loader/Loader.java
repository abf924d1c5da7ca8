/*
 * Common contract of the package loaders: cached lookup, fresh fetch, entity-based download and
 * preload, and access to the data, storage and info.
 */
package app.loader;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.entity.InfoEntity;

import java.io.File;

/**
 * 1. Loader主要是用来获取文件
 * 2. 获取文件的来源有网络、asset文件夹、本地文件夹
 */
public interface Loader {

    EsData getEsData();

    PluginInfo getPluginInfo();

    InfoEntity fetchEntity();

    PackageStorage getStorage();

    File resolveFileForEntity(InfoEntity entity);

    File loadFile();

    File preloadFile(InfoEntity entity);

    File fetchFile();

}
