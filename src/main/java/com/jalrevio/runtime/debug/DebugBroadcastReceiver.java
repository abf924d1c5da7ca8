/*
 * Debug hook that lets a developer point the SDK at another API host, or launch a protocol
 * payload, by sending app-scoped broadcasts. register() listens for two actions prefixed with the
 * package name. It then applies any hosts saved earlier in DebugPrefs to EsContext, so a host
 * chosen in onReceive takes effect after the relaunch that onReceive schedules. Both handlers do
 * nothing unless L.DEBUG is true. A host change is saved, cached data is wiped, and the app
 * restarts a second later.
 */
package com.jalrevio.runtime.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;

import com.talterio.toolkit.utils.AppUtils;
import com.talterio.toolkit.utils.FileUtils;
import com.talterio.toolkit.utils.ThreadUtils;
import com.talterio.toolkit.utils.ToastUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.internal.EsContext;
import dradelor.sdk.support.args.EsMap;

import org.json.JSONObject;

import java.io.File;

public class DebugBroadcastReceiver extends BroadcastReceiver {


    public DebugBroadcastReceiver() {
    }

    /**
     * Call this once per process, because each call registers a further receiver instance and
     * every matching broadcast would then be handled once per instance.
     */
    public static void register(Context context) {
        String packageName = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        filter.addAction(packageName + ".ACTION_CHANGE_API_HOST");
        filter.addAction(packageName + ".ACTION_TEST_PROTOCOL");

        DebugBroadcastReceiver debugBroadcastReceiver = new DebugBroadcastReceiver();
        context.registerReceiver(debugBroadcastReceiver, filter);

        // A null or empty saved value leaves the SDK's own server in place, which is how the
        // "clear" command in onReceive takes effect after the restart.
        String apiHost = DebugPrefs.getInstance().getApiHost();
        if (!TextUtils.isEmpty(apiHost)) {
            EsContext.get().setCustomServer(apiHost);
        }
        String trackHost = DebugPrefs.getInstance().getTrackHost();
        if (!TextUtils.isEmpty(trackHost)) {
            EsContext.get().getInitConfig().setCustomTrackServer(trackHost);
        }
    }

    private static void relaunchApp() {
        AppUtils.relaunchApp(true);
    }

    /**
     * The "data" extra must be URL-safe Base64 of a JSON object. Malformed Base64 or JSON throws
     * here, and onReceive catches it.
     */
    private void parseProtocolIntent(Intent intent) throws Exception {
        if (!L.DEBUG) {
            L.logWF("拒绝！");
            return;
        }

        String data = intent.getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            return;
        }

        String protocolStr = new String(Base64.decode(data, Base64.URL_SAFE));
        EsMap hippyParams = new EsMap();
        hippyParams.pushObject("es_referer", 9999);
        dradelor.sdk.core.protocol.ProtocolLauncher.launch(hippyParams, new JSONObject(protocolStr));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Actions are matched by suffix only; the IntentFilter built in register() decides
            // which actions reach this method.
            if (action.endsWith(".ACTION_CHANGE_API_HOST")) {
                if (!L.DEBUG) {
                    L.logWF("拒绝！");
                    return;
                }
                String host = intent.getStringExtra("host");
                String tip;
                // The literal "clear" stores an empty host, which register() treats as no override
                // on the next start; any other value, including a missing extra, is stored as
                // given.
                if ("clear".equals(host)) {
                    DebugPrefs.getInstance().setApiHost("");
                    tip = "清除host成功 重启...";
                } else {
                    DebugPrefs.getInstance().setApiHost(host);
                    tip = "切换host成功 重启...";
                }

                ToastUtils.showShort(tip);

                // The rpk directory, the databases folder and a "shared_prefs" app directory are
                // deleted, so the relaunched process starts without that data.
                FileUtils.delete(Utils.getApp().getDir("rpk", Context.MODE_PRIVATE));
                FileUtils.delete(new File(Utils.getApp().getApplicationInfo().dataDir, "databases"));
                FileUtils.delete(Utils.getApp().getDir("shared_prefs", Context.MODE_PRIVATE));

                // The one-second delay leaves the toast on screen before
                // AppUtils.relaunchApp(true) restarts the app.
                ThreadUtils.runOnUiThreadDelayed(DebugBroadcastReceiver::relaunchApp, 1000);
            } else if (action.endsWith(".ACTION_TEST_PROTOCOL")) {
                parseProtocolIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
