package escore;

import android.content.Context;
import android.content.Intent;

import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.talterio.toolkit.utils.log.L;
import com.tencent.extend.ESBaseConfigManager;

import bolts.Task;
import bolts.TaskCompletionSource;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.core.internal.EsViewManager;
import dradelor.sdk.core.ui.BrowserStandardActivity;

/**
 * What the app asks of the ES SDK once it is initialised (sdk.EsSdkInitializer): to start an ES
 * app, to register its JS modules, and to take the focus border and the runtime settings its views
 * use.
 */
public class EsKitManager {

    private static final EsKitManager INSTANCE = new EsKitManager();

    private volatile Object borderDrawableProvider;
    private volatile ESBaseConfigManager configManager;

    public static EsKitManager get() {
        return INSTANCE;
    }

    /**
     * Starts an ES app. The config's app-start interceptors see it one after another on the main
     * thread; when all let it proceed, EsViewManager starts it. One that interrupts it or throws
     * ends the start as an open does for the start screen.
     */
    public void start(EsData data) {
        Task<Boolean> chain = Task.forResult(true);
        for (Interceptor2<EsData> interceptor : EsContext.get().getInitConfig().getAppStartInterceptors()) {
            chain = chain.onSuccessTask(task -> task.getResult() ? intercept(interceptor, data) : task,
                    Task.UI_THREAD_EXECUTOR);
        }
        chain.continueWith(task -> {
            if (task.isFaulted()) {
                L.logEF("start " + data.getAppPackage() + " failed", task.getError());
                // The start is over: the start screen, which waits for the app to open, closes.
                Context context = EsContext.get().getContext();
                if (context != null) {
                    context.sendBroadcast(new Intent(BrowserStandardActivity.ACTION_ES_APP_OPEN).putExtra("pkg", data.getAppPackage()));
                }
            } else if (task.getResult()) {
                EsViewManager.get().start(data);
            } else {
                L.logIF("start " + data.getAppPackage() + " interrupted");
                // The start is over: the start screen, which waits for the app to open, closes.
                Context context = EsContext.get().getContext();
                if (context != null) {
                    context.sendBroadcast(new Intent(BrowserStandardActivity.ACTION_ES_APP_OPEN).putExtra("pkg", data.getAppPackage()));
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static Task<Boolean> intercept(Interceptor2<EsData> interceptor, EsData data) {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        interceptor.intercept(data, new Interceptor2.Continuation2(source));
        return source.getTask();
    }

    /**
     * Registers a JS module by its class name.
     */
    public void registerModule(String className) {
        EsComponentManager.get().registerModules(className);
    }

    /**
     * Keeps the provider of the border drawn around a focused view, for the views that draw it.
     */
    public void setBorderDrawableProvider(Object provider) {
        this.borderDrawableProvider = provider;
    }

    /**
     * Keeps the runtime's settings (focus border type, shaking, lowest runtime), for the views.
     */
    public void setESBaseConfigManager(ESBaseConfigManager configManager) {
        this.configManager = configManager;
    }
}
