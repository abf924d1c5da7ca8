/*
 * Fetches one package's agreement data off the UI thread, then opens a dialog activity that shows
 * it and reports the user's answer. requestPolicy chains a Bolts task: fetchRuntimeConfig runs on
 * the background executor, and onRuntimeConfigLoaded runs on the UI thread. That handler either
 * posts an idle or pending PolicyState or calls startPolicyActivity, which picks this class or the
 * host variant from a stored multi-process flag. The started activity reads the "pkg" and "info"
 * extras in onCreate, builds the view in showPolicy and records a page event. Clicks post agreed
 * or rejected, and after agreement the agreed flag makes onStop finish the activity.
 */
package com.jalrevio.runtime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrevio.runtime.debug.DebugPrefs;
import com.jalrevio.runtime.interceptors.PolicyState;
import com.jalrevio.runtime.model.bean.PrivacyEntity;
import com.jalrevio.runtime.utils.FileKVStore;
import com.jalrevio.runtime.utils.ServerUrls;
import com.jalrevio.runtime.utils.ViewScaleUtil;
import com.jalrevio.runtime.views.adapter.PolicyAdapter;
import bolts.Continuation;
import bolts.Task;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.core.entity.NewBaseEntity;
import dradelor.sdk.core.net.NetworkClients;
import dradelor.sdk.core.net.interceptor.DnsSwitchInterceptor;
import dradelor.sdk.core.utils.TagLoggerBuilder;
import dradelor.sdk.support.track.EsDlnaClickEvent;
import dradelor.sdk.support.track.EsDlnaExceptionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import tv.huan.xiaoyoucast.R;

/**
 * Shows the agreement dialog for one package from a PrivacyEntity passed in the intent. The user's
 * choice is reported as a PolicyState on the default EventBus, and requestPolicy is the entry
 * point that fetches the entity first.
 */
public class UserPolicyActivity extends Activity implements View.OnClickListener {

    /**
     * When true, fetchRuntimeConfig logs the raw response body before parsing it.
     */
    private static boolean debugLog = true;

    /**
     * Set only by the OK button. onStop reads and clears it, so after agreement the dialog
     * finishes once it leaves the screen rather than at the click.
     */
    private boolean agreed;

    /**
     * Static adapter of fetchRuntimeConfig for Task.onSuccess. It takes the (host package, app
     * package) pair and yields the parsed entity or null, and it holds no activity reference.
     */
    private static final Continuation<Pair<String, String>, PrivacyEntity> runtimeConfigContinuation =
            UserPolicyActivity::fetchRuntimeConfig;

    /**
     * Callers return early on false, so an offline click has no other effect than this toast.
     */
    private boolean checkNetwork() {
        boolean isAvailable = NetworkUtils.isConnected();
        if (!isAvailable) {
            Toast.makeText(UserPolicyActivity.this, "网络不可用，请检查网络后重试", Toast.LENGTH_SHORT).show();
        }
        return isAvailable;
    }

    /**
     * Finishes with the exit animation suppressed. It is used when the intent or the entity is
     * missing.
     */
    private void showErrorAndFinish(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * A null entity shows a toast and finishes. Otherwise the dialog layout replaces the content,
     * and the title and message come straight from the entity.
     */
    private void showPolicy(String pkg, PrivacyEntity info) {
        if (info == null) {
            showErrorAndFinish("数据异常");
            return;
        }
        setContentView(R.layout.dradelor_view_policy);
        View mFrameRoot = findViewById(R.id.frame_root);
        TextView title = (TextView) findViewById(R.id.dradelor_dialog_title);
        TextView desc = (TextView) findViewById(R.id.dradelor_dialog_desc);
        View ok = findViewById(R.id.dradelor_dialog_ok);
        View cancel = findViewById(R.id.dradelor_dialog_cancel);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        TextView tv_filings_des = (TextView) findViewById(R.id.tv_filings_des);
        TextView tv_filings = (TextView) findViewById(R.id.tv_filings);
        TextView view_left = (TextView) findViewById(R.id.view_left);
        TextView view_right = (TextView) findViewById(R.id.view_right);
        View empty_view=findViewById(R.id.empty_view);
        View empty_view_two=findViewById(R.id.empty_view_two);
        title.setText(info.title);
        desc.setText(info.message);

        // Both filing numbers are joined with two spaces and a bar, so "A" and "B" give "A  |  B".
        // A single number shows alone, and with neither the view is hidden.
        if (!TextUtils.isEmpty(info.filingNumber) && !TextUtils.isEmpty(info.icpFilingNumber)) {
            tv_filings.setVisibility(View.VISIBLE);
            tv_filings.setText(info.filingNumber+"  |  "+info.icpFilingNumber);
        } else if (!TextUtils.isEmpty(info.filingNumber)) {
            tv_filings.setVisibility(View.VISIBLE);
            tv_filings.setText(info.filingNumber);
        } else if (!TextUtils.isEmpty(info.icpFilingNumber)) {
            tv_filings.setVisibility(View.VISIBLE);
            tv_filings.setText(info.icpFilingNumber);
        } else {
            tv_filings.setVisibility(View.GONE);
        }

        // A fee text takes the place of the two spacer views. Without it the spacers show and the
        // fee view is gone.
        if(!TextUtils.isEmpty(info.feeStr)){
            empty_view.setVisibility(View.GONE);
            empty_view_two.setVisibility(View.GONE);
            tv_filings_des.setVisibility(View.VISIBLE);
            tv_filings_des.setText(info.feeStr);
        }else{
            empty_view.setVisibility(View.VISIBLE);
            empty_view_two.setVisibility(View.VISIBLE);
            tv_filings_des.setVisibility(View.GONE);
        }

        // The package is kept as the OK button's tag. Posting the focus request defers it until
        // the view is attached and laid out.
        ok.setTag(pkg);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        ok.post(ok::requestFocus);

        // Scaling is against a 1920-wide design and runs only when the root frame exists; the two
        // side views are scaled separately.
        if (mFrameRoot != null) {
            ViewScaleUtil.setDesignWidth(1920.0F);
            ViewScaleUtil.scaleView(mFrameRoot);
            ViewScaleUtil.scaleView(view_left);
            ViewScaleUtil.scaleView(view_right);
        }

        // The adapter gets its own copy of the agreement list in a horizontal layout. An item
        // click goes through openDetail, so the detail page opens only when the network is up.
        if (info.agreementUrlList != null && info.agreementUrlList.size() > 0) {
            List<PrivacyEntity.Agreement> copy = new ArrayList<>(info.agreementUrlList);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            if (copy.size() > 0) {
                Log.i("--==>", "size:" + copy.size());
                mRecyclerView.setAdapter(new PolicyAdapter(copy, url -> UserPolicyActivity.this.openDetail(url)));
            }
        }


        // A page event is uploaded each time the dialog is built.
        new EsDlnaExceptionEvent().name("用户协议弹窗").id("AGREEMENT_PAGE")
                .upload(trackUrl());
    }

    /**
     * The address of the agreement events: on the debug API host when one is set, else on the
     * runtime server.
     */
    private static String trackUrl() {
        String host = DebugPrefs.getInstance().getApiHost();
        return (TextUtils.isEmpty(host) ? "http://api.runtime.example" : host)
                + "/runtimeapi/api/v2/zero/event/track";
    }

    private static String getBcCode() {
        TextUtils.isEmpty("none");
        return "";
    }

    @Override
    public void onBackPressed() {
        // the policy dialog cannot be dismissed with the back key
    }

    @Override
    public void onClick(View v) {
        // The OK path needs a network: offline, it shows only the toast, with no event and no
        // state posted.
        int id = v.getId();
        if (id == R.id.dradelor_dialog_ok) {

            if (!checkNetwork()) {
                return;
            }

            new EsDlnaClickEvent().name("同意协议按钮").id("AGREEMENT_AGREE_BTN")
                    .upload(trackUrl());


            // The container is hidden instead of finishing here. The activity stays until onStop
            // sees the agreed flag.
            agreed = true;
            findViewById(R.id.dradelor_dialog_container).setVisibility(View.INVISIBLE);
            EventBus.getDefault().post(new PolicyState().setAgreed());
            overridePendingTransition(0, 0);
        } else if (id == R.id.dradelor_dialog_cancel) {

            // Rejecting skips the network check, posts the rejected state and finishes at once.
            new EsDlnaClickEvent().name("不同意协议按钮").id("DISAGREEMENT_AGREE_BTN")
                    .upload(trackUrl());


            EventBus.getDefault().post(new PolicyState().setRejected());
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void openDetail(String url) {
        if (!checkNetwork()) {
            return;
        }
        UserPolicyDetailActivity.startDetailPage(this, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate to suppress the entry animation. A missing intent or entity
        // finishes the activity; "pkg" may still be null, since it is only stored as a tag.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            showErrorAndFinish("缺少pkg");
            return;
        }

        String pkg = intent.getStringExtra("pkg");
        // The entity travels as a Serializable extra, which is how startPolicyActivity puts it.
        PrivacyEntity info = (PrivacyEntity) intent.getSerializableExtra("info");
        if (info == null) {
            showErrorAndFinish("缺少pkg");
            return;
        }

        // An exception while building the view is printed and swallowed, leaving the activity open
        // with whatever content was set.
        try {
            showPolicy(pkg, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without prior agreement, stopping leaves the activity alive; with it, the flag is
        // cleared and the activity finishes.
        if (agreed) {
            agreed = false;
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs on the UI thread whatever the fetch outcome. A faulted task posts idle; a null entity
     * posts pending; otherwise the dialog activity is started. fetchRuntimeConfig catches
     * IOException and returns null, so network failures arrive as pending. Only exceptions it does
     * not catch reach the faulted branch.
     */
    private static Void onRuntimeConfigLoaded(Context context, String appPackage, Task task) {
        PrivacyEntity info = (PrivacyEntity) task.getResult();

        if (task.isFaulted()) {
            L.logWF("exception: " + task.getError());
            EventBus.getDefault().post(new PolicyState().setIdle());
            return null;
        }

        if (info == null) {
            L.logWF("exception: no data");
            EventBus.getDefault().post(new PolicyState().setPending());
            return null;
        }

        startPolicyActivity(context, appPackage, info);
        return null;
    }

    /**
     * Sends a blocking GET to the server URL plus the agreement path, with the package, the host
     * package and channelCode GENERAL as query parameters. A new OkHttp client is built per call,
     * with smart DNS, the DNS switch interceptor and a "[policy] " log prefix. execute() blocks,
     * so this must stay on the background executor.
     */
    private static PrivacyEntity fetchRuntimeConfig(Task task) {
        // first is the caller's own package and second is the package whose agreement is
        // requested.
        Pair<String, String> iterator = (Pair<String, String>) task.getResult();
        String hostAppPackage = iterator.first;
        String appPackage = iterator.second;

        PrivacyEntity resultEntity = null;

        Response response = null;

        HttpUrl httpUrl = HttpUrl.parse(
                        ServerUrls.getServerUrl() + "/extscreenapi/api/v3/zero/user/agreement/getRuntimeConfig")
                .newBuilder()
                .addQueryParameter("packageName", appPackage)
                .addQueryParameter("hostPackageName", hostAppPackage)
                .addQueryParameter("channelCode", "GENERAL")
                .build();


        Request.Builder req = new Request.Builder()
                .url(httpUrl)
                .get();
        if (!TextUtils.isEmpty(getBcCode())) {
            req.header("bcCode", getBcCode());
        }
        TagLoggerBuilder logger = TagLoggerBuilder.create().prefix("[policy] ").build();
        OkHttpClient okHttpClient = NetworkClients.createOkHttpFactoryBuilder()
                .okBuilder(
                        NetworkClients.createOkHttpBuilder()
                                .dns(NetworkClients.createSmartDnsBuilder(logger, null).build())
                                .addInterceptor(new DnsSwitchInterceptor())
                ).logger(logger).build();
        try {

            response = okHttpClient.newCall(req.build()).execute();
            // Only a 200 response with a body is parsed. Any other code logs the URL and yields
            // null, as does a parse giving no entity or no result. The response is closed in
            // finally on every path.
            if (response.code() == 200 && response.body() != null) {
                String responseStr = response.body().string();
                if (debugLog) {
                    Log.d("req", "数据返回-------------->: " + responseStr);
                }
                NewBaseEntity baseEntity = NewBaseEntity.getJsonObject(responseStr, PrivacyEntity.class);
                if (baseEntity != null && baseEntity.result != null) {
                    resultEntity = (PrivacyEntity) baseEntity.result;
                }
            } else {
                L.logW("" + httpUrl);
            }
        } catch (IOException e) {
            // An I/O failure is logged and yields null, which the UI handler reports as pending.
            L.logWF("exception: " + e);
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return resultEntity;
    }

    /**
     * An empty package returns silently, with no PolicyState posted. The host package is taken
     * from the caller's context.
     */
    public static void requestPolicy(Context context, String appPackage) {
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }

        // forResult starts from an already completed task. onSuccess moves the fetch to a
        // background thread, and continueWith returns to the UI thread, so the handler sees both
        // failure and success. The context is held by the lambda until the chain ends.
        Task
                .forResult(new Pair<>(context.getPackageName(), appPackage))
                .onSuccess(runtimeConfigContinuation, Task.BACKGROUND_EXECUTOR)
                .continueWith(task -> onRuntimeConfigLoaded(context, appPackage, task), Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads "is_multiprocess" from app_process.properties. True picks this class; false or missing
     * picks UserPolicyActivityHost. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    private static void startPolicyActivity(Context context, String appPackage, PrivacyEntity info) {
        FileKVStore mPrefs = new FileKVStore(context, "app_process.properties");
        boolean multiProcess = mPrefs.getBoolean("is_multiprocess", false);
        Class<?> policyClass = multiProcess ? UserPolicyActivity.class : UserPolicyActivityHost.class;
        Intent intent = new Intent(context, policyClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkg", appPackage);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }
}
