// Stand-in for the Hippy JS engine: one node of the render tree built from a JS page.
package com.tencent.mtt.hippy.uimanager;

import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * Only the constructor arguments are kept here; unlike Hippy's RenderNode, this stub has no child
 * list and no update or layout methods, so it builds no render tree.
 */
public class RenderNode {

    protected final int mId;
    protected final String mClassName;
    protected final HippyMap mProps;
    protected final HippyRootView mRootView;
    protected final ControllerManager mControllerManager;
    protected final boolean mIsLazy;

    public RenderNode(int id, HippyMap props, String className, HippyRootView rootView,
            ControllerManager controllerManager, boolean isLazy) {
        this.mId = id;
        this.mProps = props;
        this.mClassName = className;
        this.mRootView = rootView;
        this.mControllerManager = controllerManager;
        this.mIsLazy = isLazy;
    }

    public RenderNode(int id, String className, ControllerManager controllerManager) {
        this(id, null, className, null, controllerManager, false);
    }
}
