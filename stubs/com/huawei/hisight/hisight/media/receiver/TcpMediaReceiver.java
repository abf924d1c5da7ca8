// Stand-in for Huawei's Cast+ TCP media receiver. How the phone packs its video and audio frames on
// the TCP link is the vendor's and not in the tree. This connects the link for real, from the local
// socket the media module bound to the phone's media port, and reports it up (notifyStart) or
// failed (notifyStop); data that arrives counts as received, but no frames are rebuilt from it.
// When the phone closes the link the session is told (notifyRelease).
package com.huawei.hisight.hisight.media.receiver;

import android.os.Handler;

import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.queue.FrameChannel;
import com.huawei.hisight.util.HiSightLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpMediaReceiver extends MediaReceiver {
    private static final String TAG = "HiSight-M-TcpReceiver";
    private static final int FIRST_PORT = 40000;
    private static final int LAST_PORT = 60000;
    private static int nextPort = FIRST_PORT;

    private volatile Socket socket;
    private volatile boolean released;

    public TcpMediaReceiver(FrameChannel frameChannel, MediaCallback mediaCallback, String sessionParam,
                            String sessionKey, Handler rtcpHandler, boolean sliceSplice) {
        super(frameChannel, mediaCallback, sessionParam, sessionKey, rtcpHandler, sliceSplice);
    }

    /** The next local media port, two apart from the last (video takes it, audio the one above). */
    public static synchronized int nextPort() {
        int port = nextPort;
        nextPort = port + 2 >= LAST_PORT ? FIRST_PORT : port + 2;
        return port;
    }

    @Override
    public boolean start(String localIp, String remoteIp, int port) {
        return false;
    }

    @Override
    public boolean startTcp(String localIp, String remoteIp, int port, Socket boundSocket) {
        if (boundSocket == null || remoteIp == null || port <= 0) {
            HiSightLog.error(TAG, "startTcp without socket or address");
            return false;
        }
        socket = boundSocket;
        new Thread(() -> receive(boundSocket, remoteIp, port), "HiSightTcpReceiver").start();
        return true;
    }

    @Override
    public boolean startAudio(String localIp, String remoteIp, int port, boolean isVtp) {
        return false;
    }

    private void receive(Socket link, String remoteIp, int port) {
        try {
            link.connect(new InetSocketAddress(remoteIp, port), 5000);
        } catch (IOException e) {
            HiSightLog.error(TAG, "connect " + remoteIp + ":" + port + " failed: " + e);
            if (!released) {
                mediaCallback.notifyStop();
            }
            return;
        }
        mediaCallback.notifyStart();
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = link.getInputStream();
            while (in.read(buffer) >= 0) {
                markPacketReceived();
            }
        } catch (IOException e) {
            HiSightLog.info(TAG, "link ended: " + e);
        }
        // A link closed here (the media module closes its sockets on stop) is no news to the
        // session; one the phone closed is.
        if (!released && !link.isClosed()) {
            mediaCallback.notifyRelease();
        }
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        Socket link = socket;
        if (link != null) {
            try {
                link.close();
            } catch (IOException e) {
                HiSightLog.error(TAG, "close failed: " + e);
            }
        }
    }
}
