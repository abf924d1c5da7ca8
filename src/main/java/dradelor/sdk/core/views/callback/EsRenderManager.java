package dradelor.sdk.core.views.callback;

/**
 * Tells the one registered callback whether the page of an ES app rendered or failed to; the page
 * host reports each outcome here.
 */
public class EsRenderManager {

    public interface IRenderCallback {

        void onRenderSuccess();

        void onRenderFailed(String taskId, String msg);
    }

    private static final EsRenderManager INSTANCE = new EsRenderManager();

    private volatile IRenderCallback renderCallback;

    public static EsRenderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null removes the callback.
     */
    public void setRenderCallback(IRenderCallback callback) {
        this.renderCallback = callback;
    }

    public void notifyRenderSuccess() {
        IRenderCallback callback = renderCallback;
        if (callback != null) {
            callback.onRenderSuccess();
        }
    }

    /**
     * @param taskId the data id of the start whose page failed
     */
    public void notifyRenderFailed(String taskId, String msg) {
        IRenderCallback callback = renderCallback;
        if (callback != null) {
            callback.onRenderFailed(taskId, msg);
        }
    }
}
