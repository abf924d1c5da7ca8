/*
 * Coordinates two casting services for one host app: AirPlay, reached through ExPlayerManager, and
 * DLNA, reached through DlnaService's native calls. A service must be set up by its init method
 * before use. That method loads the native library, through the optional SoLoaderAdapter or
 * loadLibrariesOnce, starts the service and sets the service's flag. Later calls for IP filtering,
 * renaming and unInit check those flags to skip services that were not started. New sessions reach
 * the shared sessionListener, which marks the player created and passes it to the ScreenListener.
 */
package com.ex.controller;

import android.content.Context;
import android.util.Log;

import com.ex.dlna.DlnaService;
import com.ex.media.ExPlayer;
import com.ex.media.ExPlayerManager;

import util.IpFilterUtils;
import util.NetworkUtils2;

public class ExPlayerController {
    protected Context context;
    /**
     * Device id from the most recent init call; republish passes it back to StartDlnaService so a
     * renamed device keeps the same id.
     */
    private String mac;
    private String deviceName;
    private boolean isInitMiracast;
    /**
     * isInitAirplay and isInitDlna gate calls into their service, so a method called before the
     * matching init skips that service instead of reaching its native code.
     */
    private boolean isInitAirplay;
    private boolean isInitDlna;
    private boolean isInitRtsp;//没有初始化实现
    private ViewReadyListener viewReadyListener;
    private ScreenListener screenListener;
    /**
     * Set only by loadLibrariesOnce; loading through soLoaderAdapter leaves it false.
     */
    private boolean mIsLibLoaded;
    /**
     * Saved by initDlna so republish can restart DLNA with the same abort time.
     */
    private int abortTime;
    private SoLoaderAdapter soLoaderAdapter;

    public ExPlayerController() {
    }

    public Context getContext() {
        return context;
    }

    public void setDeviceName(String deviceName) {
        republish(deviceName);
    }

    /**
     * AirPlay receives the address converted by IpFilterUtils.convertIp, while DLNA gets the raw
     * string.
     */
    public void addAllowedIP(String ip) {
        if (isInitAirplay) {
            ExPlayerManager.setWhiteList(IpFilterUtils.convertIp(ip));
        }

        if (isInitDlna) {
            DlnaService.AddAllowIp(ip);
        }
    }

    public void removeAllowedIP(String ip) {
        if (isInitAirplay) {
            // The manager's result is only logged, and the same is done with DLNA's result below.
            Log.d("ipfilter", "airplay remove ip::" + ExPlayerManager.removeWhiteList(IpFilterUtils.convertIp(ip)));
        }

        if (isInitDlna) {
            int dlna_res = DlnaService.RemoveAllowIp(ip);
            Log.d("ipfilter", "dlna remove ip::" + dlna_res);
        }

    }


    /**
     * on is passed unchanged as the filter mode to each service that has been started.
     */
    public void enableIPFilter(int on) {
        if (isInitAirplay) {
            ExPlayerManager.setWhiteListMode(on);
        }
        if (isInitDlna) {
            DlnaService.EnableIPFilter(on);
        }
        if (1 == on) {
            //关闭白名单
            DlnaService.UpdateVersion();
        }
    }

    /**
     * Stops only services whose flag is set, then clears the flags, so later calls skip the
     * stopped services.
     */
    public void unInit(Context context) {
        if (isInitDlna) DlnaService.StopDlnaService();
        if (isInitAirplay) ExPlayerManager.unInit();
        isInitDlna = false;
        isInitAirplay = false;
    }

    public void exPlayerEnableDebugger(boolean enable) {
        ExPlayerManager.setisDebug(enable);
    }

    public void initMiracast(String name, int value) {
        isInitMiracast = true;
    }


    /**
     * Library loading must come before StartDlnaService, since a native method called before its
     * library is loaded throws UnsatisfiedLinkError. mac is passed to the service and stored, so a
     * later republish sends the same device id.
     */
    public void initDlna(Context context, String mac, String deviceName, int abortTime) {
        if (soLoaderAdapter != null) {
            soLoaderAdapter.loadLibrary("exdlna");
        } else {
            //如果不传递库加载器，使用内部加载库
            loadLibrariesOnce();
        }
        this.context = context;
        this.mac = mac;
        this.abortTime = abortTime;
        DlnaService.StartDlnaService(deviceName, NetworkUtils2.getLocalIp(context), mac, abortTime);
        isInitDlna = true;
        // Installs the shared listener only when none is set, whereas initAirplay always sets it,
        // so calling initDlna after initAirplay keeps the listener that AirPlay installed.
        if (ExPlayerManager.getOnSessionListener() == null)
            ExPlayerManager.setSessionListener(sessionListener);
    }


    public void loadLibrariesOnce() {
        // Synchronizes on this so concurrent init calls cannot load twice; both libraries load
        // together, so the second init finds mIsLibLoaded set and does nothing.
        synchronized (this) {
            if (!mIsLibLoaded) {
                System.loadLibrary("airplay");
                System.loadLibrary("exdlna");
                mIsLibLoaded = true;
            }
        }
    }

    /**
     * Loads the library and builds an InitParameter from the arguments plus fixed flag, republish,
     * log and URL settings, leaving white_list_mode at its default 0. After init it sets the
     * session listener, replacing any earlier one.
     */
    public void initAirplay(Context context, String mac, String deviceName, int use_oboe, int frameRate, int resolution_type, String password) {
        if (soLoaderAdapter != null) {
            soLoaderAdapter.loadLibrary("airplay");
        } else {
            //如果不传递库加载器，使用内部加载库
            loadLibrariesOnce();
        }
        this.context = context;
        this.mac = mac;
        this.deviceName = deviceName;
        ExPlayer.InitParameter init_params = new ExPlayer.InitParameter();
        init_params.friendly_name = deviceName;
        init_params.device_id = mac;
        init_params.framerate = frameRate;
        init_params.resolution_type = resolution_type;
        init_params.password = password;
        init_params.airplay_flags = 0x02;
        init_params.republish_mode = 3;
        init_params.log_level = 4; //日志level
        init_params.no_url_type = 5;
        init_params.use_oboe = use_oboe;
        ExPlayerManager.init(init_params);
        ExPlayerManager.setSessionListener(sessionListener);
        isInitAirplay = true;
    }

    public void setSoLoaderAdapter(SoLoaderAdapter soLoaderAdapter) {
        this.soLoaderAdapter = soLoaderAdapter;
    }

    public void setScreenListener(ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    /**
     * 设置设备密码
     */
    public void setPassword(String pwd) {
        ExPlayerManager.setPassword(pwd);
    }

    /**
     * 重新发布修改设备名
     */
    public void republish(String name) {
        // AirPlay is renamed in place, while DLNA is renamed by a full stop and restart using the
        // mac, abortTime and context saved by initDlna.
        deviceName = name;
        if (isInitAirplay) ExPlayerManager.setDeviceName(name);
        if (isInitDlna) {
            DlnaService.StopDlnaService();
            DlnaService.StartDlnaService(name, NetworkUtils2.getLocalIp(context), mac, abortTime);
        }
    }

    public void setViewReadyListener(ViewReadyListener listener) {
        this.viewReadyListener = listener;
    }

    /**
     * Requires setViewReadyListener first, since the listener is called without a null check.
     */
    public void onViewReady() {
        viewReadyListener.onViewReady();
    }

    /**
     * Created with the controller and reads screenListener only when a session arrives, so
     * setScreenListener may be called after init. Without a screen listener the player is never
     * marked created.
     */
    private ExPlayer.SessionListener sessionListener = new PlayerSessionHandler() {

        public void handlePlayer(ExPlayer player) {
            onSessionCreated(player);
        }

        public final void onSessionCreated(ExPlayer player) {
            if (screenListener != null) {
                player.setCreated(true);
                screenListener.onScreenPlayId(player);
            }
        }


    };

    public void kickOut(Integer playId) {
        // playId is unboxed, so a null Integer throws NullPointerException.
        ExPlayerManager.stopExPlayer(playId.intValue());
    }


    /**
     * Adds handlePlayer to the empty SessionListener type; sessionListener above implements it.
     */
    public interface PlayerSessionHandler extends ExPlayer.SessionListener {
        void handlePlayer(ExPlayer player);
    }


    /**
     * When set, each init call loads only its own library, exdlna or airplay, through this adapter
     * instead of loadLibrariesOnce.
     */
    public interface SoLoaderAdapter {
        public void loadLibrary(String name);
    }


    public interface ScreenListener {
        void onScreenPlayId(ExPlayer player);
    }


    public interface ViewReadyListener {
        public void onViewReady();
    }


}
