/*
 * Contract for controllers that receive pending data for a view together with its render node; the
 * constants name two property keys.
 */
package com.tencent.extend.views.fastlist;

import android.view.View;

import com.tencent.mtt.hippy.uimanager.RenderNode;

public interface PendingViewController
{
  public final static String PROP_LIST = "list";
  public final static String PROP_UPDATE_NESTED = "updateNested";

  public void setPendingData(View view, Object data, RenderNode renderNode);
  public void setPendingData(View view, Object data, RenderNode renderNode, boolean updateNested);
}
