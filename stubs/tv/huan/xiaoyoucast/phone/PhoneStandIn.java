/*
 * Stand-in for the phone a user casts from, which is outside the TV. It plays the phone's part
 * against the app's own receiver code, through the Java entry points that the native engines and
 * services call back:
 *   DLNA/AirPlay: ExPlayerManager's upcalls, as libexdlna and libairplay make them when a sender
 *     casts a URL (with its DIDL-Lite class: video, music, photo) or mirrors its screen, seeks,
 *     pauses, resumes, sets the volume and stops; after each step it asks the TV for the status,
 *     position and volume, as a sender polls them.
 *   Cast+: the near-field service's data upcall (NearFieldManagerImpl.onDataReceived, module
 *     "hisight") carries its connect request (device name, address, signaling port, session key)
 *     and the PIN it gives, as JSON texts; once the TV connects, it answers the setup signaling the
 *     session started (SetupController.lastStarted()) with a media link of its own on loopback,
 *     then asks to play and to pause; hanging up closes that link.
 * One step a call (step()); it answers what the phone sees.
 */
package tv.huan.xiaoyoucast.phone;

import android.content.Context;
import android.content.Intent;

import com.ex.media.ExPlayerManager;
import com.huawei.connection.implement.NearFieldManagerImpl;
import com.huawei.hisight.hisight.signaling.SignalingCallback;
import com.huawei.hisight.hisight.signaling.controller.SetupController;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PhoneStandIn {
    private static final String IP = "127.0.0.1";
    private static final String ID = "phone-standin";
    private static final String NOT_CONNECTED = "the TV has not connected";

    private final Context context;
    private int session;
    private boolean mirroring;
    private boolean castPlus;
    private ServerSocket media;
    private Socket link;
    private int earlierStarts;

    public PhoneStandIn(Context context) {
        this.context = context;
    }

    /**
     * dlna:video|music|photo:URL, mirror, seek:SECONDS, pause, play, volume:0-100, stop (DLNA and
     * AirPlay); castplus:NAME, pin:CODE, play, pause, hangup (Cast+); password:CODE is the TV
     * user's Cast+ password, set by the app's own set-auth-mode broadcast (no screen sets it).
     */
    public String step(String step) throws Exception {
        int colon = step.indexOf(':');
        String name = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (name) {
            case "dlna":
                int kindEnd = arg.indexOf(':');
                String kind = arg.substring(0, kindEnd);
                String upnpClass = kind.equals("photo") ? "object.item.imageItem.photo"
                        : kind.equals("music") ? "object.item.audioItem.musicTrack" : "object.item.videoItem";
                String didl = "<DIDL-Lite><item><upnp:class>" + upnpClass
                        + "</upnp:class></item></DIDL-Lite>";
                mirroring = castPlus = false;
                ExPlayerManager.OnStartVideoPlayback(++session, IP, arg.substring(kindEnd + 1), didl, "phone");
                return awaitStatus(1);
            case "mirror":
                mirroring = true;
                castPlus = false;
                ExPlayerManager.onStartMirrorPlayer(++session, IP, "iPhone", "Phone", 0, 1920, 1080);
                return "mirroring as session " + session;
            case "seek":
                ExPlayerManager.onSeekVideoBySec(session, Long.parseLong(arg));
                return tvState();
            case "volume":
                ExPlayerManager.onSetVolume(session, Integer.parseInt(arg));
                return tvState();
            case "stop":
                if (mirroring) {
                    ExPlayerManager.onStopMirrorPlayer(session);
                    return "mirroring stopped";
                }
                ExPlayerManager.onStopVideoPlayback(session);
                return "cast stopped";
            case "password":
                context.sendBroadcast(new Intent("castplus.intent.action.setauthmode")
                        .setPackage(context.getPackageName()).putExtra("needpassword", true).putExtra("password", arg));
                return "TV password set";
            case "castplus":
                castPlus = true;
                earlierStarts = SetupController.starts();
                link = null;
                media = new ServerSocket(0, 1, InetAddress.getByName(IP));
                return nearField(new JSONObject().put("deviceName", arg).put("deviceType", 4).put("ip", IP)
                        .put("port", 7236).put("sessionKey", "key"));
            case "pin":
                return nearField(new JSONObject().put("pin", arg));
            case "play":
                if (castPlus) {
                    return castPlusPlay();
                }
                ExPlayerManager.onResumeVideoPlayback(session);
                return awaitStatus(1);
            case "pause":
                if (castPlus) {
                    SetupController setup = setup();
                    return setup == null ? NOT_CONNECTED
                            : setup.getCallback().requestPause() ? "pause asked" : "pause refused";
                }
                ExPlayerManager.onPauseVideoPlayback(session);
                return awaitStatus(2);
            case "hangup":
                if (link != null) {
                    link.close();
                }
                if (media != null) {
                    media.close();
                }
                return "hung up";
            default:
                return "unknown step";
        }
    }

    private String nearField(JSONObject message) {
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        NearFieldManagerImpl.onDataReceived("hisight", ID, "hisight", 0, data, data.length);
        return "sent " + message;
    }

    /** The setup the TV started since the connect request (waits five seconds for it), or null. */
    private SetupController setup() throws InterruptedException {
        for (int i = 0; i < 250 && SetupController.starts() == earlierStarts; i++) {
            Thread.sleep(20);
        }
        return SetupController.starts() == earlierStarts ? null : SetupController.lastStarted();
    }

    /** The first play completes the setup the TV started: the media link, then the play request. */
    private String castPlusPlay() throws IOException, InterruptedException {
        SetupController setup = setup();
        if (setup == null) {
            return NOT_CONNECTED;
        }
        SignalingCallback signaling = setup.getCallback();
        if (link == null) {
            signaling.bindMediaSocket();
            if (!signaling.onSetupNegotiated(setup.getParams(), media.getLocalPort(), -1)) {
                return "setup refused";
            }
            media.setSoTimeout(5000);
            link = media.accept();
        }
        return signaling.requestPlay() ? "play asked, media link from " + link.getRemoteSocketAddress()
                : "play refused";
    }

    /** Polls the TV (for a second at most) until the session has the status the step asked for. */
    private String awaitStatus(int status) throws InterruptedException {
        for (int i = 0; i < 50 && ExPlayerManager.onGetVideoPlayerStatus(session) != status; i++) {
            Thread.sleep(20);
        }
        return tvState();
    }

    private String tvState() {
        return "TV: session " + session + " status " + ExPlayerManager.onGetVideoPlayerStatus(session)
                + ", position " + ExPlayerManager.onGetVideoPositionMSec(session) + " ms, volume "
                + ExPlayerManager.onGetVolume(session);
    }
}
