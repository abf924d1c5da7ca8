/*
 * Callbacks fired when a package, given by name and uid, is installed or deleted.
 */
package com.jalrevio.runtime.module.manager;

public interface PackageListener {

    void packageInstalled(String name, int uid);
    void packageDeleted(String name, int uid);

}
