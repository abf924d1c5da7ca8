/*
 * Holds fixed tables of built-in asset locations: plugin packages mapped to APK paths, and native
 * library bundles mapped per ABI to zip paths, along with two byte arrays.
 */
package com.jalrevio.runtime;

import android.util.Pair;

public final class PluginAssetConfig {
    public static final byte[] keyBytes = {'Y', 'O', 'U', 'R', '_', 'K', 'E', 'Y'};
    public static final byte[] secretBytes = {'Y', 'O', 'U', 'R', '_', 'A', 'P', 'P', '_', 'S', 'E', 'C', 'R', 'E', 'T'};
    public static final Pair<String, String>[] pluginAssets = new Pair[]{new Pair("ixvatra.plugin.entry", "assets://build_in/plugin/ixvatra.plugin.entry-115.apk"), new Pair("ixvatra.plugin.websocket.general", "assets://build_in/plugin/ixvatra.plugin.websocket.general-100183.apk"), new Pair("ixvatra.plugin.dlna.general", "assets://build_in/plugin/ixvatra.plugin.dlna.general-164.apk"), new Pair("ixvatra.plugin.dlna.huan", "assets://build_in/plugin/ixvatra.plugin.dlna.huan-167.apk"), new Pair("dradelor.plugin.clean.cache", "assets://build_in/plugin/dradelor.plugin.clean.cache-111.apk"), new Pair("ixvatra.plugin.process.bridge", "assets://build_in/plugin/ixvatra.plugin.process.bridge-102.apk"), new Pair("dradelor.plugin.pointer_control", "assets://build_in/plugin/dradelor.plugin.pointer_control-117.apk"), new Pair("dradelor.plugin.ixvatra.dialog", "assets://build_in/plugin/dradelor.plugin.ixvatra.dialog-102.apk")};

    public static final Pair<String, Pair<String, String>[]>[] soAssets = new Pair[]{new Pair("ixvatra.so.dlna", new Pair[]{new Pair("armeabi-v7a", "assets://build_in/so/ixvatra.so.dlna_armeabi-v7a_35.zip"), new Pair("arm64-v8a", "assets://build_in/so/ixvatra.so.dlna_arm64-v8a_35.zip")}), new Pair("ixvatra.so.dlna.v4", new Pair[]{new Pair("armeabi-v7a", "assets://build_in/so/ixvatra.so.dlna.v4_armeabi-v7a_2.zip"), new Pair("arm64-v8a", "assets://build_in/so/ixvatra.so.dlna.v4_arm64-v8a_2.zip")})};
}
