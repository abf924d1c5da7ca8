package dradelor.sdk.core.pm;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import app.loader.Loader;
import app.loader.LoaderUtils;
import app.loader.PluginInfo;

import com.talterio.toolkit.utils.ThreadUtils;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyEngineContext;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsLoadNotifier;
import dradelor.sdk.core.internal.EsPage;
import dradelor.sdk.core.internal.IEsAppLoadCallback;
import dradelor.sdk.core.internal.PageState;
import dradelor.sdk.support.EsException;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The view that hosts one page of an ES app. It has the app's package loaded by the loader its
 * EsData names and hands it to the JS engine, whose root view it then shows.
 */
public class EsPageView extends FrameLayout implements EsPage {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int pageId = NEXT_ID.incrementAndGet();
    private final EsData data;
    private volatile PageState state = PageState.LOADING;
    private EsException loadError;

    /**
     * @param context the page host activity
     */
    public EsPageView(Context context, EsData data) {
        super(context);
        this.data = data;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPageName() {
        return data.getAppPackage();
    }

    public boolean hasBackground() {
        return getBackground() != null;
    }

    public void pause() {
        if (state == PageState.SHOWN) {
            state = PageState.PAUSED;
        }
    }

    public void resume() {
        if (state == PageState.PAUSED) {
            state = PageState.SHOWN;
        }
    }

    /**
     * Loads the app's package off the main thread with the loader its EsData names, and hands it
     * to the JS engine with the EsData's launch parameters (deeplink, from). The callback hears of
     * the start, and on the main thread of the page shown or of the error, which getLoadError then
     * gives.
     */
    public void load(IEsAppLoadCallback callback) {
        state = PageState.LOADING;
        EsLoadNotifier.notifyLoadStart(callback, this);
        ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
            private Loader loader;

            @Override
            public String doInBackground() {
                loader = LoaderUtils.pick(data);
                File bundle = LoaderUtils.load(loader);
                // A UrlLoader gives no file: its EsData's address is run as it is.
                return bundle != null ? bundle.getAbsolutePath() : data.getUrl();
            }

            @Override
            public void onSuccess(String bundle) {
                Activity host = (Activity) getContext();
                if (state == PageState.FINISHED || host.isFinishing() || host.isDestroyed()) {
                    return;
                }
                try {
                    addView(HippyEngine.get().loadBundle(getContext(), data.getAppPackage(), bundle,
                            data.getOptions()));
                } catch (Exception e) {
                    onFail(e);
                    return;
                }
                state = PageState.SHOWN;
                EsLoadNotifier.notifyLoadSuccess(callback, EsPageView.this);
            }

            @Override
            public void onCancel() {
                onFail(new EsException("load cancelled"));
            }

            @Override
            public void onFail(Throwable t) {
                loadError = t instanceof EsException ? (EsException) t : new EsException(String.valueOf(t));
                state = PageState.ERROR;
                PluginInfo info = loader != null ? loader.getPluginInfo() : new PluginInfo();
                EsLoadNotifier.notifyLoadError(callback, info);
            }
        });
    }

    /**
     * Why the last load failed; null while none did.
     */
    public EsException getLoadError() {
        return loadError;
    }

    /**
     * The value goes to the app's JS under the key.
     */
    @Override
    public void setParam(String key, Object value) {
        HippyEngine.get().receiveNativeEvent(key, value);
    }

    @Override
    public HippyEngineContext getEngineContext() {
        return HippyEngine.get();
    }

    @Override
    public PageState getPageState() {
        return state;
    }

    @Override
    public EsData getData() {
        return data;
    }

    /**
     * The app's own files folder.
     */
    @Override
    public File getDataDir() {
        File dir = new File(getContext().getFilesDir(), "es_data/" + data.getAppPackage());
        dir.mkdirs();
        return dir;
    }

    /**
     * Closes the page host that shows this page.
     */
    @Override
    public void finishPage() {
        state = PageState.FINISHED;
        ThreadUtils.runOnUiThread(((Activity) getContext())::finish);
    }

    /**
     * The event goes to JS, for the view with the id.
     */
    @Override
    public void sendUIEvent(int id, String nativeEvent, Object msg) {
        HippyEngine.get().receiveNativeEvent(nativeEvent, msg);
    }
}
