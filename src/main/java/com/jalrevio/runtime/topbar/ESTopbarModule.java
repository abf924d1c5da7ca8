package com.jalrevio.runtime.topbar;

import android.app.Activity;
import android.content.Context;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.module.IEsModule;

/**
 * Script-facing module. It resolves its own page to find the Activity and data to pass to the
 * shared manager.
 */
public class ESTopbarModule implements IEsModule {

    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    /**
     * 展示topbar.
     */
    public void show() {
        // This returns null when the module is not attached to a page, and then show does nothing.
        EsPageHost page = EsViewManager.get().findPageWithObject(this);
        if (page != null) {
            Context activity = page.getContext();
            // Non-Activity page contexts are ignored, so the top bar is never created on them.
            // JS calls come on the engine's JS thread; the bar is the activity's, made on its thread.
            if (activity instanceof Activity) {
                ((Activity) activity).runOnUiThread(() -> ESTopBarManager.getInstance().show(activity, page.getData()));
            }
        }
    }

    public void dismiss() {
        EsContext.get().post(ESTopBarManager.getInstance()::dismissTopBar);
    }

    public void isShown(EsPromise promise) {
        // Resolves with false both when no dialog exists and while none is visible.
        promise.resolve(ESTopBarManager.getInstance().isTopBarShowing());
    }
}
