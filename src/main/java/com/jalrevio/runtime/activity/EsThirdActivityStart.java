/*
 * Starts the es.tv.huan.escast app through EsKitManager with the deeplink path passed in the
 * "path" extra. It then waits for that app to open, for it to fail, or for the user's privacy
 * decision. onCreate acquires a wake lock, registers with EventBus and registers two broadcast
 * receivers; onDestroy unregisters them, so those calls must stay paired. ACTION_ES_APP_OPEN
 * simply closes this screen, while ACTION_ES_INIT_ERROR replaces it with EsNetErrorActivity. Once
 * a PolicyState event reports agreement, leaving this screen without finishing it ends the whole
 * process in onStop.
 */
package com.jalrevio.runtime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.jalrevio.runtime.interceptors.PolicyState;
import com.jalrevio.runtime.utils.Analytics;
import com.jalrevio.runtime.utils.RuntimeStore;
import com.jalrevio.runtime.utils.WakeLockUtils;
import com.talterio.toolkit.utils.ThreadUtils;

import dradelor.sdk.core.EsData;
import dradelor.sdk.support.args.EsMap;

import escore.EsKitManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import tv.huan.xiaoyoucast.R;

public class EsThirdActivityStart extends Activity {

    /**
     * Set only by onUserPrivacyEvent when the policy is agreed and never reset; onStop reads it to
     * decide whether to kill the process.
     */
    private boolean privacyAccepted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the starting intent has no "path" extra; LauncherActivity always supplies one,
        // using an empty string when it has no URI.
        String path = getIntent().getStringExtra("path");
        WakeLockUtils.acquireWakeLock(getApplicationContext(), "tv.huan.xiaoyoucast:KeepScreenOn");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.i("--==>", "EsThirdActivityStart is onCreate");
        registerBroadcast();
        RuntimeStore.setAppLicense("es.tv.huan.escast", "NONE");
        EsData esData = new EsData();
        esData.setAppPackage("es.tv.huan.escast");
        esData.setArgs("");
        esData.setAppDownloadUrl("");
        esData.setCoverLayoutId(getResources().getIdentifier("my_custom_cover", "layout", getPackageName()));
        esData.setUseLatest(false);
        EsMap data = new EsMap();
        EsMap from = new EsMap();
        from.pushObject("es_referer", 1);
        from.pushObject("es_refererex1", "self");
        from.pushObject("es_refererex2", "EsThirdActivity");
        // The deeplink travels inside the data map next to the "from" referrer map, and both are
        // attached to EsData with F.
        data.pushString("deeplink", path);
        data.pushMap("from", from);
        esData.F(data);

        esData.isHomePage(true);

        EsKitManager.get().start(esData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceiver(appOpenReceiver);
        unregisterReceiver(netErrorReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("--==>", "EsThirdActivityStart is onRestart");
        // Coming back to this activity after it was stopped closes it 1.5 s later, without a
        // transition animation.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            exitActivity();
        }, 1500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("--==>", "EsThirdActivityStart is onStop");
        // A finishing activity stops normally. Only a stop while still alive and after privacy
        // agreement counts as an error state, and it ends the process after reporting to
        // Analytics.
        if (!isFinishing()) {
            if(privacyAccepted){
                Log.d("--==>", "error state exit");
                Analytics.onKillProcess(this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Subscribe
    public void onUserPrivacyEvent(PolicyState event) {
        boolean success = event.isAgreed();
        if (success) {
            privacyAccepted = true;
            setContentView(R.layout.view_bottom_info);
        }
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerBroadcast() {
        registerReceiver(appOpenReceiver, new IntentFilter("ACTION_ES_APP_OPEN"));
        registerReceiver(netErrorReceiver, new IntentFilter("ACTION_ES_INIT_ERROR"));
    }

    private final BroadcastReceiver netErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the broadcast once the activity is already finishing, so the error page is
            // not started after this screen has closed.
            if (isFinishing()) return;
            Log.i("--==>", "EsThirdActivityStart sdk init error, jump to net error page");
            Intent intent1 = new Intent(EsThirdActivityStart.this, EsNetErrorActivity.class);
            // The "msg" extra carries the network-unavailable text for EsNetErrorActivity.
            intent1.putExtra("msg", "网络不可用，请检查网络后重试");
            startActivity(intent1);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    private final BroadcastReceiver appOpenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };
}
