package dradelor.sdk.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.fragment.PageFragment;
import app.loader.PluginInfo;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.R;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.internal.IEsAppLoadCallback;
import dradelor.sdk.core.pm.EsPageView;
import dradelor.sdk.core.views.callback.EsRenderManager;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.cover.CoverView;

import escore.EsAppLifeCallback;

import java.util.Objects;

import tracking.TrackingManager;

/**
 * The page host: shows the ES app that the Intent extra "data" (EsData) names, in a PageFragment
 * in dradelor_view_container, under the cover the EsData names while the app's package loads.
 * When the page shows it dismisses the cover, broadcasts ACTION_ES_APP_OPEN and tells the app's
 * life callback that the app is open; when the load fails it tells the cover and broadcasts
 * ACTION_ES_INIT_ERROR. The page's life goes to the page events of TrackingManager, and closing
 * the page finishes its app.
 */
public class BrowserStandardActivity extends FragmentActivity implements IEsAppLoadCallback {

    public static final String ACTION_ES_APP_OPEN = "ACTION_ES_APP_OPEN";
    private static final String ACTION_ES_INIT_ERROR = "ACTION_ES_INIT_ERROR";

    /** The page events of all page hosts in this process. */
    private static final TrackingManager TRACKING = new TrackingManager();

    private EsPageView page;
    private PageFragment fragment;
    private View cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No page is restored from saved state (a PageFragment has no page then): the app loads
        // anew.
        super.onCreate(null);
        EsData data = (EsData) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
            return;
        }
        setContentView(R.layout.dradelor_browser_root);
        page = new EsPageView(this, data);
        fragment = new PageFragment(page);
        getSupportFragmentManager().beginTransaction().add(R.id.dradelor_view_container, fragment).commitNow();
        EsViewManager.get().addPage(page);
        TRACKING.onAppOpen(page);
        page.load(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            fragment.resumePage();
            TRACKING.onAppStart(page);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            fragment.pausePage();
            TRACKING.onAppStop(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (page == null) {
            return;
        }
        TRACKING.onAppClose(page);
        EsViewManager.get().removePage(page);
        if (isFinishing()) {
            // The app ends with its page, unless it has been started again since.
            String dataId = page.getData().getDataId();
            for (EsData running : EsViewManager.get().getRunningApps()) {
                if (Objects.equals(running.getDataId(), dataId)) {
                    EsViewManager.get().finish(running.getAppPackage());
                }
            }
        }
    }

    /**
     * Lays the EsData's cover layout over the page; 0 or -1 (as the top bar's pages give) is none.
     */
    @Override
    public void onLoadStart(EsPageView page) {
        int coverLayoutId = page.getData().getCoverLayoutId();
        if (coverLayoutId <= 0) {
            return;
        }
        ViewGroup root = findViewById(R.id.es_browser_root_view);
        cover = getLayoutInflater().inflate(coverLayoutId, root, false);
        root.addView(cover);
        if (cover instanceof CoverView) {
            ((CoverView) cover).setData(page.getData());
        }
    }

    @Override
    public void onLoadSuccess(EsPageView page) {
        if (cover instanceof CoverView) {
            ((CoverView) cover).dismiss();
        } else if (cover != null) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        Intent intent = new Intent(ACTION_ES_APP_OPEN);
        intent.putExtra("pkg", page.getData().getAppPackage());
        sendBroadcast(intent);
        EsViewManager.get().opened(page.getData());
        EsAppLifeCallback callback = EsContext.get().getInitConfig().getAppLifeCallback();
        if (callback != null) {
            callback.onEsAppOpen(page.getData().getAppPackage());
        }
        EsRenderManager.getInstance().notifyRenderSuccess();
        TRACKING.trackPageView(page.getData());
    }

    @Override
    public void onLoadError(PluginInfo pluginInfo) {
        EsException error = page.getLoadError();
        L.logEF("load failed: " + pluginInfo, error);
        if (cover instanceof CoverView) {
            ((CoverView) cover).onError(error);
        }
        Intent intent = new Intent(ACTION_ES_INIT_ERROR);
        intent.putExtra("pkg", page.getData().getAppPackage());
        sendBroadcast(intent);
        EsRenderManager.getInstance().notifyRenderFailed(page.getData().getDataId(), error.getMessage());
        TRACKING.trackPageOpen(page.getData(), error.getCode(), error.getMessage());
    }
}
