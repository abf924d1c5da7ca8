// Stand-in for the silent installer that drives the hidden PackageManager.installPackage, which
// only a system-privileged app may call. This app is not one (it holds no INSTALL_PACKAGES), so
// every install fails as the hidden call does for an unprivileged caller: with an
// InvocationTargetException wrapping a SecurityException. PackageUtil2 then falls back to the
// system installer.
package com.jalrevio.runtime.module.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class ApkInstaller {

    private PackageListener packageListener;

    public ApkInstaller(Context context) {
    }

    public void setPackageListener(PackageListener packageListener) {
        this.packageListener = packageListener;
    }

    public void installPackage(String path) throws InvocationTargetException {
        throw new InvocationTargetException(new SecurityException(
                "installPackage needs android.permission.INSTALL_PACKAGES (system apps only): " + path));
    }
}
