package dradelor.sdk.core.internal;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.ui.BrowserStandardActivity;
import dradelor.sdk.support.IEsTraceable;

import escore.EsAppLifeCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The ES apps running in this process, in the order they started, and the pages that show them.
 * An app counts as running from its start, or from its open when an entry opened its page, until it
 * is finished; the app's life callback and a local broadcast tell of the finish (its page host
 * tells of the open, once the page has loaded).
 */
public class EsViewManager {

    /** Local broadcast sent when an app is finished; extras "pkg" and "isHomePage". */
    private static final String ACTION_APP_CLOSE = "dradelor.sdk.ACTION_APP_CLOSE";

    private static final EsViewManager INSTANCE = new EsViewManager();

    private final List<EsData> runningApps = new ArrayList<>();
    private final List<EsPageHost> pages = new ArrayList<>();

    public static EsViewManager get() {
        return INSTANCE;
    }

    /**
     * Starts the app: it becomes running, in place of an earlier start of the same package.
     */
    public void start(EsData data) {
        synchronized (this) {
            removeApps(data.getAppPackage());
            runningApps.add(data);
        }
        L.logIF("start es app " + data.getAppPackage());
        // The page host that shows the app.
        Context context = EsContext.get().getContext();
        if (context != null) {
            Intent intent = new Intent(context, BrowserStandardActivity.class);
            intent.putExtra("data", data);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * An app whose page opened without a start (through an entry of this app) runs from its open,
     * in place of an earlier start of the same package, so that its page's close finishes it.
     */
    public synchronized void opened(EsData data) {
        for (EsData running : runningApps) {
            if (Objects.equals(running.getDataId(), data.getDataId())) {
                return;
            }
        }
        removeApps(data.getAppPackage());
        runningApps.add(data);
    }

    public synchronized List<EsData> getRunningApps() {
        return new ArrayList<>(runningApps);
    }

    /**
     * Finishes every running start of the package and its pages. A package that is not running
     * changes nothing.
     */
    public void finish(String appPackage) {
        List<EsData> finished;
        List<EsPageHost> appPages = new ArrayList<>();
        synchronized (this) {
            finished = removeApps(appPackage);
            for (EsPageHost page : pages) {
                EsData data = page.getData();
                if (data != null && Objects.equals(data.getAppPackage(), appPackage)) {
                    appPages.add(page);
                }
            }
        }
        for (EsPageHost page : appPages) {
            page.finishPage();
        }
        for (EsData data : finished) {
            onAppClosed(data);
        }
    }

    public void finishAllApp() {
        for (EsData data : getRunningApps()) {
            finish(data.getAppPackage());
        }
    }

    /**
     * The page host adds each page it opens, and removes it when the page is gone.
     */
    public synchronized void addPage(EsPageHost page) {
        pages.add(page);
    }

    public synchronized void removePage(EsPageHost page) {
        pages.remove(page);
    }

    /**
     * The page that is the object, or whose context or engine is the object. Any other object, such
     * as a module, which all pages share, gets the page opened last, the one in front; null when no
     * page is open.
     */
    public synchronized EsPageHost findPageWithObject(Object object) {
        for (EsPageHost page : pages) {
            if (page == object || page.getContext() == object || page.getEngineContext() == object) {
                return page;
            }
        }
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /**
     * The start data of the app that the module or component serves; null when no page is open.
     */
    public EsData getEsAppData(IEsTraceable traceable) {
        EsPageHost page = findPageWithObject(traceable);
        return page == null ? null : page.getData();
    }

    private List<EsData> removeApps(String appPackage) {
        List<EsData> removed = new ArrayList<>();
        Iterator<EsData> it = runningApps.iterator();
        while (it.hasNext()) {
            EsData data = it.next();
            if (Objects.equals(data.getAppPackage(), appPackage)) {
                removed.add(data);
                it.remove();
            }
        }
        return removed;
    }

    private void onAppClosed(EsData data) {
        L.logIF("finish es app " + data.getAppPackage());
        EsAppLifeCallback callback = EsContext.get().getInitConfig().getAppLifeCallback();
        if (callback != null) {
            callback.onEsAppClose(data.getAppPackage());
        }
        Context context = EsContext.get().getContext();
        if (context != null) {
            Intent intent = new Intent(ACTION_APP_CLOSE);
            intent.putExtra("pkg", data.getAppPackage());
            intent.putExtra("isHomePage", data.isHomePage());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
