/*
 * Shared handle that start() returns when the build is not deferred. The private constructor
 * limits it to this one instance.
 */
package com.uc.base.net.unet.impl;

public final class ImmediateEngineHandle implements UnetEngineManager.UnetEngineHandle {
    public static final ImmediateEngineHandle instance = new ImmediateEngineHandle();

    private ImmediateEngineHandle() {
    }
}
