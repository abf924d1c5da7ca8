/*
 * Forwards a launch URI's path to one of two start activities and debounces bursts of launches.
 * Each new instance cancels every callback on the shared static handler and finishes the previous
 * pending instance. It then schedules its own forward 200 ms later, so only the last launch in a
 * burst goes on.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.jalrevio.runtime.utils.FileKVStore;

/**
 * 接收带路径参数的启动请求,转发到对应的启动页面。
 */
public class LauncherActivity extends Activity {

    private static final Handler uiHandler = new Handler();

    /** Instance whose launch is still pending on uiHandler, finished if a newer one replaces it. */
    private static LauncherActivity pendingLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null) {
            Log.i("--==>", "启动指定页面参数 : " + data.getPath());
        }

        // For launches at 0 ms and 100 ms, the second removes the first's pending forward and
        // finishes it, then forwards itself at 300 ms.
        uiHandler.removeCallbacksAndMessages(null);
        if (pendingLauncher != null && pendingLauncher != this) {
            pendingLauncher.finish();
        }
        pendingLauncher = this;
        uiHandler.postDelayed(() -> {
            pendingLauncher = null;
            launchFromUri(data);
        }, 200);
    }

    private void launchFromUri(Uri data) {
        launchTargetActivity(data);
    }

    private void launchTargetActivity(Uri data) {
        FileKVStore props = new FileKVStore(this, "app_process.properties");
        // The is_multiprocess flag from app_process.properties picks the target: true opens
        // EsThirdActivityStart, while false or missing opens EsThirdActivityStartHost.
        boolean to_main_process = props.getBoolean("is_multiprocess", false);
        Class<?> cls = to_main_process ? EsThirdActivityStart.class : EsThirdActivityStartHost.class;

        Intent intent = new Intent(this, cls);
        intent.putExtra("path", data != null ? data.getPath() : "");
        startActivity(intent);

        this.finish();
        overridePendingTransition(0, 0);
    }
}
