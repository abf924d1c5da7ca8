package dradelor.sdk.core.utils;

/**
 * Answers for devices that need the SDK to behave differently.
 */
public class DeviceCompat {

    /**
     * Whether this device must send no analytics events. No device known to this build is flagged,
     * so events go out everywhere; BaseEvent keeps the check.
     */
    public static boolean isReportDisabled() {
        return false;
    }

    /**
     * Whether this device can only load downloaded native libraries through the class loader's
     * search path. No device known to this build is flagged; the so manager keeps the check.
     */
    public static boolean needsSoHack() {
        return false;
    }
}
