package com.MelvaLor.Apollo.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The app as the licence check sees it: its package name, the digest of its signing certificate
 * and the package key made of both.
 */
public class PackageInfo {
    private final String mName;
    private final String mSignature;

    private PackageInfo(String name, String signature) {
        mName = name;
        mSignature = signature;
    }

    public static PackageInfo get(Context context) {
        String name = context.getPackageName();
        String signature = "";
        try {
            @SuppressWarnings("deprecation")
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(name, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                signature = KeyHelper.Digest.md5(signatures[0].toCharsString());
            }
        } catch (Exception ignored) {
        }
        return new PackageInfo(name, signature);
    }

    public String name() {
        return mName;
    }

    public String signature() {
        return mSignature;
    }

    /**
     * @return MD5 of "&lt;package&gt;`&lt;signature&gt;", what a licence key is issued for
     */
    public String key() {
        return KeyHelper.Digest.md5(mName + "`" + mSignature);
    }

    @Override
    public String toString() {
        return "PackageInfo{name=" + mName + ", signature=" + mSignature + ", key=" + key() + "}";
    }
}
