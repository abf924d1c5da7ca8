/*
 * Static JNI entry points into the DLNA native code, each returning an int result. The exdlna
 * library must be loaded before any call, which ExPlayerController's initDlna does before
 * StartDlnaService.
 */
package com.ex.dlna;

public class DlnaService {

    public static native int StartDlnaService(String deviceName, String localIP, String deviceMac, int abortTime);

    public static native int UpdateVersion();

    public static native int StopDlnaService();

    public static native int Republish(String deviceName, String localIP, String deviceMac);

    public static native int AddAllowIp(String allowIp);

    public static native int RemoveAllowIp(String allowIp);

    public static native int EnableIPFilter(int enable);

    public static native int KickOut(int mirrorId);

    public static native int SyncStatus(int mirrorId, String jsonStatus);
}
