/*
 * Shows one agreement page in a full-screen WebView. startDetailPage chooses this class or the
 * host variant from the same multi-process flag the dialog uses and passes the address as the
 * "url" extra. onCreate loads that address, link clicks stay in the same view, and back walks the
 * page history before closing. onDestroy tears the WebView down and sets the field to null.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrevio.runtime.utils.FileKVStore;

import java.lang.reflect.Method;
import java.util.List;

public class UserPolicyDetailActivity extends Activity {

    /**
     * Created in initWebView and set to null in onDestroy, which is why onBackPressed checks it.
     */
    private WebView webView;

    // 初始化ui
    private void initWebView(String detailUrl) {
        // Software layer with a transparent background. JavaScript and DOM storage are on, zoom
        // works without on-screen controls, and the no-cache mode reloads the page from the
        // network on each open.
        webView = new WebView(this);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setWebViewClient(new WebViewClient() {
            // 在当前WebView中打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(detailUrl);
        setContentView(webView);

    }

    /**
     * No new-task flag is set, since the caller is an Activity. A null url is passed on unchanged.
     */
    public static void startDetailPage(Activity context, String url) {
        FileKVStore mPrefs = new FileKVStore(context, "app_process.properties");
        boolean multiProcess = mPrefs.getBoolean("is_multiprocess", false);
        Class<?> detailClass = multiProcess ? UserPolicyDetailActivity.class : UserPolicyDetailActivityHost.class;
        Intent intent = new Intent(context, detailClass);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null intent finishes at once. A missing "url" extra still builds the WebView and loads
        // null.
        if (intent != null) {
            String url = intent.getStringExtra("url");
            initWebView(url);
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {

        if (webView != null) {
            // The page is replaced with an empty document and JavaScript is turned off before
            // history, cache and form data are cleared and the view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();

            webView.removeAllViews();
            webView.clearCache(true);// 清除缓存
            webView.clearFormData();
            webView.destroy();

            // 系统版本在6.0之上
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // On API 23 and above, any of this app's tasks whose base activity class name contains
            // "org.chromium" is finished and removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                for (ActivityManager.AppTask appTask : appTaskList) {
                    if (appTask.getTaskInfo().baseActivity.getClassName().contains("org.chromium")) {
                        appTask.finishAndRemoveTask();
                    }
                }
            } else {
                try {
                    Class<?> webviewClazz = Class.forName("android.webkit.WebView");
                    Method getContext = webviewClazz.getMethod("getContext");
                    Object ctxObj = getContext.invoke(webView);
                    if (ctxObj instanceof ContextWrapper) {
                        ContextWrapper contextWrapper = (ContextWrapper) ctxObj;
                        Context context = contextWrapper.getBaseContext().getApplicationContext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webView = null;

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the activity only when there is
        // none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
