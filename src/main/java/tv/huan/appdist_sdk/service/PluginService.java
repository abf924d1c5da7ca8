/*
 * Plugin operations: feeds are requested with a Callback, shown or opened by app id, and an
 * interstitial is shown over an Activity.
 */
package tv.huan.appdist_sdk.service;

import android.app.Activity;

import tv.huan.appdist_sdk.listener.Callback;

/**
 * 应用层调用的接口
 */
public interface PluginService {
    String getFeeds(int appId, String attribution, String tag, String external, Callback callback);

    void showFeeds(int appId);

    void openFeeds(int appId);

    void showInterstitial(Activity activity, String attribution, String channel, String external);
}
