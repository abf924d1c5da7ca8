/*
 * Bridges a native message manager to Java. Native code creates the wrapper and calls back with
 * messages, channel state changes and ping round-trip times. Java registers and unregisters
 * channels and topics, passing listener objects straight to the native methods. Callbacks reach
 * whatever delegates are set through setNativeDelegate().
 */
package com.alibaba.mbg.unet.internal;

import com.alibaba.mbg.unet.Api;

import unet.org.chromium.base.annotations.CalledByNative;
import unet.org.chromium.base.annotations.JNINamespace;
import unet.org.chromium.base.annotations.NativeClassQualifiedName;

@JNINamespace
@Api
public class RmbManagerJni {

    public interface Delegate {
        void onChannelStateChange(int state);

        void onPingRtt(int rtt);
    }

    public interface HostingDelegate extends Delegate {

        void onBusinessResponse(String body);

        void onMessage(UpaasMessageJni msg);
    }

    public interface NativeDelegate extends Delegate {

        void onMessage(Object msg, RmbMessageJni rawMsg);
    }

    private long mNativePointer;
    /**
     * Receives state and ping callbacks; both are dropped while this is null.
     */
    private Delegate mDelegate;
    /**
     * Receives incoming messages. With no delegate set, each message is destroyed at once.
     */
    private NativeDelegate mNativeDelegate;
    private HostingDelegate mHostingDelegate;

    RmbManagerJni(long nativePointer) {
        this.mNativePointer = nativePointer;
    }

    @CalledByNative
    public static RmbManagerJni create(long nativePointer) {
        return new RmbManagerJni(nativePointer);
    }

    /**
     * Lets native code obtain a listener's Java hashCode.
     */
    @CalledByNative
    public static int hashCode(Object obj) {
        return obj.hashCode();
    }

    @NativeClassQualifiedName
    static native void nativeRegisterChannel(long mNativePointer, String chId, Object l);

    @NativeClassQualifiedName
    static native void nativeRegisterChannelAndIgnoreHistory(long mNativePointer, String chId, Object l);

    @NativeClassQualifiedName
    static native void nativeRegisterChannelByUserId(long mNativePointer, String chId, String userId, Object l);

    @NativeClassQualifiedName
    static native void nativeRegisterChannelByUserIdAndIgnoreHistory(long mNativePointer, String chId, String userId, Object l);

    @NativeClassQualifiedName
    static native void nativeRegisterTopic(long mNativePointer, String topicId, Object l);

    @NativeClassQualifiedName
    static native void nativeUnregisterChannel(long mNativePointer, String chId, Object l);

    @NativeClassQualifiedName
    static native void nativeUnregisterTopic(long mNativePointer, String topicId, Object l);

    @CalledByNative
    void onNativeMessage(Object l, RmbMessageJni msg) {
        if (null != mNativeDelegate) {
            mNativeDelegate.onMessage(l, msg);
        } else {
            // With no delegate, nothing else receives msg, so it is released here. With a
            // delegate, the message is handed over unreleased.
            msg.release();
        }
    }

    @CalledByNative
    void onPingRtt(int rtt) {
        if (null != mDelegate) {
            mDelegate.onPingRtt(rtt);
        }
    }

    @CalledByNative
    void onState(int state) {
        if (null != mDelegate) {
            mDelegate.onChannelStateChange(state);
        }
    }

    public void registerChannel(String chId, Object l) {
        // The listener l is passed to native code unchanged, together with the channel id.
        nativeRegisterChannel(mNativePointer, chId, l);
    }

    public void registerChannel(String chId, String userId, Object l) {
        nativeRegisterChannelByUserId(mNativePointer, chId, userId, l);
    }

    public void registerChannelAndIgnoreHistory(String chId, Object l) {
        nativeRegisterChannelAndIgnoreHistory(mNativePointer, chId, l);
    }

    public void registerChannelAndIgnoreHistory(String chId, String userId, Object l) {
        nativeRegisterChannelByUserIdAndIgnoreHistory(mNativePointer, chId, userId, l);
    }

    public void registerTopic(String topicId, Object l) {
        nativeRegisterTopic(mNativePointer, topicId, l);
    }

    public void setNativeDelegate(NativeDelegate delegate) {
        // One object fills both delegate slots, so state, ping and message callbacks all reach it.
        // Passing null stops all three.
        this.mDelegate = delegate;
        this.mNativeDelegate = delegate;
    }

    public void unregisterChannel(String chId, Object l) {
        nativeUnregisterChannel(mNativePointer, chId, l);
    }

    public void unregisterTopic(String topicId, Object l) {
        nativeUnregisterTopic(mNativePointer, topicId, l);
    }
}
