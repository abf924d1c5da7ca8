package castevent;

/**
 * Receives what the cast service learns about the device that casts to this one.
 */
public interface EventCallback {

    void onDeviceInfo(String ip, String deviceName);
}
