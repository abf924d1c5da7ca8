/*
 * Coordinates the media side of one projection session: it reserves VTP ports or binds a pair of
 * TCP sockets, builds the video receive queue, and for device type SEVEN also builds an audio
 * queue. A VTP or TCP receiver fills each queue, and a video decoder chosen by SDK level plus an
 * audio decoder drain them. The expected order is allocatePorts or bindSockets, then start2 (or
 * startVtp once a video queue exists), then setSurface and play, and finally pause, stop or
 * release. mDecoderLock is shared with the background threads that initialise and prepare the
 * video decoder. A timer polls the video receiver once a second and reports changes in network
 * quality.
 */
package com.huawei.hisight.hisight.media;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.Surface;

import com.huawei.castpluskit.IAvSyncCallback;
import com.huawei.castpluskit.ProjectionDevice;
import com.huawei.hisight.hisight.CallbackManager;
import com.huawei.hisight.hisight.signaling.param.ParamInfo;
import com.huawei.hisight.hisight.media.decoder.audio.AudioDecoder;
import com.huawei.hisight.hisight.media.decoder.avsync.AvSyncCallbackManager;
import com.huawei.hisight.hisight.media.decoder.avsync.AvSyncData;
import com.huawei.hisight.hisight.media.decoder.avsync.AvSyncVideoRender;
import com.huawei.hisight.hisight.media.decoder.avsync.RenderCallback;
import com.huawei.hisight.hisight.media.decoder.avsync.VideoDecoderBase;
import com.huawei.hisight.hisight.media.decoder.avsync.VideoFastDecoder;
import com.huawei.hisight.hisight.media.decoder.avsync.VideoFastDecoderForLollipop;
import com.huawei.hisight.hisight.media.ping.MediaJsonTools;
import com.huawei.hisight.hisight.media.ping.PingResultListener;
import com.huawei.hisight.hisight.media.ping.PingTool;
import com.huawei.hisight.hisight.media.queue.FrameChannel;
import com.huawei.hisight.hisight.media.queue.RecvQueue;
import com.huawei.hisight.hisight.media.receiver.FtSocket;
import com.huawei.hisight.hisight.media.receiver.MediaReceiver;
import com.huawei.hisight.hisight.media.receiver.TcpMediaReceiver;
import com.huawei.hisight.hisight.media.receiver.VtpMediaReceiver;
import com.huawei.hisight.util.HiSightLog;
import com.huawei.hisight.util.NetworkUtils2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the media receivers, queues and decoders of a projection session.
 */
public class MediaManager {
    /**
     * Computed once when the class loads. BRAND and MANUFACTURER are lowercased with
     * Locale.ENGLISH so the match does not depend on the device locale. BRAND must contain either
     * listed string, and MANUFACTURER must contain the first one.
     */
    public static final boolean IS_HUAWEI_DEVICE =
            (android.os.Build.BRAND.toLowerCase(Locale.ENGLISH).contains("huawei")
                    || android.os.Build.BRAND.toLowerCase(Locale.ENGLISH).contains("honor"))
                    && android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("huawei");

    /**
     * The remote device type that gets the VTP audio receiver, the audio queue, the cross-linked
     * queues, the audio decoder in play and the splice capability flags.
     */
    private static final int SEVEN = 7;

    /**
     * Shift count that allocatePorts uses to place the video port in the upper 16 bits of its
     * packed result.
     */
    private static final int PORT = 16;

    /**
     * Value written for both max_inputbuffer_size keys in getMediaCapability.
     */
    private static final int SUPPORT = 1;

    /**
     * Keeps only the low 16 bits of each port before packing, so each port fills exactly one half
     * of the int.
     */
    private static final int MASK = 0xFFFF;

    /**
     * Number of port pairs bindSockets tries before it returns -1.
     */
    private static final int BIND_ATTEMPTS = 10;

    /**
     * The three NETWORK_CHECK values become the networkType argument of configureTimestampMode.
     * onRtspAction picks FAIL when neither type 10001 nor a normal local network applies. It picks
     * NORMAL for type 10001. SPLICE is used when the local network was found connected.
     */
    private static final int NETWORK_CHECK_FAIL = 0;

    private static final int NETWORK_CHECK_NORMAL = 1;

    private static final int NETWORK_CHECK_SPLICE = 2;

    /**
     * Guards mVideoDecoder, the decoder stop calls, mSurface and socket closing. The threads
     * started by startVideoCodec and setSurface take this lock too, so release cannot clear the
     * decoder while they are inside init or prepare.
     */
    private final Object mDecoderLock = new Object();

    /**
     * Passed unchanged to whichever video decoder class startVideoCodec builds.
     */
    private final int mChannelId;

    /**
     * May be null, because the constructor only logs. start2 and startVtp refuse to start in that
     * case. It is handed to the receivers, the video decoder and the status reporter.
     */
    private final MediaCallback mMediaListener;

    /**
     * Per-frame timing store. setFrameTimes writes to it and getFrameTimes reads from it, and the
     * same instance is given to every video decoder.
     */
    private final AvSyncData mFrameTimeline;

    private final CallbackManager mCallbackManager;

    /**
     * Built from the listener. reportStatus and isStatusSupported delegate to it.
     */
    private final MediaJsonTools mMediaStatusReporter;

    /**
     * Video receiver, either VTP or TCP depending on which start path ran. It is null before a
     * start and after stopVtp or stop. It also supplies the network quality and the last packet
     * time.
     */
    private MediaReceiver mHiSightReceiver = null;

    /**
     * Audio receiver. It is created only for device type SEVEN and only while it is null.
     */
    private MediaReceiver mAudioHiSightReceiver = null;

    /**
     * Set by start2 and startVtp from ParamInfo even when their later checks fail. setSurface
     * needs it, startVideoCodec needs it when not in low latency mode, and the session start
     * methods read the slice splice flag from it.
     */
    private MediaFormats mMediaFormats = null;

    /**
     * Holds one of three decoder classes behind the RenderCallback type. It is only read or
     * replaced while mDecoderLock is held.
     */
    private RenderCallback mVideoDecoder = null;

    private AudioDecoder mAudioDecoder = null;

    /**
     * Video frame queue. The video receiver fills it and the video decoder drains it. stop drops
     * it, so the next start builds a fresh one.
     */
    private FrameChannel mHiSightRecvQueue = null;

    /**
     * Audio frame queue. It exists only for device type SEVEN and is linked to the video queue
     * with setCallback in both directions.
     */
    private FrameChannel mAudioHiSightRecvQueue = null;

    /**
     * Starts at 4 until allocatePorts or start2 overwrites it. It is passed to the video receiver
     * and to the decoder's prepare.
     */
    private int mRemoteDeviceType = 4;

    /**
     * Created in the constructor, so setLatencyMode can set its audio offset without a null check.
     * It is handed to the video decoder for device type SEVEN and given the audio decoder in play.
     */
    private AvSyncVideoRender mDecoderQueue = null;

    /**
     * Set to null by release, which is why addAvSyncCallback and removeAvSyncCallback check it
     * before use.
     */
    private AvSyncCallbackManager mAvSyncCallbackManager;

    /**
     * Bound by bindSockets and handed to the TCP video receiver. closeSockets closes it.
     */
    private Socket mVideoSocket = null;

    /**
     * Bound by bindSockets to the video port plus one and handed to the TCP audio receiver.
     */
    private Socket mAudioSocket = null;

    /**
     * The last surface accepted by setSurface, used to detect duplicate calls. pause and stop
     * clear it, so the same surface can be set again afterwards.
     */
    private Surface mSurface = null;

    private final Context mContext;

    /**
     * When non-null, pause pauses its ping and release releases it.
     */
    private PingTool mNetworkMonitor = null;

    /**
     * Ping result listener whose callbacks only log and change no state.
     */
    private final NetworkStateListener mNetworkStateListener = new NetworkStateListener();

    /**
     * Written by checkLocalNetwork during play for device type SEVEN and read by onRtspAction to
     * choose the latency mode.
     */
    private boolean mLocalNetworkNormal = false;

    /**
     * The quality polling timer. startQualityDetection replaces it, and stop cancels it and sets
     * it to null.
     */
    private Timer mDetectTimer = null;

    /**
     * Starts at -1, so the first poll reports any quality other than -1.
     */
    private int mLastNetworkQuality = -1;

    /**
     * MediaManager constructor function
     *
     * @param context        Application's Context
     * @param channelId      channel id handed to the video decoder
     * @param listener       media listener
     * @param callbackManager CallbackManager
     */
    public MediaManager(Context context, int channelId, MediaCallback listener,
            CallbackManager callbackManager) {
        mChannelId = channelId;
        // A null listener or callback manager is only logged. Construction continues, and the null
        // checks happen later in start2 and startVtp.
        if (listener == null) {
            HiSightLog.e("HiSight-M-MediaManager", "ERROR : MediaListener is null");
        }
        if (callbackManager == null) {
            HiSightLog.e("HiSight-M-MediaManager", "ERROR : CallbackManager is null");
        }
        mMediaListener = listener;
        mCallbackManager = callbackManager;
        mFrameTimeline = new AvSyncData();
        mAvSyncCallbackManager = new AvSyncCallbackManager();
        mContext = context;
        mDecoderQueue = new AvSyncVideoRender(context);
        mMediaStatusReporter = new MediaJsonTools(listener);
    }

    /**
     * Applies one latency choice everywhere. The renderer's audio offset becomes 50000 in low
     * latency mode and 0 otherwise. The video queue gets 150000 and the audio queue gets 100000,
     * each with networkType. Queues that do not exist yet are skipped, so a call before start2
     * changes only the offset.
     */
    private void setLatencyMode(boolean lowLatency, int networkType) {
        mDecoderQueue.setAudioOffsetUs(lowLatency ? 50000L : 0L);
        if (mHiSightRecvQueue != null) {
            mHiSightRecvQueue.configureTimestampMode(lowLatency, 150000L, networkType);
        }
        if (mAudioHiSightRecvQueue != null) {
            mAudioHiSightRecvQueue.configureTimestampMode(lowLatency, 100000L, networkType);
        }
    }

    /**
     * Returns true without doing anything unless the device type is SEVEN and no audio receiver
     * exists yet, so the caller's combined result is unaffected in that case. Audio parameter 2 on
     * a VTP session selects the VTP receiver. Any other combination falls back to TCP with the
     * pre-bound mAudioSocket.
     */
    private boolean startAudioReceiver(ProjectionDevice device, int audioSocket,
            ParamInfo paramInfo, Handler rtcpHandler, boolean isVtpSession) {
        boolean result = true;
        int deviceType = device.getDeviceType();
        if (isVtpDeviceType(deviceType) && mAudioHiSightReceiver == null) {
            // audio parameter 2 selects the vtp audio receiver
            boolean needStartIt = paramInfo.getAudioParameter() == 2;
            if (isVtpSession && needStartIt) {
                mAudioHiSightReceiver = new VtpMediaReceiver(
                        mAudioHiSightRecvQueue, mMediaListener, paramInfo.getSessionParam(),
                        device.getSessionKey(), rtcpHandler, false);
                mAudioHiSightReceiver.setDeviceType(deviceType);
                result = mAudioHiSightReceiver.startAudio(device.getLocalIpAddress(),
                        device.getRemoteIpAddress(), audioSocket, true);
            } else { // otherwise use tcp
                mAudioHiSightReceiver = new TcpMediaReceiver(
                        mAudioHiSightRecvQueue, mMediaListener, paramInfo.getSessionParam(),
                        device.getSessionKey(), rtcpHandler, false);
                mAudioHiSightReceiver.setDeviceType(deviceType);
                // The TCP audio receiver gets the port number passed in and the socket object
                // bound by bindSockets.
                result = mAudioHiSightReceiver.startTcp(device.getLocalIpAddress(),
                        device.getRemoteIpAddress(), audioSocket, mAudioSocket);
            }
        }
        return result;
    }

    /**
     * Builds a TCP video receiver on the pre-bound mVideoSocket, then the audio receiver. Because
     * &= does not short-circuit, the audio receiver is started even when the video start failed.
     * The result is true only if both succeed.
     */
    private boolean startTcpSession(ProjectionDevice device, int videoSocket,
            ParamInfo paramInfo, Handler rtcpHandler) {
        mHiSightReceiver = new TcpMediaReceiver(mHiSightRecvQueue, mMediaListener,
                paramInfo.getSessionParam(), device.getSessionKey(), rtcpHandler,
                mMediaFormats.isSliceNumSplice());
        mHiSightReceiver.setDeviceType(mRemoteDeviceType);
        boolean result = mHiSightReceiver.startTcp(device.getLocalIpAddress(),
                device.getRemoteIpAddress(), videoSocket, mVideoSocket);
        result &= startAudioReceiver(device, videoSocket, paramInfo, rtcpHandler, false);
        HiSightLog.d("HiSight-M-MediaManager", "start out, tcp return " + result);
        return result;
    }

    /**
     * True only for SEVEN. This gates the audio receiver, the audio queue and the audio decoder.
     */
    private boolean isVtpDeviceType(int deviceType) {
        return deviceType == SEVEN;
    }

    /**
     * Same shape as startTcpSession, but the VTP receiver is started with only the addresses and
     * port, with no socket object. The audio start again runs even if the video start failed.
     */
    private boolean startVtpSession(ProjectionDevice device, int videoSocket,
            ParamInfo paramInfo, Handler rtcpHandler) {
        HiSightLog.e("HiSight-M-MediaManager", "remote Device support vtp, so we use vtp");
        mHiSightReceiver = new VtpMediaReceiver(mHiSightRecvQueue, mMediaListener,
                paramInfo.getSessionParam(), device.getSessionKey(), rtcpHandler,
                mMediaFormats.isSliceNumSplice());
        mHiSightReceiver.setDeviceType(mRemoteDeviceType);
        boolean result = mHiSightReceiver.start(device.getLocalIpAddress(),
                device.getRemoteIpAddress(), videoSocket);
        result &= startAudioReceiver(device, videoSocket, paramInfo, rtcpHandler, true);
        HiSightLog.d("HiSight-M-MediaManager", "start out, return " + result);
        return result;
    }

    /**
     * Releases both ports, passing the same true (audio) and false (video) flags that
     * allocatePorts uses, then stops the VTP service. It runs when an allocation fails partway and
     * at the end of stopVtp.
     */
    private static void stopAllVtp() {
        HiSightLog.d("HiSight-M-MediaManager", "stopAllVtp");
        VtpMediaReceiver.releasePort(true);
        VtpMediaReceiver.releasePort(false);
        VtpMediaReceiver.stopService();
    }

    /**
     * Each field is set to null only after its close succeeds, so a failed close leaves that
     * socket referenced. stop calls this while holding mDecoderLock.
     */
    private void closeSockets() {
        if (mVideoSocket != null) {
            try {
                mVideoSocket.close();
                mVideoSocket = null;
            } catch (IOException e) {
                HiSightLog.e("HiSight-M-MediaManager",
                        "ERROR : Video socket close fail : " + e.toString());
            }
        }
        if (mAudioSocket != null) {
            try {
                mAudioSocket.close();
                mAudioSocket = null;
            } catch (IOException e) {
                HiSightLog.e("HiSight-M-MediaManager",
                        "ERROR : Audio socket close fail : " + e.toString());
            }
        }
    }

    /**
     * Runs on the timer thread. The receiver is copied to a local so a concurrent stop that sets
     * the field to null cannot change it between the check and the call. With no receiver, quality
     * is 4. Only changes are reported: polls returning 4, 4, 3 notify the listener twice, first
     * with 4 and then with 3.
     */
    private void updateNetworkQuality() {
        int quality = 4;
        MediaReceiver receiver = mHiSightReceiver;
        if (receiver != null) {
            quality = receiver.getNetworkQuality();
        }
        if (quality != mLastNetworkQuality) {
            mMediaListener.onNetworkQualityChanged(quality);
            mLastNetworkQuality = quality;
        }
    }

    /**
     * Cancels any earlier timer so only one poll runs at a time. The new one fires immediately and
     * then every 1000 ms with fixed delay.
     */
    private void startQualityDetection() {
        if (mDetectTimer != null) {
            mDetectTimer.cancel();
        }
        mDetectTimer = new Timer("NetworkQualityDetect");
        mDetectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateNetworkQuality();
            }
        }, 0, 1000);
    }

    /**
     * With a null context it returns early and mLocalNetworkNormal keeps its previous value.
     */
    private void checkLocalNetwork() {
        if (mContext == null) {
            return;
        }
        // A connected network sets mLocalNetworkNormal and switches to low latency. A disconnected
        // network only resets the flag to false.
        if (NetworkUtils2.isNetworkConnected(mContext)) {
            mLocalNetworkNormal = true;
            setLatencyMode(true, NETWORK_CHECK_SPLICE);
        } else {
            mLocalNetworkNormal = false;
        }
    }

    /**
     * allocatePorts
     *
     * Allocates the VTP ports; when audio is requested the two ports are packed into one int.
     */
    public int allocatePorts(ProjectionDevice device, int status) {
        if (device == null) {
            return -1;
        }
        // The VTP service must start before any port is allocated. If it fails, -1 is returned and
        // mRemoteDeviceType is left unchanged.
        if (!VtpMediaReceiver.startService()) {
            return -1;
        }
        int ret = -1;
        mRemoteDeviceType = device.getDeviceType();
        int videoPort = VtpMediaReceiver.allocatePort(device.getLocalIpAddress(), false);
        // A failed video allocation stops the whole VTP service before returning -1.
        if (videoPort < 0) {
            stopAllVtp();
            return ret;
        }
        // Audio is allocated only when status is 2 and the device type is SEVEN. Otherwise the
        // video port is returned on its own, unpacked.
        if ((status == 2) && isVtpDeviceType(mRemoteDeviceType)) {
            int audioPort = VtpMediaReceiver.allocatePort(device.getLocalIpAddress(), true);
            // If audio allocation fails, stopAllVtp releases the video port that was already
            // allocated, and ret stays -1.
            if (audioPort < 0) {
                stopAllVtp();
            } else {
                // Example: video port 5000 and audio port 5002 give (5000 << 16) | 5002 =
                // 327680000 + 5002 = 327685002. A caller recovers the ports with >>> 16 and &
                // 0xFFFF.
                ret = ((videoPort & MASK) << PORT) | (audioPort & MASK);
            }
        } else {
            ret = videoPort;
        }
        return ret;
    }

    /**
     * bindSockets
     *
     * Find 2 available TCP ports
     */
    public int bindSockets(String localIp) {
        // Tries up to BIND_ATTEMPTS port pairs until both binds succeed. The audio socket is
        // always bound to the video port plus one, so a caller can derive the audio port from the
        // returned value. If no pair can be bound (e.g. the local address is gone), it returns -1.
        for (int attempt = 0; attempt < BIND_ATTEMPTS; attempt++) {
            // Each attempt takes a new candidate port and creates new socket objects. A failure
            // closes both sockets so an unbound or half-bound pair is not carried into the next
            // attempt.
            int port = TcpMediaReceiver.nextPort();
            mVideoSocket = new Socket();
            mAudioSocket = new Socket();
            InetSocketAddress videoAddr = new InetSocketAddress(localIp, port);
            InetSocketAddress audioAddr = new InetSocketAddress(localIp, port + 1);
            try {
                mVideoSocket.bind(videoAddr);
                // If the video bind succeeds but the audio bind fails, the catch block closes both
                // sockets and the loop moves on to the next port.
                mAudioSocket.bind(audioAddr);
                // On success both sockets stay bound and open in the fields. The TCP receivers use
                // them, and closeSockets releases them.
                return port;
            } catch (IOException e) {
                HiSightLog.e("HiSight-M-MediaManager", "ERROR : bind fail : " + e.toString());
                try { // close
                    if (mVideoSocket != null) {
                        mVideoSocket.close();
                    }
                    if (mAudioSocket != null) {
                        mAudioSocket.close();
                    }
                } catch (IOException e1) {
                    HiSightLog.e("HiSight-M-MediaManager", "ERROR : close fail : " + e.toString());
                }
            }
        }
        return -1;
    }

    /**
     * onRtspAction
     *
     * @param type  EVENT FORM ON RTSP
     * @param param SOME TEXT
     */
    public void onRtspAction(int type, String param) {
        HiSightLog.d("HiSight-M-MediaManager", "recvActionByRtsp " + type + " param " + param);
        boolean lowLatency = false;
        int networkType = NETWORK_CHECK_NORMAL;
        // Type 10001 always selects low latency with the NORMAL network type. Any other type
        // follows the mLocalNetworkNormal value left by the last checkLocalNetwork: true gives low
        // latency with SPLICE, and false gives normal latency with FAIL. Example: type 5 after
        // play found the network connected yields setLatencyMode(true, SPLICE).
        if (type == 10001) {
            lowLatency = true;
            // 低时延
        } else if (mLocalNetworkNormal) {
            lowLatency = true;
            networkType = NETWORK_CHECK_SPLICE;
            // 低时延
        } else {
            networkType = NETWORK_CHECK_FAIL;
        }
        setLatencyMode(lowLatency, networkType);
    }

    /**
     * setEnabled
     */
    public void setEnabled(boolean enabled) {
        // Affects only the video queue. Before a queue exists the call does nothing.
        if (mHiSightRecvQueue != null) {
            mHiSightRecvQueue.setEnabled(enabled);
        }
    }

    /**
     * setPlaybackTime
     */
    public void setPlaybackTime(long startTimeMs) {
        // Forwarded only to the video receiver. The call is dropped if no session has started.
        if (mHiSightReceiver != null) {
            mHiSightReceiver.setStartTime(startTimeMs);
        }
    }

    /**
     * startVideoCodec
     */
    public void startVideoCodec(boolean lowLatency) {
        HiSightLog.d("HiSight-M-MediaManager", "startVideoMediaCodec in");
        // A missing queue is created at 30 fps in low latency mode, or otherwise at the stream's
        // fps. That second case needs mMediaFormats to be set already.
        if (mHiSightRecvQueue == null) {
            mHiSightRecvQueue = new RecvQueue(false, lowLatency
                    ? 30 : mMediaFormats.getVideoFps(), 0);
        }
        // These fields are copied to final locals because the decoder constructors below take them
        // as arguments.
        final FrameChannel videoQueue = mHiSightRecvQueue;
        final AvSyncData frameTimeline = mFrameTimeline;
        final AvSyncCallbackManager syncCallbackManager = mAvSyncCallbackManager;
        final CallbackManager callbackManager = mCallbackManager;
        synchronized (mDecoderLock) {
            // The decoder class depends on the SDK level: M and later get VideoFastDecoder,
            // Lollipop up to M get the Lollipop variant, and older releases get VideoDecoderBase.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mVideoDecoder = new VideoFastDecoder(videoQueue, frameTimeline, syncCallbackManager,
                        mChannelId, callbackManager);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mVideoDecoder = new VideoFastDecoderForLollipop(videoQueue, frameTimeline,
                        syncCallbackManager, mChannelId, callbackManager);
            } else {
                mVideoDecoder = new VideoDecoderBase(videoQueue, frameTimeline, syncCallbackManager,
                        mChannelId, callbackManager);
            }
            // The background thread has to acquire mDecoderLock, so its init can run only after
            // this method leaves the synchronized block. It initialises whatever decoder is
            // current at that moment, which can be null after release.
            if (lowLatency) { // initialise the decoder on its own thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                        } catch (IllegalArgumentException e) {
                            HiSightLog.e("HiSight-M-MediaManager",
                                    "ERROR : startVideoMediaCodec setThreadPriority Exception : "
                                    + e.toString());
                        } catch (SecurityException e) {
                            HiSightLog.e("HiSight-M-MediaManager",
                                    "ERROR : startVideoMediaCodec setThreadPriority Exception : "
                                    + e.toString());
                        }
                        synchronized (mDecoderLock) {
                            if (mVideoDecoder != null) {
                                mVideoDecoder.init();
                            } else {
                                HiSightLog.e("HiSight-M-MediaManager",
                                        "ERROR : startVideoMediaCodec, but VideoDecoder is null！");
                            }
                        }
                    }
                }, "StartVideoMediaCodec").start();
            } else {
                mVideoDecoder.init();
            }
            // This runs before the background init in low latency mode, because that thread is
            // still waiting for the lock held here.
            mVideoDecoder.setMediaListener(mMediaListener);
        }
    }

    /**
     * pause
     */
    public boolean pause() {
        // Always returns true. Decoders are stopped but kept for reuse. mSurface is cleared so
        // that passing the same surface to setSurface later counts as new.
        boolean ret = true;
        HiSightLog.d("HiSight-M-MediaManager", "pause in");
        synchronized (mDecoderLock) {
            mSurface = null;
            if (mVideoDecoder != null) {
                mVideoDecoder.stop();
            }
            if (mAudioDecoder != null) {
                mAudioDecoder.stop();
            }
        }
        // The ping pause happens outside the lock because it does not touch decoder state.
        if (mNetworkMonitor != null) {
            mNetworkMonitor.pausePing();
        }
        HiSightLog.d("HiSight-M-MediaManager", "pause out, return " + ret);
        return ret;
    }

    /**
     * reportStatus
     *
     * @param status 信息类型
     * @param width  width
     * @param height height
     */
    public boolean reportStatus(int status, int width, int height) {
        // The status reporter decides whether the resolution change is handled and returns that
        // answer.
        return mMediaStatusReporter.changeResolutionWhenPlaying(status, width, height);
    }

    /**
     * setFrameTimes
     */
    public boolean setFrameTimes(int frameId, long[] frameTime) {
        // Always returns true, whatever the store does with the frame id.
        mFrameTimeline.writeAudioData(frameId, frameTime);
        return true;
    }

    /**
     * setSurface
     */
    public boolean setSurface(Surface surface) {
        HiSightLog.d("HiSight-M-MediaManager", "setSurface in " + surface);
        // mMediaFormats comes from start2 or startVtp, so setSurface must follow a start call.
        if (mMediaFormats == null) {
            HiSightLog.e("HiSight-M-MediaManager",
                    "ERROR : setSurface fail, because of MediaFormats is null");
            return false;
        }
        // The queue stop and the receiver play run before the surface is checked, so they happen
        // even when false is returned for an invalid surface.
        if (mHiSightRecvQueue != null) {
            mHiSightRecvQueue.stop();
        }
        if (mHiSightReceiver != null) {
            mHiSightReceiver.play();
        } else {
            HiSightLog.e("HiSight-M-MediaManager", "ERROR : play in, mHiSightReceiver is null");
        }
        synchronized (mDecoderLock) {
            if (surface != null && surface.isValid()) {
                // A valid surface identical to the current one returns true without stopping or
                // restarting the decoder.
                if (surface == mSurface) {
                    HiSightLog.e("HiSight-M-MediaManager", "WARNING : setSurface duplicate");
                    return true;
                }
                mSurface = surface;
                if (mVideoDecoder != null) {
                    mVideoDecoder.stop();
                } else {
                    HiSightLog.e("HiSight-M-MediaManager",
                            "ERROR : setSurface in, but VideoDecoder is null!");
                    // This call is made while mDecoderLock is held. Java monitors are reentrant,
                    // so the nested synchronized block in startVideoCodec does not block. Because
                    // lowLatency is false, init runs inline.
                    startVideoCodec(false);
                }
            } else {
                HiSightLog.e("HiSight-M-MediaManager",
                        "ERROR : setSurface fail, because of invalid surface");
                return false;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                } catch (IllegalArgumentException e) {
                    HiSightLog.e("HiSight-M-MediaManager",
                            "ERROR : setThreadPriority Exception : " + e.toString());
                } catch (SecurityException e) {
                    HiSightLog.e("HiSight-M-MediaManager",
                            "ERROR : setThreadPriority Exception : " + e.toString());
                }
                synchronized (mDecoderLock) {
                    // mVideoDecoder is read under the lock and checked for null, because release()
                    // may clear it before this thread gets the lock.
                    if (mVideoDecoder == null) {
                        HiSightLog.e("HiSight-M-MediaManager",
                                "ERROR : setSurface thread, VideoDecoder is null");
                        return;
                    }
                    // prepare uses the surface passed to setSurface together with the current
                    // formats and device type. start runs only if prepare succeeds. The outcome is
                    // only logged, because setSurface has already returned.
                    boolean ret = mVideoDecoder.prepare(surface, mMediaFormats, mRemoteDeviceType);
                    if (ret) {
                        ret = mVideoDecoder.start();
                    } else { // fail
                        HiSightLog.d("HiSight-M-MediaManager",
                                "setSurface thread, prepareVideoDecoder failed");
                    }
                    HiSightLog.d("HiSight-M-MediaManager", "setSurface thread end, result is " + ret);
                }
            }
        }, "SetSurfaceThread").start();
        // True means the preparation thread was launched, not that the decoder started.
        return true;
    }

    /**
     * addAvSyncCallback
     */
    public boolean addAvSyncCallback(IAvSyncCallback callback) {
        HiSightLog.d("HiSight-M-MediaManager",
                "ITaskBinder addAvSyncCallback : " + (callback != null));
        // Returns false for a null callback or after release has set the manager to null.
        if (callback != null && mAvSyncCallbackManager != null) {
            mAvSyncCallbackManager.registerCallback(callback);
            return true;
        }
        return false;
    }

    /**
     * start2
     *
     * @param device           Remote Device object.
     * @param socket           Media transport port(video).
     * @param paramInfo        Some information for Media start.
     * @param rtcpHandler      Handler passed to the receivers
     */
    public boolean start2(ProjectionDevice device, int socket, ParamInfo paramInfo,
            Handler rtcpHandler) {
        HiSightLog.d("HiSight-M-MediaManager", "start in");
        String error = null;
        // The checks run in order and the first failure picks the logged message. mMediaFormats is
        // assigned before the device and listener checks, so it stays set even when those checks
        // fail.
        if (paramInfo == null) {
            error = "ERROR : ParamInfo is null";
        } else {
            mMediaFormats = paramInfo.getMediaFormats();
            if (mMediaFormats == null) {
                error = "ERROR : MediaFormats is null";
            } else if (device == null || !device.isValidDevice()) {
                error = "ERROR : device is illegal";
            } else if (mMediaListener == null) {
                error = "ERROR : MediaListener is null";
            } else {
                if (rtcpHandler == null) {
                    HiSightLog.e("HiSight-M-MediaManager", "ERROR : RtcpHandler is null");
                }
                // An existing queue, for example one created by startVideoCodec, is kept and
                // switched to the stream's fps with setMode instead of being rebuilt.
                if (mHiSightRecvQueue == null) {
                    mHiSightRecvQueue = new RecvQueue(false, mMediaFormats.getVideoFps(), 0);
                } else {
                    mHiSightRecvQueue.setMode(mMediaFormats.getVideoFps());
                }
                mRemoteDeviceType = device.getDeviceType();
                // For device type SEVEN, an existing video decoder gets the A/V renderer. An audio
                // queue is created with the third argument 48000, and the two queues are linked to
                // each other with setCallback.
                if (isVtpDeviceType(mRemoteDeviceType)) {
                    synchronized (mDecoderLock) {
                        if (mVideoDecoder != null) {
                            mVideoDecoder.setVideoRender(mDecoderQueue);
                        }
                    }
                    if (mAudioHiSightRecvQueue == null) {
                        mAudioHiSightRecvQueue = new RecvQueue(true, 0, 48000);
                    }
                    mHiSightRecvQueue.setCallback(mAudioHiSightRecvQueue);
                    mAudioHiSightRecvQueue.setCallback(mHiSightRecvQueue);
                }
                // VTP is used only when ParamInfo reports support and FtSocket is available. Every
                // other case takes the TCP path, which uses the sockets bound by bindSockets.
                boolean needVtp = paramInfo.isVtpSupported();
                boolean ret;
                if (needVtp && FtSocket.isAvailable()) {
                    ret = startVtpSession(device, socket, paramInfo, rtcpHandler);
                } else {
                    ret = startTcpSession(device, socket, paramInfo, rtcpHandler);
                }
                // The once-a-second quality poll is started only after a successful start. A
                // second successful start2 cancels the earlier timer before replacing mDetectTimer.
                if (ret) {
                    startQualityDetection();
                }
                return ret;
            }
        }
        HiSightLog.e("HiSight-M-MediaManager", error);
        return false;
    }

    /**
     * getFrameTimes
     *
     * @param frameId frame id
     * @return the recorded times of the frame
     */
    public long[] getFrameTimes(int frameId) {
        // Returns the timing store's data for the frame. What an unknown id yields is decided by
        // the store.
        return mFrameTimeline.getVideoData(frameId);
    }

    /**
     * getMediaCapability
     */
    public String getMediaCapability(int deviceType) {
        // Only device type SEVEN gets slice_num_splice true and none_slice false. Every other type
        // gets the reverse. The other flags and both size limits are fixed. If the JSON build
        // throws, the exception is logged and whatever was already put is returned.
        JSONObject mediaCapability = new JSONObject();
        boolean isSplice = false;
        boolean isForbid = true;
        if (deviceType == SEVEN) {
            isSplice = true;
            isForbid = false;
        }
        try {
            mediaCapability.put("h265_supported", false);
            mediaCapability.put("slice_num_splice", isSplice);
            mediaCapability.put("slice_num_advance", false);
            mediaCapability.put("max_inputbuffer_size_slice_num", SUPPORT);
            mediaCapability.put("slice_size_splice", false);
            mediaCapability.put("slice_size_advance", false);
            mediaCapability.put("max_inputbuffer_size_slice_size", SUPPORT);
            mediaCapability.put("none_slice", isForbid);
        } catch (JSONException e) {
            HiSightLog.e("HiSight-M-MediaManager",
                    "ERROR : getMediaCapability, JSONException is : " + e.toString());
        }
        String capability = mediaCapability.toString();
        HiSightLog.d("HiSight-M-MediaManager", "getMediaCapability out, return " + capability);
        return capability;
    }

    /**
     * play
     */
    public boolean play() {
        // Does nothing and returns true unless the device type is SEVEN. For SEVEN,
        // checkLocalNetwork runs first, so a connected network switches the queues to low latency
        // before audio starts.
        boolean ret = true;
        HiSightLog.d("HiSight-M-MediaManager", "play in");
        if (isVtpDeviceType(mRemoteDeviceType)) {
            checkLocalNetwork();
            if (mAudioHiSightRecvQueue != null) {
                mAudioHiSightRecvQueue.stop();
            }
            if (mAudioHiSightReceiver != null) {
                mAudioHiSightReceiver.play();
            } else {
                HiSightLog.e("HiSight-M-MediaManager",
                        "ERROR : play in, mAudioHiSightReceiver is null");
            }
            // The audio decoder is created once, bound to the audio queue and registered with the
            // renderer. Later play calls reuse it. pause and stop only stop it, so each play
            // prepares and starts it again.
            if (mAudioDecoder == null) {
                mAudioDecoder = new AudioDecoder(mContext, mAudioHiSightRecvQueue);
                mDecoderQueue.setAudioDecoder(mAudioDecoder);
            }
            ret = mAudioDecoder.prepare();
            // &= runs start even when prepare failed. The result is true only if both succeed.
            ret &= mAudioDecoder.start();
        }
        HiSightLog.d("HiSight-M-MediaManager", "play out, return " + ret);
        return ret;
    }

    /**
     * IsRecvPacketRecentTime
     */
    public boolean isRecvPacketStale(long timeBefore) {
        long lastRevAudioPkgTime = 0;
        long lastRevPkgTime;
        long lastRevVideoPkgTime = mHiSightReceiver != null
                ? mHiSightReceiver.getLastRecvPacketTime() : 0;
        if (mAudioHiSightReceiver != null) {
            lastRevAudioPkgTime = mAudioHiSightReceiver.getLastRecvPacketTime();
        }
        lastRevPkgTime = Math.max(lastRevVideoPkgTime, lastRevAudioPkgTime);
        long currentTime = SystemClock.uptimeMillis();
        HiSightLog.d("HiSight-M-MediaManager", "IsRecvPacketRecentTime, time is " + currentTime
                + ", res " + lastRevPkgTime
                + ", videoLastRecvPacketTime " + lastRevVideoPkgTime
                + ", audioLastRecvPacketTime " + lastRevAudioPkgTime
                + ", timeThreshold is " + timeBefore);
        // True means nothing has arrived within the threshold. The more recent of the video and
        // audio times is used, and a missing receiver counts as time 0. For example, uptime 10000,
        // last packet 7000 and threshold 2000 give 3000 > 2000, so the result is true.
        return (currentTime - lastRevPkgTime) > timeBefore;
    }

    /**
     * removeAvSyncCallback
     */
    public boolean removeAvSyncCallback(IAvSyncCallback callback) {
        HiSightLog.d("HiSight-M-MediaManager",
                "ITaskBinder removeAcSyncCallback : " + (callback != null));
        // Returns false for a null callback or after release has set the manager to null.
        if (callback != null && mAvSyncCallbackManager != null) {
            mAvSyncCallbackManager.unregisterCallback(callback);
            return true;
        }
        return false;
    }

    /**
     * startVtp
     *
     * @param device            remote device
     * @param srcPort           media transport port
     * @param paramInfo         media setting
     * @param rtcpHandler       Handler passed to the receivers
     * @return true if start ok, else false
     */
    public boolean startVtp(ProjectionDevice device, int srcPort, ParamInfo paramInfo,
            Handler rtcpHandler) {
        // A VTP-only start. Unlike start2, it does not create the video queue and refuses to run
        // without one. It also leaves mRemoteDeviceType and the audio queue unchanged, has no TCP
        // fallback and does not start the quality timer.
        HiSightLog.d("HiSight-M-MediaManager", "startVtp in");
        String error = null;
        if (paramInfo == null) {
            error = "ERROR : ParamInfo is null";
        } else {
            mMediaFormats = paramInfo.getMediaFormats();
            if (mMediaFormats == null) {
                error = "ERROR : MediaFormats is null";
            } else if (device == null || !device.isValidDevice()) {
                error = "ERROR : device is illegal";
            } else {
                if (rtcpHandler == null) {
                    HiSightLog.e("HiSight-M-MediaManager", "ERROR : RtcpHandler is null");
                }
                if (mHiSightRecvQueue == null || mMediaListener == null) {
                    error = "ERROR : HiSightRecvQueue is null";
                } else if (!paramInfo.isVtpSupported() || !FtSocket.isAvailable()) {
                    error = "ERROR : startVtp with unsupported Vtp, return false";
                } else {
                    boolean ret = startVtpSession(device, srcPort, paramInfo, rtcpHandler);
                    HiSightLog.d("HiSight-M-MediaManager", "startVtp out, return " + ret);
                    return ret;
                }
            }
        }
        HiSightLog.e("HiSight-M-MediaManager", error);
        return false;
    }

    /**
     * stopVtp
     */
    public boolean stopVtp() {
        HiSightLog.d("HiSight-M-MediaManager", "stopVtp in");
        boolean ret = false;
        boolean isVideoStopped;
        // Only VTP receivers are stopped here. TCP receivers stay in place for stop to handle.
        if (mHiSightReceiver != null && mHiSightReceiver instanceof VtpMediaReceiver) {
            mHiSightReceiver.stop();
            mHiSightReceiver.release();
            mHiSightReceiver = null;
            isVideoStopped = true;
        } else {
            HiSightLog.e("HiSight-M-MediaManager", "ERROR : stopVtp in, mHiSightReceiver is null");
            isVideoStopped = false;
        }
        if (mAudioHiSightReceiver != null && mAudioHiSightReceiver instanceof VtpMediaReceiver) {
            mAudioHiSightReceiver.stop();
            mAudioHiSightReceiver.release();
            mAudioHiSightReceiver = null;
            // True only when both the video and audio receivers were VTP and were stopped. For
            // example, a VTP video receiver with no audio receiver returns false even though video
            // was stopped.
            ret = isVideoStopped;
        } else {
            HiSightLog.e("HiSight-M-MediaManager",
                    "ERROR : stopVtp in, mAudioHiSightReceiver is null");
        }
        // Runs in every case, so the ports and the service are released even when no VTP receiver
        // existed.
        stopAllVtp();
        return ret;
    }

    /**
     * isStatusSupported
     */
    public boolean isStatusSupported(int status) {
        // The status reporter decides whether this status uses the source resolution.
        return mMediaStatusReporter.useSourceResolution(status);
    }

    /**
     * stop
     */
    public boolean stop() {
        boolean ret = false;
        boolean isVideoStopped;
        HiSightLog.d("HiSight-M-MediaManager", "stop in");
        // The poll timer is cancelled first so no further quality reports are sent during
        // teardown.
        if (mDetectTimer != null) {
            mDetectTimer.cancel();
            mDetectTimer = null;
        }
        stopVtp();
        // stopVtp leaves TCP receivers running, so they are stopped and released here.
        if (mHiSightReceiver != null) {
            mHiSightReceiver.stop();
            mHiSightReceiver.release();
            mHiSightReceiver = null;
        }
        if (mAudioHiSightReceiver != null) {
            mAudioHiSightReceiver.stop();
            mAudioHiSightReceiver.release();
            mAudioHiSightReceiver = null;
        }
        synchronized (mDecoderLock) {
            mSurface = null;
            // Decoders are stopped but not released, so a later setSurface or play can reuse them.
            // release is what discards the video decoder.
            if (mVideoDecoder != null) {
                mVideoDecoder.stop();
                isVideoStopped = true;
            } else {
                HiSightLog.e("HiSight-M-MediaManager", "ERROR : stop in, VideoDecoder is null");
                isVideoStopped = false;
            }
            if (mAudioDecoder != null) {
                mAudioDecoder.stop();
            } else {
                HiSightLog.e("HiSight-M-MediaManager", "ERROR : stop in, AudioDecoder is null");
            }
            closeSockets();
        }
        // The result is true only when both the video decoder and the video queue existed. The
        // audio parts are optional. Both queues are dropped after this last call, so the next
        // start2 or startVideoCodec builds new ones.
        if (mHiSightRecvQueue != null) {
            mHiSightRecvQueue.start();
            mHiSightRecvQueue = null;
            ret = isVideoStopped;
        } else {
            HiSightLog.e("HiSight-M-MediaManager", "ERROR : stop in, HiSightRecvQueue is null");
        }
        if (mAudioHiSightRecvQueue != null) {
            mAudioHiSightRecvQueue.start();
            mAudioHiSightRecvQueue = null;
        }
        HiSightLog.d("HiSight-M-MediaManager", "stop out, return " + ret);
        return ret;
    }

    /**
     * release
     */
    public void release() {
        HiSightLog.d("HiSight-M-MediaManager", "release in");
        // stop runs first, so receivers, timer, sockets and queues are gone before the video
        // decoder is released under the lock.
        stop();
        synchronized (mDecoderLock) {
            if (mVideoDecoder != null) {
                mVideoDecoder.release();
                mVideoDecoder = null;
            }
        }
        // After destroy the manager is set to null, and addAvSyncCallback and removeAvSyncCallback
        // return false from then on.
        if (mAvSyncCallbackManager != null) {
            mAvSyncCallbackManager.destroy();
            mAvSyncCallbackManager = null;
        } else {
            HiSightLog.e("HiSight-M-MediaManager",
                    "ERROR : release in, MsdpAvSyncCallbackManager is null");
        }
        if (mNetworkMonitor != null) {
            mNetworkMonitor.release();
            mNetworkMonitor = null;
        }
    }

    /**
     * Every callback only logs. None changes latency, quality or any other state of the manager.
     */
    private class NetworkStateListener implements PingResultListener {
        @Override
        public void onHostUnreachable() {
            HiSightLog.d("HiSight-M-MediaManager", "onHostNetworkUnreachable");
        }

        @Override
        public void onNetUnreachable() {
            HiSightLog.d("HiSight-M-MediaManager", "onLocalNetworkUnreachable");
        }

        @Override
        public void onNetworkUnreachable() {
            HiSightLog.d("HiSight-M-MediaManager", "onNetworkUnreachable");
        }

        @Override
        public void onNetworkGood() {
            HiSightLog.d("HiSight-M-MediaManager", "onNetworkGood");
        }

        @Override
        public void onNetworkBad() {
            HiSightLog.d("HiSight-M-MediaManager", "onNetworkBad");
        }
    }
}
