// Stand-in for Huawei's VTP media receiver (media over the native FillP/VTP transport of the Cast+
// sink). The transport is not here: its service does not start, no port is allocated and a
// receiver starts no stream.
package com.huawei.hisight.hisight.media.receiver;

import android.os.Handler;

import com.huawei.hisight.hisight.media.MediaCallback;
import com.huawei.hisight.hisight.media.queue.FrameChannel;

import java.net.Socket;

public class VtpMediaReceiver extends MediaReceiver {

    public VtpMediaReceiver(FrameChannel frameChannel, MediaCallback mediaCallback, String sessionParam,
                            String sessionKey, Handler rtcpHandler, boolean sliceSplice) {
        super(frameChannel, mediaCallback, sessionParam, sessionKey, rtcpHandler, sliceSplice);
    }

    public static boolean startService() {
        return false;
    }

    public static void stopService() {
    }

    public static int allocatePort(String localIp, boolean audio) {
        return -1;
    }

    public static void releasePort(boolean audio) {
    }

    @Override
    public boolean start(String localIp, String remoteIp, int port) {
        return false;
    }

    @Override
    public boolean startTcp(String localIp, String remoteIp, int port, Socket socket) {
        return false;
    }

    @Override
    public boolean startAudio(String localIp, String remoteIp, int port, boolean isVtp) {
        return false;
    }

    @Override
    public void release() {
    }
}
