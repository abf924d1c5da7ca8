/*
 * Launch interceptor that makes the user answer the privacy policy before an app starts. If the
 * policy has not been shown, it parks the continuation, registers itself on the default EventBus
 * and opens UserPolicyActivity. A later PolicyState event resolves the parked continuation: agreed
 * stores the choice for the package, and pending sets the one-shot flag. Both of those broadcast
 * the agree action and proceed. Idle shows a network toast and, like rejected, interrupts.
 */
package com.jalrevio.runtime.interceptors;

import android.content.Intent;
import android.text.TextUtils;

import com.jalrevio.runtime.activity.UserPolicyActivity;
import com.jalrevio.runtime.utils.RuntimeStore;
import com.talterio.toolkit.bolts.interceptor.Interceptor2;
import com.talterio.toolkit.utils.ToastUtils;
import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import dradelor.sdk.core.EsData;

public class UserPrivacyDialogInterceptor implements Interceptor2<EsData> {
    private String pendingUrl;
    private Interceptor2.Continuation2 callback;

    @Override
    public void intercept(EsData data, Interceptor2.Continuation2 continuation) {
        String url = data.getAppPackage();
        // A launch with no package name is stopped before any policy check.
        if (TextUtils.isEmpty(url)) {
            continuation.interrupt();
            return;
        }

        if (RuntimeStore.isPpShown()) {
            continuation.proceed();
        } else {
            L.logDF("interceptor 需要显示用户协议");
            // EventBus refuses to register the same subscriber twice, so repeated intercepts need
            // this check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Only one pending launch is held. A second intercept before the answer interrupts the
            // first and replaces its url and continuation.
            if (this.callback != null) {
                this.callback.interrupt();
            }
            pendingUrl = url;
            this.callback = continuation;
            UserPolicyActivity.requestPolicy(Utils.getApp(), url);
        }
    }

    @Subscribe
    public void onUserPrivacyEvent(PolicyState event) {
        // Unregistering on the first answer means later events are not received until the next
        // intercept registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (callback == null) {
            return;
        }
        // The field is cleared before resolving, so a second event for the same request finds null
        // and returns.
        Interceptor2.Continuation2 callback = this.callback;
        this.callback = null;

        if (event.isAgreed()) {
            RuntimeStore.setPpShow(pendingUrl, true);
        } else if (event.isPending()) {
            RuntimeStore.setPpShowOnce(true);
        } else {
            if (event.isIdle()) {
                ToastUtils.showShort("网络断开，请检查网络后重试");
            }
            // 用户拒绝或网络错误，终止启动
            callback.interrupt();
            return;
        }

        // 用户已确认，发送广播通知后续处理，并继续启动应用
        sendAgreeBroadcast();
        callback.proceed();
    }

    /**
     * 发送隐私协议同意广播
     */
    private void sendAgreeBroadcast() {
        Intent intent = new Intent("ACTION_PRIVACY_POLICY_AGREE");
        Utils.getApp().sendBroadcast(intent);
    }
}
