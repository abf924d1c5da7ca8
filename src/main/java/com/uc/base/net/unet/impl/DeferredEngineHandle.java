/*
 * Marker handle that start() returns when the build is deferred. It keeps a reference to the
 * builder that produced it.
 */
package com.uc.base.net.unet.impl;

public final class DeferredEngineHandle implements UnetEngineManager.UnetEngineHandle {
    public final UnetEngineManager.UnetEngineBuilder builder;

    public DeferredEngineHandle(UnetEngineManager.UnetEngineBuilder builder) {
        this.builder = builder;
    }
}
