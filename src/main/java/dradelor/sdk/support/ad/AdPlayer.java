/*
 * Plays a single advertisement inside a player framework by driving an external ad SDK rather than
 * decoding media itself. A PlayerManager must be attached first, because attaching supplies the
 * context and volume and builds the clickable root FrameLayout that the ad view is placed into.
 * play reads the ad parameters from the model's extra map and loads either a point ad, whose
 * factory is kept so it can be released later, or a normal ad. Each ad SDK callback is turned into
 * PlayerEvent or PlayerError notifications for the registered PlayerCallback list. The enabled and
 * stopped flags gate both starting a play and most of the callbacks that arrive later.
 */
package dradelor.sdk.support.ad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.player.manager.aspect.IAspectRatio;
import dradelor.sdk.support.player.manager.callback.CallbackUtils;
import dradelor.sdk.support.player.manager.decode.IDecode;
import dradelor.sdk.support.player.manager.definition.IDefinition;
import dradelor.sdk.support.player.manager.model.AdPositionType;
import dradelor.sdk.support.player.manager.model.MediaModel;
import dradelor.sdk.support.player.manager.model.PlayerDimension;
import dradelor.sdk.support.player.manager.manager.PlayerManager;
import dradelor.sdk.support.player.manager.player.BasePlayer;
import dradelor.sdk.support.player.manager.player.PlayerCallback;
import dradelor.sdk.support.player.manager.player.PlayerError;
import dradelor.sdk.support.player.manager.player.PlayerEvent;
import dradelor.sdk.support.player.manager.player.PlayerStatus;
import dradelor.sdk.support.player.manager.player.PlayerType;
import dradelor.sdk.support.player.manager.utils.Preconditions;
import dradelor.sdk.support.player.manager.volume.IVolume;
import dradelor.sdk.support.player.manager.volume.Volume;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.SceneAdSDK;
import tv.scene.extscreenad.opensdk.basecallback.AbsAdListener;
import tv.scene.extscreenad.opensdk.basecallback.INormAdFactory;
import tv.scene.extscreenad.opensdk.basecallback.TVPlayCallback;

/**
 * Most playback controls from BasePlayer (seek, rate, decode, definition, aspect ratio) are empty
 * or return null or fixed values, because the ad SDK owns playback. State is kept in the fields
 * below and is shared between the public methods and the SDK callbacks created in playAd.
 */
public class AdPlayer implements BasePlayer {
    /**
     * Taken from the manager in attachManager. It stays null until then, and playAd needs it to
     * build the countdown, loading and factory objects.
     */
    private Context context;

    /**
     * 播放器容器
     */
    private FrameLayout playerRootView;

    //是否已经终止掉播放器
    private boolean stopped = false;
    /**
     * Starts false, so play does nothing until setEnabled(true) has been called. The SDK callbacks
     * also check this flag and drop their events once it is false.
     */
    private boolean enabled = false;

    /**
     * Playback position of the main content, pushed in through setProgress. The point-ad
     * TVPlayCallback returns it to the SDK on demand. releaseAdFactory resets it to 0.
     */
    private int playTime = 0;

    /**
     * A copy-on-write list, so a listener may register or unregister while an event is being
     * dispatched without breaking the iteration. registerPlayerCallback skips duplicates.
     */
    protected List<PlayerCallback> listeners = new CopyOnWriteArrayList<>();

    //--------------功能接口----------------------------

    private PlayerManager manager;

    //----------------音量调整-----------
    private IVolume volumeController;

    //----------播放数据----------------
    private MediaModel adModel;

    /**
     * Only point ads keep their factory here, so releasePoint can be called on it before the next
     * point ad and in releaseAdFactory. Normal ads use a factory that is not stored.
     */
    private INormAdFactory adFactory;
    /**
     * The loaded ad handle delivered by onLoadAd. pause, resume, stop, release and clickAdView act
     * only while it is non-null, and stop and release set it back to null.
     */
    private INormAd iaiAd;
    private View adView;
    /**
     * Built again on every playAd and passed to the ad slot. getDuration, getCurrentPosition and
     * getCanExitTime read from it and return 0 before the first play.
     */
    private CountDownView countDownView;

    /**
     * The pair measures how long an ad takes to load: startTime is set in playAd, and endTime is
     * set by the first onStart or onError through recordEndTime.
     */
    private long startTime = 0;
    private long endTime = 0;

    private boolean playing;

    /**
     * These are fields, not locals, so a play whose map lacks a volume key reuses the value from
     * the previous play. The initial value is full volume, 1.0.
     */
    private float leftVolume = 1.0f, rightVolume = 1.0f;

    /**
     * Logs the time from the start of playAd to now, only in debug builds. A failure while logging
     * is caught so timing can never interrupt a callback.
     */
    private void recordEndTime() {
        endTime = System.currentTimeMillis();
        if (L.DEBUG) {
            try {
                L.logD("#ADPlayer----TIME_COST--END--" + System.currentTimeMillis() + "----->>>>>" + (endTime - startTime));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The root is non-focusable, so key focus stays with the host UI, but it is clickable. Any
     * click on it is forwarded to clickAdView, so the ad receives clicks even though the ad view
     * itself is made non-focusable.
     */
    private void initRootView(Context context) {
        playerRootView = new FrameLayout(context);
        playerRootView.setFocusable(false);
        playerRootView.setClickable(true);
        playerRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (L.DEBUG)
                    L.logD("#------playerRootView----onClick-->>>>>" + adView);
                clickAdView();
            }
        });
    }

    /**
     * Must run before play. Calling it again replaces the root view, and a root that has already
     * been handed out through getPlayerView is not updated.
     */
    public void attachManager(PlayerManager manager) {
        this.manager = manager;
        this.context = manager.getContext();
        this.volumeController = manager.getVolume();
        initRootView(this.context);
    }

    @Override
    public void play(MediaModel adModel) {
        if (L.DEBUG)
            L.logD("#ADPlayer-------play---->>>>>" + adModel);
        playAd(adModel);
    }

    @Override
    public void start() {

    }

    /**
     * Pauses the SDK ad if one is loaded, but always sends the PAUSED event, even when no ad has
     * loaded yet. No paused flag is recorded, so isPaused is not affected.
     */
    @Override
    public void pause() {
        try {
            if (iaiAd != null) {
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer------pauseAdPlay--->>>>>>>>>");
                iaiAd.pauseAdPlay();
            }
            PlayerEvent event = new PlayerEvent(getPlayerType());
            event.status = PlayerStatus.PLAYER_STATE_PAUSED;
            notifyAllListeners(event);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike pause, sends no status event. It only sends a view-changed event, so listeners can
     * re-attach or refresh the root view.
     */
    @Override
    public void resume() {
        try {
            if (iaiAd != null) {
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer----resume----aiAd--resumeAdPlay-->>>>>>>>>");
                iaiAd.resumeAdPlay();
            } else {
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer----resume----aiAd--== null-->>>>>>>>>");
            }
            notifyPlayerViewChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStartPosition(long time) {

    }

    @Override
    public void seekTo(long time) {

    }

    @Override
    public void setPlayRate(float var1) {

    }

    @Override
    public List<Float> getPlayRateList() {
        return null;
    }

    @Override
    public float getCurrentPlayRate() {
        return 1;
    }

    /**
     * Listeners first receive BEFORE_STOP, then STOP on the same event object with its status
     * overwritten. The stopped flag is set last, which makes later SDK callbacks and calls to play
     * be ignored until setStopped(false) is called.
     */
    @Override
    public void stop() {
        PlayerEvent event = new PlayerEvent(getPlayerType());
        event.status = PlayerStatus.PLAYER_STATE_BEFORE_STOP;
        notifyAllListeners(event);
        try {
            //释放
            if (iaiAd != null) {
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer------pauseAdPlay--->>>>>>>>>");
                iaiAd.release();
                iaiAd = null;
                // The factory release and the view clearing happen only inside this branch, so
                // stopping before onLoadAd leaves the point factory and the root's children in
                // place. release, by contrast, always clears them.
                releaseAdFactory();
                clearPlayerView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The playing flag is cleared before the STOP event is sent, so a listener that checks
        // isPlaying during STOP already sees false.
        setAdPlaying(false);
        event.status = PlayerStatus.PLAYER_STATE_STOP;
        notifyAllListeners(event);
        //停止
        setStopped(true);
    }

    /**
     * Unlike stop, sends no events and leaves the stopped flag untouched. It always releases the
     * point factory, resets the progress and empties the root view, whether or not an ad handle
     * exists.
     */
    @Override
    public void release() {
        try {
            //释放
            if (iaiAd != null) {
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer----release----->>>>>>>>>");
                iaiAd.release();
                iaiAd = null;
            }
            releaseAdFactory();
            clearPlayerView();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {

    }

    /**
     * Reads the value from the countdown view that playAd gave to the ad slot. It returns 0 before
     * any play, when that view does not exist yet.
     */
    @Override
    public long getDuration() {
        if (countDownView == null) {
            return 0;
        }
        long duration = countDownView.getDuration();
        if (L.DEBUG)
            L.logD(duration + "----ADPlayer-----getDuration------>>>>>>>>>");
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (countDownView == null) {
            return 0;
        }
        long currentPosition = countDownView.getCurrentPosition();
        if (L.DEBUG)
            L.logD(currentPosition + "----ADPlayer-----getCurrentPosition------>>>>>>>>>");
        return currentPosition;
    }

    @Override
    public long getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * 当前播放器是否处于暂停状态
     */
    @Override
    public boolean isPaused() {
        // Always false: pause only forwards to the SDK and emits an event, and never records a
        // paused state.
        return false;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Sets explicit pixel sizes on both the root and the ad view. If either view has no layout
     * params yet (for example, before it has a parent), the exception is caught and printed and
     * that view keeps its size. Each view has its own try block, so one failing does not skip the
     * other.
     */
    @Override
    public void setPlayerSize(int w, int h) {
        if (L.DEBUG)
            L.logD(this + "#--------setPlayerSize--->>>>>" + "width:" + w + "---->>>height:" + h);
        try {
            if (playerRootView != null) {
                ViewGroup.LayoutParams layoutParams = playerRootView.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = h;
                playerRootView.setLayoutParams(layoutParams);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            if (adView != null) {
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = h;
                adView.setLayoutParams(layoutParams);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public PlayerDimension getPlayerDimension() {
        if (manager != null)
            return manager.getPlayerDimension();
        return null;
    }

    @Override
    public View getPlayerView() {
        return playerRootView;
    }

    @Override
    public void setPlayerDimension(PlayerDimension modeInfo) {
        if (manager != null)
            manager.setPlayerDimension(modeInfo);
        // Re-applies the size using the manager's current full-screen flag, so a changed dimension
        // takes effect at once.
        applyPlayerSize(manager.isFullScreen());
    }

    public PlayerType getPlayerType() {
        return PlayerType.AD;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    /**
     * Replaces the controller and broadcasts the new volume to all listeners. The normal-ad load
     * path calls it with the controller built from the map to announce the ad's volume.
     */
    @Override
    public void setVolume(IVolume iVolume) {
        volumeController = iVolume;
        CallbackUtils.notifyVolumeChanged(listeners, iVolume);
    }

    @Override
    public IVolume getVolume() {
        // When no controller is set, a fresh default Volume is built on every call and is not
        // stored.
        return volumeController == null ? new Volume.Builder().build() : volumeController;
    }

    /**
     * Adding the same listener twice has no effect, so each listener receives each event only
     * once.
     */
    @Override
    public void registerPlayerCallback(PlayerCallback listener) {
        Preconditions.checkNotNull(listener);
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * The manager's full-screen flag is written first, because applyPlayerSize reads the target
     * sizes from the manager.
     */
    @Override
    public void changeToFullScreen(boolean isFullScreen) {
        if (L.DEBUG)
            L.logD("#ADPlayer-------changeToFullScreen---->>>>>" + isFullScreen);
        manager.setFullScreen(isFullScreen);
        applyPlayerSize(isFullScreen);
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setDecode(IDecode iWrapper) {

    }

    @Override
    public IDecode getDecode() {
        return null;
    }

    @Override
    public List<IDecode> getDecodeList() {
        return null;
    }

    @Override
    public void setDefinition(IDefinition iDefinition) {

    }

    @Override
    public IDefinition getDefinition() {
        return null;
    }

    @Override
    public List<IDefinition> getDefinitionList() {
        return null;
    }

    @Override
    public IAspectRatio getAspectRatio() {
        return null;
    }

    @Override
    public void setAspectRatio(IAspectRatio iAspect) {

    }

    @Override
    public List<IAspectRatio> getAspectRatioList() {
        return null;
    }

    /**
     * Reads every setting from the model's extra map, falling back to a default for any key that
     * is missing or has the wrong type. Only the position type key and, for point ads, the media
     * id are required. The position type then chooses between the point-ad path, which keeps its
     * factory and reports the content progress, and the normal-ad path.
     */
    private void playAd(MediaModel adModel) {
        if (L.DEBUG)
            L.logD(this + "----ADPlayer--play-----1---->>>>>>>>>" + adModel);
        // Both gates must hold: the player must be enabled and not stopped. Otherwise the call is
        // only logged and no error is sent to listeners.
        if (isEnabled() && !isStopped()) {
            if (adModel != null && adModel.getExtra() != null) {
                this.adModel = adModel;
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer--play-----2---->>>>>>>>>" + adModel);
                setStopped(false);
                Object extra = adModel.getExtra();
                // Any extra that is not a Map is reported with code 90002. A null model or a null
                // extra is reported with code 90000 further down.
                if (extra instanceof Map) {
                    Map map = (Map) extra;
                    // Only null is rejected here. Any other value is accepted and later compared
                    // with the point position type by equals, so an unknown value takes the
                    // normal-ad branch.
                    Object adPositionType = map.get("AD_POSITION_TYPE_KEY");
                    if (adPositionType == null) {
                        if (L.DEBUG) {
                            L.logD(this + "----ADPlayer-----不支持的广告类型，无法播放-" + "-参数类型错误-->>>>>>>>>");
                        }
                        notifyError(90000, "参数错误");
                        return;
                    }
                    String mediaId = null;
                    Object mId = map.get("AD_MEDIA_ID");
                    try {
                        if (mId instanceof String) {
                            mediaId = (String) mId;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Accepts only a boxed Integer. A missing value, a value of another type, 0 or
                    // a negative number all become 1; for example, -3 gives an adCount of 1.
                    int adCount = 0;
                    Object cCount = map.get("AD_COUNT");
                    try {
                        if (cCount instanceof Integer) {
                            adCount = (int) cCount;
                        }
                    } catch (Throwable throwable) {
                        adCount = 0;
                        throwable.printStackTrace();
                    }
                    if (adCount <= 0) {
                        adCount = 1;
                    }

                    boolean mute = false;
                    Object mt = map.get("AD_MUTE");
                    try {
                        if (mt instanceof Boolean) {
                            mute = (boolean) mt;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Expects the volume as a String, such as "0.5", which gives 0.5. A parsed
                    // value outside 0..1, such as "1.5", is clamped back to 1. Text that cannot be
                    // parsed throws, and the catch leaves the previous value in the field.
                    Object lv = map.get("AD_LEFT_VOLUME");
                    try {
                        if (lv instanceof String) {
                            leftVolume = Float.parseFloat((String) lv);
                        }
                        if (leftVolume < 0 || leftVolume > 1) {
                            leftVolume = 1;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Uses the same parsing and clamping rules as the left channel.
                    Object rv = map.get("AD_RIGHT_VOLUME");
                    try {
                        if (rv instanceof String) {
                            rightVolume = Float.parseFloat((String) rv);
                        }
                        if (rightVolume < 0 || rightVolume > 1) {
                            rightVolume = 1;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Replaces any controller the manager supplied, so the ad always plays with
                    // the volume read from the map.
                    volumeController = new Volume.Builder().setLeftVolume(leftVolume).setRightVolume(rightVolume).build();

                    String appPackageName = "";
                    Object appPn = map.get("ES_APP_PACKAGE_NAME");
                    try {
                        if (appPn instanceof String) {
                            appPackageName = (String) appPn;
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    // Defaults to true, so the ad is shown unless the map holds Boolean.FALSE
                    // under this key.
                    boolean display = true;
                    Object disPlayView = map.get("AD_DISPLAY");
                    try {
                        if (disPlayView instanceof Boolean) {
                            display = (boolean) disPlayView;
                        }
                    } catch (Throwable throwable) {
                        display = true;
                        throwable.printStackTrace();
                    }

                    if (L.DEBUG)
                        L.logD(this + "----ADPlayer----广告参数--->>>>>>>>> adId:" + adModel.getId() + " adPositionType:" + adPositionType + " mediaId:" + mediaId + " adCount:" + adCount + " leftVolume:" + leftVolume + " rightVolume:" + rightVolume);

                    // This is the start point for the load-time measurement that recordEndTime
                    // logs.
                    startTime = System.currentTimeMillis();
                    if (L.DEBUG)
                        L.logD(this + "----ADPlayer----TIME_COST--START--->>>>>>>>>" + startTime);

                    // A fresh countdown view for every play, so the duration and position getters
                    // report only the current ad.
                    countDownView = new CountDownView(context);
                    // Point ads need a media id and are played into the root view by the factory
                    // itself. The normal branch below starts playback on the loaded ad in onLoadAd
                    // instead.
                    if (adPositionType.equals(AdPositionType.AD_POSITION_TYPE_POINT)) {

                        if (L.DEBUG)
                            L.logD("----ADPlayer-----打点广告------>>>>>>>>>" + "adId:" + adModel.getId() + "----->>mediaId:" + mediaId);
                        // For point ads, a missing or empty media id ends the call with code 90000
                        // before any factory is created.
                        if (TextUtils.isEmpty(mediaId)) {
                            if (L.DEBUG) {
                                L.logD(this + "----ADPlayer-----打点广告参数错误，无法播放------->>>>>>>>>");
                            }
                            notifyError(90000, "参数错误");
                            return;
                        }

                        // Releases the previous point ad before its factory reference is
                        // overwritten.
                        if (adFactory != null) {
                            adFactory.releasePoint();
                        }
                        adFactory = SceneAdSDK.getAdManager().createAdFactory(context);

                        AdSlot adSlot = new AdSlot.Builder()
                                .setDisplayCountDown(true)
                                .setDisplay(display)
                                .setCountDownView(countDownView)
                                .setCodeId(adModel.getId())
                                .setExtPackageName(appPackageName)
                                .setMediaId(mediaId)
                                .setLoadingView(new LoadingView(context))
                                .setAutoRequestFocus(false)
                                .setMute(mute)
                                .setAdCount(adCount)
                                .build();
                        // The TVPlayCallback reads playTime each time the SDK asks, so setProgress
                        // calls made after loading still reach the SDK.
                        adFactory.loadPoint(playerRootView, adSlot, new TVPlayCallback() {
                            @Override
                            public int getPlayTime() {
                                return playTime;
                            }
                        }, new AbsAdListener() {
                            @Override
                            public void onComplete(View view) {
                                if (L.DEBUG)
                                    L.logD("----ADPlayer--打点广告---onComplete------>>>>>>>>>");
                                // Completion after a stop or a disable is dropped, so listeners do
                                // not see COMPLETED after STOP.
                                if (isEnabled() && !isStopped()) {
                                    PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PLAYBACK_COMPLETED;
                                    notifyAllListeners(event);
                                    setAdPlaying(false);
                                } else {
                                    if (L.DEBUG)
                                        L.logD("----ADPlayer----打点广告---不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onLoadAd(INormAd adWrapper) {
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer-----onLoadAd------>>>>>>iaiAd:" + adWrapper);

                                // In this point path the handle is stored without the enabled or
                                // stopped check that the normal path uses. playerClickable stays
                                // false when the SDK delivers a null ad.
                                iaiAd = adWrapper;
                                boolean playerClickable = false;
                                if (adWrapper != null) {
                                    adView = adWrapper.getAdView();
                                    if (adView != null) {
                                        adView.setFocusable(false);
                                    }
                                    playerClickable = adWrapper.hasClick();
                                }

                                PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                event.status = PlayerStatus.PLAYER_STATE_PLAYER_CLICKABLE;
                                event.putData("playerClickable", playerClickable);
                                notifyAllListeners(event);
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                // The playing flag is cleared before the gate check, so even an
                                // error that gets filtered out leaves isPlaying false.
                                recordEndTime();
                                if (L.DEBUG)
                                    L.logD(this + "--loadTeaserAd--ADPlayer-----onError------>>>>>>>>>" + code + "--" + errorMessage);
                                setAdPlaying(false);
                                if (isEnabled() && !isStopped()) {
                                    notifyError(code, errorMessage);
                                } else {
                                    if (L.DEBUG)
                                        L.logD("----ADPlayer-------不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onStart(View view) {
                                Log.d("ADPlayer", "----ADPlayer---打点广告--onStart------>>>>>>>>>");
                                recordEndTime();
                                // PREPARING, PREPARED and PLAYING are sent back to back, giving
                                // listeners the same sequence a media player would produce, all at
                                // the moment the ad starts. The playing flag is set only after
                                // they are sent.
                                if (isEnabled() && !isStopped()) {
                                    notifyPlayerViewChanged();
                                    PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PREPARING;
                                    notifyAllListeners(event);
                                    event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PREPARED;
                                    notifyAllListeners(event);
                                    event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PLAYING;
                                    notifyAllListeners(event);

                                    setAdPlaying(true);
                                } else {
                                    if (L.DEBUG)
                                        L.logD("----ADPlayer----打点广告---不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onAdClicked(View view) {

                            }

                            // Skip events are sent without the enabled or stopped check, so they
                            // can arrive after a stop.
                            @Override
                            public void onSkip() {
                                super.onSkip();
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer--打点广告---onSkip------>>>>>>>>>");
                                PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                event.status = PlayerStatus.PLAYER_STATE_AD_SKIP;
                                notifyAllListeners(event);
                            }
                        });
                    } else {
                        // The normal-ad path. It is taken for every position type other than the
                        // point type, including unknown values.
                        if (L.DEBUG)
                            L.logD(this + "----ADPlayer----普通广告--->>>>>>>>>" + adModel.getId());
                        AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                                .setDisplay(display)
                                .setDisplayCountDown(true)
                                .setCountDownView(countDownView)
                                .setCodeId(adModel.getId())
                                .setExtPackageName(appPackageName)
                                .setLoadingView(new LoadingView(context))
                                .setAutoRequestFocus(false)
                                .setAdCount(adCount);
                        // Here the media id is optional and is set only when it is not empty.
                        if (!TextUtils.isEmpty(mediaId)) {
                            adSlotBuilder.setMediaId(mediaId);
                        }
                        adSlotBuilder.setMute(mute);
                        AdSlot adSlot = adSlotBuilder.build();

                        // This factory is not kept in adFactory, so releaseAdFactory and stop
                        // never call releasePoint on it. The loaded ad is released only through
                        // the iaiAd handle.
                        SceneAdSDK.getAdManager().createAdFactory(context).loadAd(adSlot, new AbsAdListener() {
                            @Override
                            public void onComplete(View view) {
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer-----onComplete------>>>>>>>>>");
                                if (isEnabled() && !isStopped()) {
                                    PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PLAYBACK_COMPLETED;
                                    notifyAllListeners(event);
                                    setAdPlaying(false);
                                } else {
                                    if (L.DEBUG)
                                        L.logD(this + "----ADPlayer-------不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onLoadAd(INormAd adWrapper) {
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer-----onLoadAd------>>>>>>>>>");
                                // Unlike the point path, an ad that loads after a stop or a
                                // disable is neither kept nor started.
                                if (isEnabled() && !isStopped()) {
                                    iaiAd = adWrapper;
                                    boolean playerClickable = false;
                                    if (adWrapper != null) {
                                        adView = adWrapper.getAdView();
                                        if (adView != null) {
                                            adView.setFocusable(false);
                                        }
                                        // The normal ad is placed into the root view only here,
                                        // after it has loaded, while the point factory received
                                        // the root view up front in loadPoint.
                                        adWrapper.startPlay(playerRootView);
                                        playerClickable = adWrapper.hasClick();
                                    }

                                    PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PLAYER_CLICKABLE;
                                    event.putData("playerClickable", playerClickable);
                                    notifyAllListeners(event);
                                    // Re-broadcasts the volume built from the map, so listeners
                                    // learn the ad's volume once it has loaded.
                                    setVolume(volumeController);
                                    notifyPlayerViewChanged();
                                } else {
                                    if (L.DEBUG)
                                        L.logD(this + "----ADPlayer-------不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                recordEndTime();
                                if (L.DEBUG)
                                    L.logD(this + "--loadTeaserAd--ADPlayer-----onError------>>>>>>>>>" + code + "--" + errorMessage);
                                if (isEnabled() && !isStopped()) {
                                    setAdPlaying(false);
                                    notifyError(code, errorMessage);
                                } else {
                                    if (L.DEBUG)
                                        L.logD(this + "----ADPlayer-------不可用，拦截---->>>>>>>>>");
                                }
                            }

                            // Reports code -1 with no enabled or stopped check and without
                            // clearing the playing flag.
                            @Override
                            public void onTimeout() {
                                notifyError(-1, "未知错误");
                            }

                            @Override
                            public void onStart(View view) {
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer-----onStart------>>>>>>>>>");
                                recordEndTime();
                                if (isEnabled() && !isStopped()) {
                                    notifyPlayerViewChanged();
                                    PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PREPARING;
                                    notifyAllListeners(event);
                                    event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PREPARED;
                                    notifyAllListeners(event);
                                    event = new PlayerEvent(PlayerType.AD);
                                    event.status = PlayerStatus.PLAYER_STATE_PLAYING;
                                    notifyAllListeners(event);

                                    setAdPlaying(true);
                                } else {
                                    if (L.DEBUG)
                                        L.logD(this + "----ADPlayer-------不可用，拦截---->>>>>>>>>");
                                }
                            }

                            @Override
                            public void onAdClicked(View view) {

                            }

                            // Countdown progress is only logged. Callers that want the values read
                            // them from the countdown view through the getters.
                            @Override
                            public void onUpdate(int countDownTime, int totalTime, int canExitTime) {
                                if (L.DEBUG)
                                    L.logD("------onUpdate---->>>>>>>>>" + "countDownTime:" + countDownTime + "----->>>totalTime:" + totalTime + "----->>>canExitTime:" + canExitTime);
                            }

                            @Override
                            public void onSkip() {
                                if (L.DEBUG)
                                    L.logD(this + "----ADPlayer-----onSkip------>>>>>>>>>");
                                PlayerEvent event = new PlayerEvent(PlayerType.AD);
                                event.status = PlayerStatus.PLAYER_STATE_AD_SKIP;
                                notifyAllListeners(event);
                            }
                        });
                    }
                } else {
                    // Reached when the extra is present but is not a Map.
                    if (L.DEBUG) {
                        L.logD(this + "----ADPlayer-----不支持的广告类型，无法播放" + "---extra is not Map-->>>>>>>>>");
                    }
                    notifyError(90002, "不支持的操作");
                }
            } else {
                // Reached for a null model or a model without an extra. The last stored adModel is
                // not changed in that case.
                if (L.DEBUG)
                    L.logD(this + "----ADPlayer--play----播放地址为空，播放报错---->>>>>>>>>" + adModel);
                notifyError(90000, "参数错误");
            }
        } else {
            // A disabled or stopped player ignores the request, and listeners get neither an error
            // nor an event.
            if (L.DEBUG)
                L.logD(this + "----ADPlayer--play-----1.1.---->>>>>>>>>" + adModel);
        }
    }

    /**
     * Copies the manager's full or default dimension onto the root and, if one exists, the ad
     * view. For example, with isFullScreen true and a full size of 1920×1080, both views get
     * 1920×1080. Missing layout params or a null dimension throw, and the catch leaves the sizes
     * as they were.
     */
    private void applyPlayerSize(boolean isFullScreen) {

        if (L.DEBUG)
            L.logD(this + "#--------getPlayerViewSize--->>>>>" + manager.getPlayerDimension());

        if (playerRootView == null)
            return;

        try {
            ViewGroup.LayoutParams layoutParams = playerRootView.getLayoutParams();
            if (isFullScreen) {
                layoutParams.width = manager.getPlayerDimension().getFullWidth();
                layoutParams.height = manager.getPlayerDimension().getFullHeight();
                playerRootView.setLayoutParams(layoutParams);

                if (adView != null) {
                    ViewGroup.LayoutParams alayoutParams = adView.getLayoutParams();
                    alayoutParams.width = manager.getPlayerDimension().getFullWidth();
                    alayoutParams.height = manager.getPlayerDimension().getFullHeight();
                    adView.setLayoutParams(alayoutParams);
                }

                if (L.DEBUG)
                    L.logD(this + "#----changeToFullScreen--------fullScreen---->>>>>" + manager.getPlayerDimension());

            } else {
                layoutParams.width = manager.getPlayerDimension().getDefaultWidth();
                layoutParams.height = manager.getPlayerDimension().getDefaultHeight();
                playerRootView.setLayoutParams(layoutParams);
                if (adView != null) {
                    ViewGroup.LayoutParams alayoutParams = adView.getLayoutParams();
                    alayoutParams.width = manager.getPlayerDimension().getDefaultWidth();
                    alayoutParams.height = manager.getPlayerDimension().getDefaultHeight();
                    adView.setLayoutParams(alayoutParams);
                }
                if (L.DEBUG)
                    L.logD(this + "#--------changeToFullScreen----small---->>>>>" + manager.getPlayerDimension());
            }

            // Layout is requested on both views so the new sizes apply on the next layout pass,
            // not only when something else triggers one.
            if (adView != null) {
                adView.requestLayout();
                adView.invalidate();
            }
            playerRootView.requestLayout();
            playerRootView.invalidate();

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Every error is tagged with the AD player type. The errors are not filtered here, so callers
     * apply their own enabled or stopped checks first.
     */
    private void notifyError(int errorCode, String errorMsg) {
        PlayerError error = new PlayerError(PlayerType.AD, errorMsg, errorCode);
        CallbackUtils.notifyPlayerError(listeners, error);
    }

    /**
     * Tells listeners to refresh whatever shows getPlayerView. It is sent on resume, on ad start
     * and when a normal ad loads.
     */
    private void notifyPlayerViewChanged() {
        PlayerEvent event = new PlayerEvent(PlayerType.AD);
        event.status = PlayerStatus.PLAYER_STATE_PLAYER_VIEW_CHANGED;
        notifyAllListeners(event);
    }

    /**
     * Forces the AD type onto every event and attaches the current ad model under the "url" key.
     * That model is null if no valid play has happened yet.
     */
    private void notifyAllListeners(PlayerEvent event) {
        //覆盖事件类型
        event.playerType = PlayerType.AD;
        event.putData("url", adModel);
        if (L.DEBUG)
            L.logD(this + "#--------notifyAllListeners--->>>>>" + event + "---->>>" + listeners.size());
        //播放信息回调接口
        CallbackUtils.notifyPlayerEvent(listeners, event);
    }

    /**
     * Forwards the click to the loaded ad. Before onLoadAd, or after stop or release, it does
     * nothing.
     */
    public void clickAdView() {
        try {
            if (iaiAd != null) {
                if (L.DEBUG)
                    L.logD("#----------clickADView------>>>>>");
                iaiAd.clickView();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns 0 before the first play. Otherwise it reports whatever the current countdown view
     * gives for this value.
     */
    public long getCanExitTime() {
        if (countDownView == null) {
            return 0;
        }
        long canExitTime = countDownView.getCanExitTime();
        if (L.DEBUG)
            L.logD("----ADPlayer-----getADCanExitTime------>>>>>>>>>" + canExitTime);
        return canExitTime;
    }

    /**
     * 释放adFactory
     */
    public void releaseAdFactory() {
        // The progress is reset first and outside the null check, so playTime goes back to 0 even
        // when no point factory exists.
        try {
            resetProgress();
            if (adFactory != null) {
                adFactory.releasePoint();
                adFactory = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Removes the ad view and anything else the SDK added to the root, while the root itself stays
     * attached for the next play.
     */
    private void clearPlayerView() {
        try {
            if (playerRootView != null) {
                playerRootView.removeAllViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the IJK type, but notifyAllListeners replaces that type with AD before the
     * event is sent.
     */
    private void notifyInitSuccess() {
        PlayerEvent initEvent = new PlayerEvent(PlayerType.IJK);
        initEvent.status = PlayerStatus.PLAYER_STATE_INITIALIZE_SUCCESS;
        notifyAllListeners(initEvent);
    }

    private void notifyInitError() {
        PlayerEvent initEvent = new PlayerEvent(PlayerType.IJK);
        initEvent.status = PlayerStatus.PLAYER_STATE_INITIALIZE_ERROR;
        notifyAllListeners(initEvent);
    }

    /**
     * Stores the content position that the point ad's TVPlayCallback passes to the SDK. This call
     * is logged in every build, not only in debug builds.
     */
    public void setProgress(int progress) {
        Log.d("ADPlayer", "----ADPlayer-----setPointADPlayerProgress------>>>>>>>>>" + progress);
        this.playTime = progress;
    }

    /**
     * Called from releaseAdFactory, so every stop that holds an ad, and every release, sets the
     * reported position back to 0.
     */
    public void resetProgress() {
        Log.d("ADPlayer", "----ADPlayer-----resetPointADPlayerProgress------>>>>>>>>>");
        this.playTime = 0;
    }

    /**
     * The only way to clear the flag after stop, because playAd refuses to run while the player is
     * stopped.
     */
    @Override
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Set on onStart and cleared on completion, error and stop. isPlaying reads it.
     */
    public void setAdPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Initializes the ad SDK through the shared initializer. The success event is sent only when
     * AdConfigFlags.supportAsyncInit is true, while any exception sends the init-error event.
     */
    public void init(Application application, String appId, String codeId, String extPackageName, boolean async, boolean dynamicLoad) {
        try {
            AdSdkInitializer.getInstance().init(application, appId, codeId, extPackageName, async, dynamicLoad);
            if (AdConfigFlags.supportAsyncInit) {
                notifyInitSuccess();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            notifyInitError();
        }
    }


}
