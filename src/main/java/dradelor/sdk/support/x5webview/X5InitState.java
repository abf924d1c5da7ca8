/*
 * Holds the X5 preload state as a plain int in one shared static instance that starts at
 * INIT_INVALID. EsX5WebViewModule reads it to skip repeated preloads and writes it from the
 * preload callbacks.
 */
package dradelor.sdk.support.x5webview;

/**
 * x5初始化状态
 */
public class X5InitState {
    //x5无效状态（未初始化）
    public static final int INIT_INVALID = 101;
    //x5内核初始化完成
    public static final int INIT_SUCCESS = 0;
    //x5 WebView初始化成功
    public static final int INIT_VIEW_SUCCESS = 1;
    //x5初始化失败
    public static final int INIT_FAIL = -1;

    //初始化状态
    private int mState;

    private static final X5InitState sInstance = new X5InitState();
    public X5InitState(){
        mState = INIT_INVALID;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public static X5InitState getInstance() {
        return sInstance;
    }
}
