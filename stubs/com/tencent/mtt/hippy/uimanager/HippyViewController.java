// Stand-in for the Hippy JS engine: base class of a view controller the engine renders with.
// The stand-in engine renders nothing, so it holds no members.
package com.tencent.mtt.hippy.uimanager;

import android.view.View;

public abstract class HippyViewController<T extends View> {
}
