package com.MelvaLor.Apollo.vr;

import android.view.View;

/**
 * A view that the VR renderer draws into the scene.
 */
public interface IVRView {

    enum VRViewState {
        IDLE,
        /** The view is animating and must be redrawn on every frame. */
        ANIMATING
    }

    View asView();

    VRViewState getVRViewState();
}
