/*
 * Registers an NSD (DNS-SD) service named after the device model and unregisters it on request,
 * reporting each outcome through the callback. The registration field is the shared state: start
 * sets it and stop clears it, both under the instance lock. A failed registration clears it
 * through clear, so a later start can try again.
 */
package castsupport;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

/**
 * Announces the AirPlay receiver on the LAN (DNS-SD service "_airplay._tcp" on port 7000) so that
 * senders find this device. The callback tells whether a request succeeded and whether the
 * service is announced afterwards.
 */
public class ScreenConnection {

    private static final String TAG = "ScreenConnection";
    private static final String SERVICE_TYPE = "_airplay._tcp";
    private static final int AIRPLAY_PORT = 7000;

    private final Context context;
    private final Callback callback;
    private NsdManager nsdManager;
    /**
     * Non-null from the moment start hands a listener to NsdManager until stop or a failed
     * registration clears it, whether or not registration has finished.
     */
    private NsdManager.RegistrationListener registration;

    public interface Callback {
        void onResult(boolean success, boolean isStarted);
    }

    public ScreenConnection(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public synchronized void start() {
        // A second start while a registration is pending or active does nothing and reports
        // nothing.
        if (registration != null) {
            return;
        }
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        if (nsdManager == null) {
            callback.onResult(false, false);
            return;
        }
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(Build.MODEL);
        info.setServiceType(SERVICE_TYPE);
        info.setPort(AIRPLAY_PORT);
        registration = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                callback.onResult(true, true);
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "register failed: " + errorCode);
                // The listener compares itself with the field, so it cannot clear a newer
                // registration made after stop and start.
                clear(this);
                callback.onResult(false, false);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                callback.onResult(true, false);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "unregister failed: " + errorCode);
                callback.onResult(false, true);
            }
        };
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registration);
    }

    public synchronized void stop() {
        if (registration != null) {
            NsdManager.RegistrationListener listener = registration;
            // The field is cleared before the system call, so a start right after stop registers a
            // fresh listener; nsdManager is set here because start assigned it before creating the
            // listener.
            registration = null;
            nsdManager.unregisterService(listener);
        }
    }

    private synchronized void clear(NsdManager.RegistrationListener listener) {
        if (registration == listener) {
            registration = null;
        }
    }
}
