/*
 * Player component for ad playback: it creates an AdPlayer on a fixed-size player manager and
 * routes named calls from script code to it. dispatchFunction matches the call name, reads
 * positional arguments from the EsArray, and then does one of four things: resolves the promise,
 * rejects it, drives the AdPlayer (init, play, click, progress, release) or passes unknown names
 * to the base component. Calls that need a player first check that the view holds one, and most of
 * them log and swallow exceptions, so a bad call leaves the player in place.
 */
package dradelor.sdk.support.ad.component;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.ad.AdConfigFlags;
import dradelor.sdk.support.ad.AdPlayer;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.player.manager.base.PlayerBaseView;
import dradelor.sdk.support.player.manager.component.PlayerBaseComponent;
import dradelor.sdk.support.player.manager.manager.PlayerManager;
import dradelor.sdk.support.player.manager.model.AdPositionType;
import dradelor.sdk.support.player.manager.model.PlayRequest;
import dradelor.sdk.support.player.manager.model.PlayerConfig;
import dradelor.sdk.support.player.manager.player.BasePlayer;

import java.util.HashMap;
import java.util.Map;

public class ADPlayerComponent extends PlayerBaseComponent {
    /**
     * Numeric ad position codes accepted as argument 1 of play; the switch there maps each one to
     * an AdPositionType.
     */
    public static final int AD_POSITION_TYPE_LAUNCH = 0;
    public static final int AD_POSITION_TYPE_MOVIE = 1;
    public static final int AD_POSITION_TYPE_BUMPER = 2;
    public static final int AD_POSITION_TYPE_NATIVE = 3;
    public static final int AD_POSITION_TYPE_POINT = 4;

    @Override
    protected BasePlayer createPlayer(Context context, PlayerBaseView v) {
        // The ad player renders in an 848 by 476 window, not full screen.
        PlayerConfig config = new PlayerConfig.Builder(context)
                .setFullScreen(false)
                .setWidth(848)
                .setHeight(476)
                .build();
        PlayerManager manager = new PlayerManager.Builder(context)
                .setPlayerConfig(config)
                .build();
        // The AdPlayer gets its manager first and is then set on the view. Every later
        // dispatchFunction branch finds it there through view.getPlayer().
        AdPlayer player = new AdPlayer();
        player.attachManager(manager);
        v.setPlayer(player);
        return player;
    }

    @Override
    public void dispatchFunction(PlayerBaseView view, String name, EsArray array, EsPromise promise) {
        Log.d("ADPlayerComponent", "#--v4.3--dispatchFunction-->>>>>" + name + "---->>>" + Thread.currentThread());
        if ("getEsInfo".equals(name)) {
            // Build facts plus the two AdConfigFlags values; if a push throws, the promise still
            // resolves with whatever was added so far.
            EsMap map = new EsMap();
            try {
                map.pushInt("version", 2302);
                map.pushString("packageName", "dradelor.sdk.support.ad");
                map.pushString("channel", "");
                map.pushString("branch", "dev");
                map.pushString("commitId", "ce271d3ce2d2a99324a2b2b5d9d78de79201093d");
                map.pushString("releaseTime", "2023-07-13 14:56");
                map.pushBoolean("isSupportDynamicallyLoadedSo", AdConfigFlags.supportDynamicallyLoadedSo);
                map.pushBoolean("isSupportAsyncInit", AdConfigFlags.supportAsyncInit);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            promise.resolve(map);
        } else if ("init".equals(name)) {
            // Arguments are appKey, appName, channelCode, testEnv, debug. Errors are logged
            // and reject the promise.
            try {
                String appKey = array.getString(0);
                String appName = array.getString(1);
                String channelCode = array.getString(2);
                boolean testEnv = array.getBoolean(3);
                // The Application handed to the AdPlayer's init is the application context of the
                // plugin context that EsProxy finds for this class's plugin package.
                boolean debug = array.getBoolean(4);
                ((AdPlayer)view.getPlayer()).init((Application) EsProxy.get().getContext(PlayerBaseComponent.getPluginPackage(getClass().getName())).getApplicationContext(), appKey, appName,channelCode, testEnv, debug);
            } catch (Throwable e) {
                e.printStackTrace();
                if (promise != null) {
                    // String.valueOf turns a null message into the text "null", so the rejection
                    // always carries a string.
                    promise.reject(String.valueOf(e.getMessage()));
                }
            }
        } else if ("play".equals(name)) {
            // The play branch never resolves or rejects the promise; these early returns only skip
            // the work.
            if (view == null || view.getPlayer() == null) {
                return;
            }
            // size stays 0 when array is null or size() fails, which makes the display flag below
            // default to true.
            int size = 0;
            try {
                if (array != null) {
                    size = array.size();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Indices 0 to 9 are read in order: id, position code, media id, count, left and right
            // volume (as strings), player type, hardware-decode flag, player options array and
            // mute flag.
            String id = array.getString(0);
            int adType = array.getInt(1);
            String adId = array.getString(2);
            int count = array.getInt(3);
            String leftVolume = array.getString(4);
            String rightVolume = array.getString(5);
            int playerType = array.getInt(6);
            boolean usingHardwareDecode = array.getBoolean(7);
            EsArray playerOptions = array.getArray(8);
            boolean muteAD = array.getBoolean(9);
            // The calling app's package name is looked up from this component and forwarded in the
            // request data.
            String packageName = EsProxy.get().getEsPackageName(this);
            boolean isShowAD = true;
            try {
                // Index 10 is optional: arrays of 10 or fewer entries show the ad, and with 11 or
                // more, entry 10 decides. If reading it throws, the default of true stays.
                if (size <= 10) {
                    isShowAD = true;
                } else {
                    isShowAD = array.getBoolean(10);
                    if (L.DEBUG) {
                        L.logD("#OP_PLAY---display:---->>>>>display:" + isShowAD + "---->>>>");
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (L.DEBUG) {
                L.logD("#OP_PLAY------->>>>>id:"+id+"---->>>>type:"+adType+"---->>>>mediaId:"+adId+"---->>>>leftVolume:"+leftVolume+"---->>>>rightVolume:"+rightVolume+"---->>>>playerType:"+playerType+"---->>>>usingHardwareDecode:"+usingHardwareDecode+"---->>>>playerOptions:"+playerOptions+"---->>>>muteAD:"+muteAD+"---->>>>esPackageName:"+packageName+"---->>>>display:"+isShowAD+"---->>>>");
            }
            // A null or empty id ends the call before the player is touched.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            // Each play call re-enables the player and turns looping off, so the requested ad
            // plays once rather than repeating.
            view.getPlayer().setEnabled(true);
            view.getPlayer().setLooping(false);
            AdPositionType positionType = null;
            // Codes outside 0 to 4 leave positionType null, and that null is still put into the
            // request data. For example, 2 (bumper) becomes AD_POSITION_TYPE_PAUSED and 3 (native)
            // becomes AD_POSITION_TYPE_FLOW.
            switch (adType) {
                case AD_POSITION_TYPE_LAUNCH: {
                    positionType = AdPositionType.AD_POSITION_TYPE_LAUNCH;
                }
                break;
                case AD_POSITION_TYPE_MOVIE: {
                    positionType = AdPositionType.AD_POSITION_TYPE_START;
                }
                break;
                case AD_POSITION_TYPE_BUMPER: {
                    positionType = AdPositionType.AD_POSITION_TYPE_PAUSED;
                }
                break;
                case AD_POSITION_TYPE_NATIVE: {
                    positionType = AdPositionType.AD_POSITION_TYPE_FLOW;
                }
                break;
                case AD_POSITION_TYPE_POINT: {
                    positionType = AdPositionType.AD_POSITION_TYPE_POINT;
                }
                break;
            }
            // Every argument travels to the player under a fixed string key inside the request
            // data, alongside the position type, package name and display flag.
            Map<String, Object> pdata = new HashMap<>();
            pdata.put("AD_POSITION_TYPE_KEY", positionType);
            pdata.put("AD_MEDIA_ID", adId);
            pdata.put("AD_COUNT", count);
            pdata.put("AD_LEFT_VOLUME", leftVolume);
            pdata.put("AD_RIGHT_VOLUME", rightVolume);
            pdata.put("AD_PLAYER_TYPE", playerType);
            pdata.put("AD_PLAYER_HARDWARE_DECODE", usingHardwareDecode);
            pdata.put("AD_PLAYER_OPTIONS", playerOptions);
            pdata.put("AD_MUTE", muteAD);
            pdata.put("ES_APP_PACKAGE_NAME", packageName);
            pdata.put("AD_DISPLAY", isShowAD);
            // The request pairs the ad id with this data map, and play hands it to the AdPlayer.
            PlayRequest request = new PlayRequest.Builder()
                    .setId(id)
                    .setData(pdata)
                    .build();
            if (L.DEBUG) {
                L.logD("#OP_PLAY-------广告播放--------->>>>>>" + request);
            }
            view.getPlayer().play(request);
        } else if ("getADCanExitTime".equals(name)) {
            try {
                if (view != null && view.getPlayer() != null) {
                    BasePlayer player = view.getPlayer();
                    // Resolves only when the player is an AdPlayer; otherwise, or when reading
                    // throws, the promise gets no answer. The value from getCanExitTime is passed
                    // through unchanged.
                    if (player instanceof AdPlayer) {
                        long time = ((AdPlayer)player).getCanExitTime();
                        if (promise != null) {
                            promise.resolve(time);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("clickPlayerView".equals(name)) {
            try {
                if (view != null && view.getPlayer() != null) {
                    BasePlayer player = view.getPlayer();
                    if (player instanceof AdPlayer) {
                        // The inner try keeps a click failure apart from a failure in the player
                        // checks; both are only logged.
                        try {
                            ((AdPlayer)player).clickAdView();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("setPointADProgress".equals(name)) {
            try {
                if (view == null || view.getPlayer() == null) {
                    return;
                }
                // Argument 0 is the progress value, forwarded as is to the AdPlayer.
                int progress = array.getInt(0);
                if (L.DEBUG) {
                    L.logD("#OP_PLAY------->>>>>progress:" + progress);
                }
                BasePlayer player = view.getPlayer();
                if (player instanceof AdPlayer) {
                    ((AdPlayer) player).setProgress(progress);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if ("releasePointAD".equals(name)) {
            try {
                if (view != null && view.getPlayer() != null) {
                    BasePlayer player = view.getPlayer();
                    // Player types other than AdPlayer are skipped without error.
                    if (player instanceof AdPlayer) {
                        ((AdPlayer)player).releaseAdFactory();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Names not handled here fall through to the base component's dispatchFunction.
            super.dispatchFunction(view, name, array, promise);
        }
    }
}
