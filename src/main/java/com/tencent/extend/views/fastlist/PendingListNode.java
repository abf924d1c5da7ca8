/*
 * Gives list render nodes a type of their own by extending RenderNode without adding fields or
 * behaviour; both constructors pass every argument unchanged to the matching RenderNode
 * constructor.
 */
package com.tencent.extend.views.fastlist;

import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.uimanager.ControllerManager;
import com.tencent.mtt.hippy.uimanager.RenderNode;

public class PendingListNode extends RenderNode
{
    public PendingListNode(int id, HippyMap props, String className, HippyRootView hippyRootView,
                            ControllerManager controllerManager, boolean isLazy)
    {
        super(id, props, className, hippyRootView, controllerManager, isLazy);
    }

    /**
     * Shorter form for nodes created without props, a root view or a lazy flag.
     */
    public PendingListNode(int id, String className, ControllerManager controllerManager)
    {
        super(id, className, controllerManager);
    }
}
