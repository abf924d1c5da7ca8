// Stand-in for the Huawei Cast+ kit's HiSightSurfaceView (vendor SDK): the surface the mirrored
// video is drawn on.
package com.huawei.castpluskit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class HiSightSurfaceView extends SurfaceView {

    public HiSightSurfaceView(Context context) {
        super(context);
    }

    public HiSightSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
