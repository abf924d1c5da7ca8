/*
 * Shows one page view inside a fragment and forwards pause and resume calls to that view. The view
 * given to the constructor becomes the fragment's content view. The fragment drops its reference
 * to the view when it is destroyed.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.pm.EsPageView;

/**
 * 每个实例必须对应一个单独的页面
 */
public class PageFragment extends BasePageFragment {

    private EsPageView page;

    /**
     * The no-argument constructor leaves page null, so getPageId returns -1 and onCreateView
     * supplies no page view.
     */
    public PageFragment() {
    }
    
    /**
     * The lint suppression is needed because the system re-creates fragments through the
     * no-argument constructor, and a fragment re-created that way has no page.
     */
    @SuppressLint("ValidFragment")
    public PageFragment(EsPageView view) {
        page = view;
    }
    
    public int getPageId() {
        // -1 stands for "no page", which is the case after the no-argument constructor or after
        // onDestroy.
        return page != null ? page.getPageId() : -1;
    }
    
    public EsPageView getPage() {
        return page;
    }

    public void pausePage() {
        if (getView() != null && page != null) {
            page.pause();
        }
    }

    public void resumePage() {
        if (getView() != null) {
            page.resume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a page, the superclass view is used instead of a page view.
        if (page == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Only pages that have no background get the fixed dark colour; a background the page
        // already has is kept.
        if (!page.hasBackground()) {
            page.setBackgroundColor(Color.parseColor("#0E0E0E"));
        }
        if (L.DEBUG) {
            L.logD("page_render " + page.getPageName());
        }
        return page;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the reference is cleared, getPageId returns -1 and pausePage does nothing.
        page = null;
    }
}
