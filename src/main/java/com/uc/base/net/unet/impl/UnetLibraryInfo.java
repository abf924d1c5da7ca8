/*
 * Describes one native library for a given CPU architecture. Its name, version and per-ABI build
 * id table are read by reflection from the fields NAME, VERSION, ABIS and BUILD_IDS of a supplied
 * class. The loader later records the build id it actually found on disk through setActualBuildId.
 * toString then shows whether that id matches the expected one.
 */
package com.uc.base.net.unet.impl;

import android.text.TextUtils;

import com.uc.base.net.unet.UnetLog;

import java.lang.reflect.Field;

public class UnetLibraryInfo {

    private String arch;

    private String name;

    private String buildId;

    /**
     * Stays null until the loader reads a candidate file, and toString prints an unset value as
     * "nil".
     */
    private String actualBuildId;

    private String version;

    /**
     * ABIS and BUILD_IDS are parallel arrays, and the build id kept is the one at the index of the
     * first ABI equal to arch. The constructor throws in three cases: no ABI matches, the matching
     * entry is empty, or BUILD_IDS is shorter than that index. parse catches any of these and
     * returns null.
     */
    private UnetLibraryInfo(String arch, String name, String version, String[] ABIS, String[] BUILD_IDS) {

        this.arch = arch;
        this.name = name;
        this.version = version;
        for (int i = 0; i < ABIS.length; i++) {
            if (ABIS[i].equals(arch)) {
                buildId = BUILD_IDS[i];
                break;
            }
        }
        if (TextUtils.isEmpty(buildId)) {
            throw new RuntimeException("unknown buildId for arch:" + arch);
        }
    }

    /**
     * A missing field makes getDeclaredField throw rather than return null, so that case also ends
     * in the catch block. Any reflection error, wrong field type or unknown arch therefore yields
     * null instead of an exception.
     */
    public static UnetLibraryInfo parse(String arch, Class<?> nativeLibraryClass) {
        try {
            Field NAME = nativeLibraryClass.getDeclaredField("NAME");
            if (null == NAME) {
                UnetLog.error("UnetLibraryInfo", "parseNativeLibrary missing:NAME");
                return null;
            }
            Field VERSION = nativeLibraryClass.getDeclaredField("VERSION");
            if (null == VERSION) {
                UnetLog.error("UnetLibraryInfo", "parseNativeLibrary missing:VERSION");
                return null;
            }

            Field ABIS = nativeLibraryClass.getDeclaredField("ABIS");
            if (null == ABIS) {
                UnetLog.error("UnetLibraryInfo", "parseNativeLibrary missing:ABIS");
                return null;
            }
            Field BUILD_IDS = nativeLibraryClass.getDeclaredField("BUILD_IDS");
            if (null == BUILD_IDS) {
                UnetLog.error("UnetLibraryInfo", "parseNativeLibrary missing:BUILD_IDS");
                return null;
            }
            // For static fields Field.get ignores its object argument, so the values come from the
            // class itself.
            UnetLibraryInfo nativeLibrary = new UnetLibraryInfo(arch,
                    (String) NAME.get(new String()),
                    (String) VERSION.get(new String()),
                    (String[]) ABIS.get(new String[]{}),
                    (String[]) BUILD_IDS.get(new String[]{}));
            return nativeLibrary;

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;

    }

    public String getBuildId() {
        return buildId;
    }

    public String getName() {
        return name;
    }

    void setActualBuildId(String id) {
        actualBuildId = id;
    }

    /**
     * Example with arch arm64-v8a, name unet, version 1.0 and expected id abc. An actual id of
     * "ABC" gives "arch:arm64-v8a unet:1.0:abc", because the match ignores case. An actual id of
     * "def" gives "arch:arm64-v8a unet:1.0:def:<abc>", and an unset one gives "arch:arm64-v8a
     * unet:1.0:nil:<abc>".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("arch:").append(arch).append(" ").append(name).append(":").append(version).append(":");
        String id = "nil";
        if (!TextUtils.isEmpty(actualBuildId)) {
            if (actualBuildId.equalsIgnoreCase(buildId)) {
                sb.append(buildId);
                return sb.toString();
            }
            id = actualBuildId;
        }
        sb.append(id).append(":<").append(buildId).append(">");
        return sb.toString();
    }
}
