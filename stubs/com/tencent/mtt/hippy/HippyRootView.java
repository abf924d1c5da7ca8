// Stand-in for the Hippy JS engine: the root view a JS page renders into.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.widget.FrameLayout;

public class HippyRootView extends FrameLayout {
    public HippyRootView(Context context) {
        super(context);
    }
}
