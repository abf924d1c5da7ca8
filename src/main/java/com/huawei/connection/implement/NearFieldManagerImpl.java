/*
 * Bridges Android network broadcasts and module requests to a native near-field layer reached
 * through NearFieldManagerUtilsNative. A singleton stores the context in init and registers a
 * receiver that watches p2p, connectivity and soft-AP changes. When an IPv4 address is not yet
 * ready, the receiver polls for it on background threads, then computes the netmask and pushes
 * each change to native code, re-registering the local device for p2p. Callers register modules
 * with callbacks under keys made of the base package, '+', and the module name; connect and
 * disconnect reach native code only for keys already registered. Native code calls the static on*
 * methods back, which rebuild the local key and invoke the stored IDiscoveryCallback. Device name,
 * id, type, service data, capability bits, flags and all maps are static, so every instance and
 * thread shares them.
 */
package com.huawei.connection.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.connection.nearby.DeviceInfo;
import com.huawei.connection.nearby.SendDataPara;
import com.huawei.connection.nearby.ServiceFilter;
import com.huawei.connection.nearby.ServiceInfo;
import com.huawei.connection.nearby.IDiscoveryCallback;
import com.huawei.connection.nearby.NearFieldUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Near field discovery API
 *
 */
public class NearFieldManagerImpl {
    private static final String TAG = "NearFieldManagerImpl";
    /**
     * Interface names that getInterfaceNetmask matches exactly; for wlan and Ethernet netmasks,
     * eth0 is tried before wlan0.
     */
    private static final String WLAN0 = "wlan0";
    private static final String ETH0 = "eth0";
    /**
     * Prefix of p2p group interface names. getInterfaceNetmask treats exactly this string as a
     * request to match any interface whose name starts with it, rather than one exact name.
     */
    private static final String P2P_INTERFACE_N = "p2p-p2p0-";

    /**
     * Values of the wifi_state extra that handleWifiApStateAction compares against; any other
     * value is treated as a transitional state and only logged.
     */
    private final int apStateDisabled = 11;
    private final int apStateEnabled = 13;
    private final String wifiApStateAction = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    /**
     * Set once by getInstance; volatile so a published instance is seen by other threads.
     */
    private static volatile NearFieldManagerImpl instance = null;
    /**
     * Callbacks keyed by base package, '+', module name, so module 'cast' is stored under the base
     * package followed by '+cast'. registerModule2 fills it, unregisterModule2 removes from it,
     * and the native callbacks look entries up here.
     */
    private static HashMap<String, IDiscoveryCallback> moduleCallbacks = new HashMap<>();
    /**
     * Maps a bare module name to the package prefix a peer used. onDeviceConnectStateChanged
     * records it and sendData2 reads it to build the outgoing module name.
     */
    private static HashMap<String, String> modulePackages = new HashMap<>();
    /**
     * Module name to capability bit index (3 or 5), set by startListen; stopListen checks the
     * remaining values before clearing a bit.
     */
    private static HashMap<String, Integer> serviceTypes = new HashMap<>();
    /**
     * Module name to the service name given to startListen, used by stopListen to choose which bit
     * to consider.
     */
    private static HashMap<String, String> serviceNames = new HashMap<>();
    private static int deviceType;
    /**
     * A single capability word, passed to native code with a count of 1; bits are ORed in and
     * cleared as modules start and stop listening.
     */
    private static int[] capabilityBitmap = new int[1];
    /**
     * Prefix of every local module key; the -1 return paths below fire only when it is empty.
     */
    private static String basePackageName = "com.huawei.connection";
    private static String moduleName = "";
    private static String deviceName = "";
    private static String deviceId = "";
    /**
     * Comma-separated list built by setServiceData and sent whole to native code by startListen.
     */
    private static String serviceData = "";
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    private IDiscoveryCallback defaultCallback = null;
    /**
     * Application context stored by init. The receiver, getDeviceIdJson and getDeviceId read it,
     * so init must run before any of them.
     */
    private static Context context = null;
    /**
     * Connection flags written by the receiver, including from its background threads;
     * p2pConnected and softApEnabled are passed straight into native notifications.
     */
    private static boolean wlanConnected = false;
    private static boolean ethConnected = false;
    private static boolean p2pConnected = false;
    private static boolean softApEnabled = false;

    /**
     * BroadcastReceiver for wifi, Ethernet, p2p connection change.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Last reported p2p address and its time; handleP2pBroadcast uses them to drop repeats
        // that arrive within 500 ms.
        private String lastP2pIp = "";
        private long lastP2pBroadcastTime = 0;
        // Same pair for the wlan/Ethernet path, used by handleWlanOrEthIpAvailable.
        private String lastWlanIp = "";
        private long lastWlanBroadcastTime = 0;

        /**
         * For Ethernet and wlan.
         */
        private void runWlanOrEthNotifyInThread() {
            // Always passes the wlan name, so handleWlanOrEthIpAvailable takes its wlan branch on
            // this path and sets wlanConnected.
            String nicName = "wlan0";
            handleWlanOrEthIpAvailable(nicName);
        }

        /**
         * Connect thread function.
         */
        private void runP2pNotifyInThread() {
            handleP2pBroadcast();
        }

        /**
         * Ap thread function for wifi ap.
         */
        private void runWlanApNotifyInThread() {
            handleWlanApIpAvailable();
        }

        // Runs on a background thread after a p2p connect. It polls up to 15 times, one second
        // apart, for an address on a p2p group interface, then registers the local device on that
        // interface and reports it to native code as type 1 with its netmask. An empty device name
        // or id aborts before p2pConnected is set.
        private void handleP2pBroadcast() {
            String[] nicAddrIfName = null;
            boolean isConnected = false;
            int retryTimes = 15;
            for (int i = 0; i < retryTimes; ++i) {
                nicAddrIfName = getP2pIpAddress();
                if (!nicAddrIfName[0].isEmpty()) {
                    isConnected = true;
                    break;
                }
                Log.e(TAG, "BroadcastReceiver, ipAddress is null at the " + i + "th time.");
                try {
                    // One second per try bounds the poll to roughly 15 seconds. An interrupt only
                    // logs and moves on to the next try rather than stopping the loop.
                    long sleepTime = 1000L;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread getP2pIpAddressNotifyInThread interrupted.");
                }
            }
            if (!isConnected) {
                Log.e(TAG, "Retry " + retryTimes + " times and still get p2pIpAddress failed.");
                return;
            }

            // Name and JSON id come from the static fields set by setDeviceNameAndType and
            // setDeviceId, or from NearFieldUtils for the id; registration is skipped when either
            // is empty.
            String deviceName = getDeviceName();
            if ("".equals(deviceName)) {
                Log.e(TAG, "BroadcastReceiver, deviceName empty.");
                return;
            }

            String deviceId = getDeviceIdJson();
            if ("".equals(deviceId)) {
                Log.e(TAG, "BroadcastReceiver, deviceId is empty.");
                return;
            }

            // The flag is set before the duplicate check, so a suppressed repeat still leaves it
            // true.
            p2pConnected = true;
            long broadcastTime = 500L;
            long broadcastCurrent = System.currentTimeMillis();
            // A repeat with the same address less than 500 ms after the last one is dropped but
            // still refreshes the timestamp. For example, broadcasts at 0, 400 and 800 ms with one
            // address notify only once, since each gap is under 500 ms.
            if (lastP2pIp.equals(nicAddrIfName[0])
                    && broadcastCurrent - lastP2pBroadcastTime < broadcastTime) {
                Log.d(TAG, "Duplicate p2p broacast received.");
                lastP2pBroadcastTime = broadcastCurrent;
            } else if (registerDevice2(deviceName, deviceId, nicAddrIfName[1],
                    nicAddrIfName[0], getDeviceType()) == 0) {
                // Address and time are stored only after registerDevice2 returns 0, so a failed
                // registration lets the next broadcast try again at once.
                lastP2pBroadcastTime = broadcastCurrent;
                lastP2pIp = nicAddrIfName[0];

                // The p2p address is read again here and sent as type 1, with the netmask of
                // whichever interface starts with the p2p prefix.
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(
                        getP2pIpAddress()[0], 1, p2pConnected,
                        getInterfaceNetmask(P2P_INTERFACE_N));
            } else {
                Log.e(TAG, "BroadcastReceiver, Register device failed.");
            }
        }

        // Polls NearFieldUtils for the preferred address up to 15 times, one second apart, and
        // sets the flag matching nicName. Then, unless it is a repeat within 500 ms, it sends a
        // cleared type-0 state followed by the new address.
        private void handleWlanOrEthIpAvailable(String nicName) {
            String ipAddress = "";
            boolean isConnected = false;
            int retryTimes = 15;
            for (int i = 0; i < retryTimes; ++i) {
                ipAddress = NearFieldUtils.getInstance().getPreferredIpAddress();
                if (!"".equals(ipAddress)) {
                    isConnected = true;
                    Log.d(TAG, "get wifi IP succeed and address");
                    break;
                }
                Log.e(TAG, "BroadcastReceiver, ipAddress is null at the " + i + "th time.");
                try {
                    long sleepTime = 1000L;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread getP2pIpAddressNotifyInThread interrupted.");
                }
            }
            if (!isConnected) {
                Log.e(TAG, "Retry " + retryTimes + " times and still get WlanOrEthIpAddress failed.");
                return;
            }

            // Matched by substring: 'wlan0' sets wlanConnected and any name containing 'eth' sets
            // ethConnected. Other names only log but still go on to notify.
            if (nicName.contains("wlan")) {
                wlanConnected = true;
            } else if (nicName.contains("eth")) {
                ethConnected = true;
            } else {
                Log.e(TAG, "unknown nicName");
            }

            long broadcastTime = 500L;
            long broadcastCurrent = System.currentTimeMillis();
            if (lastWlanIp.equals(ipAddress)
                    && broadcastCurrent - lastWlanBroadcastTime < broadcastTime) {
                Log.d(TAG, "Duplicate WlanOrEth broacast received.");
                lastWlanBroadcastTime = broadcastCurrent;
            } else {
                lastWlanBroadcastTime = broadcastCurrent;
                lastWlanIp = ipAddress;

                // An empty, disconnected type-0 report goes out before the new address. The same
                // reset-then-report pair is used in handleConnectivityAction,
                // handleWifiApStateAction and notifyByPriority.
                String nicAddr = "";
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(nicAddr, 0,
                        false, nicAddr);

                // The netmask comes from eth0 when it has a non-loopback IPv4 address, otherwise
                // from wlan0; if both fail, an empty string is sent.
                String ethNicN = getInterfaceNetmask(ETH0);
                if ("".equals(ethNicN)) {
                    ethNicN = getInterfaceNetmask(WLAN0);
                }
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                        true, ethNicN);
            }
        }

        // Runs on a background thread when the soft AP comes up before it has an address. It polls
        // wlan0 up to 15 times, one second apart, and once an address appears it marks the AP
        // enabled and reports it as type 0 with the wlan0 netmask. This path sends no reset first
        // and has no duplicate filter.
        private void handleWlanApIpAvailable() {
            String ipAddress = "";
            boolean isConnected = false;
            int retryTimes = 15;
            for (int i = 0; i < retryTimes; ++i) {
                ipAddress = NearFieldUtils.getInstance().getIpByInterface(WLAN0);
                if (!"".equals(ipAddress)) {
                    isConnected = true;
                    Log.d(TAG, "get wifi ap address succeed");
                    break;
                }
                Log.e(TAG, "BroadcastReceiver, ipAddress is null at the " + i + "th time.");
                try {
                    long sleepTime = 1000L;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread getWlanApIpAddressNotifyInThread interrupted.");
                }
            }
            if (!isConnected) {
                Log.e(TAG, "Retry " + retryTimes + " times and still get WlanOrEthIpAddress failed.");
                return;
            }

            softApEnabled = true;
            NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                    softApEnabled, getInterfaceNetmask(WLAN0));
        }

        /**
         * get Ipv4 address of P2P interface.
         *
         * @return Ipv4 address of P2P interface
         */
        private String[] getP2pIpAddress() {
            // Index 0 holds the IPv4 address and index 1 the interface name. Both stay empty when
            // nothing matches, and callers test index 0 for that.
            String[] p2pIpAddress = new String[]{"", ""};
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                if (null == enumeration) {
                    Log.e(TAG, "enumeration is null.");
                    return p2pIpAddress;
                }
                // iterate network interfaces, only P2P ones are checked
                while (enumeration.hasMoreElements()) {
                    NetworkInterface netInterface = enumeration.nextElement();
                    String interfaceName = netInterface.getDisplayName();
                    // A null display name on any interface ends the whole scan with empty results,
                    // not just the check of that interface.
                    if (null == interfaceName) {
                        Log.e(TAG, "network interfaceName is null.");
                        return p2pIpAddress;
                    }
                    // Lowercasing with a fixed locale keeps the prefix test independent of the
                    // device language.
                    if (!interfaceName.toLowerCase(Locale.ENGLISH).startsWith("p2p-p2p0-")) {
                        continue;
                    }
                    Enumeration<InetAddress> enumIpAddr = netInterface.getInetAddresses();
                    if (null == enumIpAddr) {
                        Log.e(TAG, "enumIpAddr is null.");
                        return p2pIpAddress;
                    }

                    // get IP address for current net interface
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // The first non-loopback IPv4 address on the first matching interface
                        // wins; IPv6 addresses are passed over.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            Log.d(TAG, "get " + interfaceName + " IP succeed.");
                            String ipAddress = inetAddress.getHostAddress();
                            if (null == ipAddress) {
                                return p2pIpAddress;
                            }
                            p2pIpAddress[0] = ipAddress;
                            p2pIpAddress[1] = interfaceName;
                            return p2pIpAddress;
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(TAG, "SocketException getP2pIpAddress failed.");
            }
            return p2pIpAddress;
        }

        /**
         * Handle connect broadcast.
         *
         * @param context The context of activity.
         */
        private void handleConnectivityAction(Context context) {
            // Handles CONNECTIVITY_ACTION. The priority order held by NearFieldUtils is tried
            // first, then Ethernet, then Wi-Fi. If neither is connected, both flags are cleared
            // and the default address is reported as disconnected.
            String ipAddress;
            ConnectivityManager connectionManager =
                    (ConnectivityManager) NearFieldManagerImpl.context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (null == connectionManager) {
                Log.e(TAG, "BroadcastReceiver, connectionManager is null.");
                return;
            }
            NetworkInfo ethNetworkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            NetworkInfo wlanNetworkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // When notifyByPriority finds both a preferred address and an interface in use, it has
            // already reported them, so the per-type checks below are skipped.
            if (notifyByPriority()) {
                Log.d(TAG, "handleConnectivityAction: notified by priority");
                return;
            }

            Log.d(TAG, "handleConnectivityAction: notified by default");
            // Ethernet is checked before Wi-Fi, so with both connected the Ethernet default
            // address and eth0 netmask are the ones reported.
            if (null != ethNetworkInfo && ethNetworkInfo.isConnected()) {
                ethConnected = true;
                Log.i(TAG, "ethernet Connected");
                ipAddress = NearFieldUtils.getInstance().getDefaultIpAddress();
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged("", 0, false, "");
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                        ethConnected, getInterfaceNetmask(ETH0));
            } else if (null != wlanNetworkInfo && wlanNetworkInfo.isConnected()) {
                // No IP yet, retry in a background thread
                ipAddress = NearFieldUtils.getInstance().getIpByInterface(WLAN0);
                // With Wi-Fi connected but wlan0 still lacking an address, the polling thread
                // takes over and wlanConnected stays unchanged until it finds one.
                if ("".equals(ipAddress)) {
                    Log.d(TAG, "wlan Connected, get IP failed, start NotifyInThread");
                    new Thread(this::runWlanOrEthNotifyInThread).start();
                    return;
                }
                wlanConnected = true;
                Log.i(TAG, "wlan Connected");
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged("", 0, false, "");
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                        wlanConnected, getInterfaceNetmask(WLAN0));
            } else {
                // Neither network is connected. The default address is still sent, but with
                // connected false and no netmask, and no reset call comes before it.
                ipAddress = NearFieldUtils.getInstance().getDefaultIpAddress();
                wlanConnected = false;
                ethConnected = false;
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                        false, "");
                Log.i(TAG, "both wlan and ethernet disconnected");
            }
        }

        private void handleWifiApStateAction(Intent intent) {
            // A missing extra reads as 0, which matches neither state constant and falls through
            // to the log-only branch.
            int apState = intent.getIntExtra("wifi_state", 0);
            Log.i(TAG, "SoftAp state = " + String.valueOf(apState));
            // The address is the preferred one from NearFieldUtils, not necessarily the AP's. The
            // netmask uses the interface NearFieldUtils reports in use, falling back to wlan0.
            String localIp = NearFieldUtils.getInstance().getPreferredIpAddress();
            String interfaceNameInUse = NearFieldUtils.getInstance().getInterfaceName();
            Log.i(TAG, "handleWifiApStateChangedAction: interfaceNameInUse:" + interfaceNameInUse);
            String netmask;
            if (!("".equals(interfaceNameInUse))) {
                netmask = getInterfaceNetmask(interfaceNameInUse);
            } else {
                netmask = getInterfaceNetmask(WLAN0);
            }

            if (apState == apStateEnabled) {
                // When the AP is up without an address yet, a named thread polls wlan0 instead;
                // the netmask computed above is not used on that path.
                if ("".equals(localIp)) {
                    Log.i(TAG, "SoftAp localIp is empty");
                    new Thread(this::runWlanApNotifyInThread,
                            "threadToGetWlanApIp").start();
                    return;
                }
                softApEnabled = true;
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged("", 0,
                        false, "");
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(localIp, 0,
                        softApEnabled, netmask);
            } else if (apState == apStateDisabled) {
                // After the AP goes down, a reset is sent, then the remaining preferred address,
                // if any, is reported as connected with the netmask computed above.
                softApEnabled = false;
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged("", 0,
                        false, "");
                if (!("".equals(localIp))) {
                    Log.d(TAG, "SoftAp is disabled, notify networkStateChange");
                    NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(localIp, 0,
                            true, netmask);
                }
            } else {
                Log.d(TAG, "SoftAp is in enabling or disabling state");
            }
        }

        // Re-registers the local device using the preferred address and the last interface name
        // NearFieldUtils recorded. An empty address is logged but still registered; the method
        // stops only on an empty device name or on a null id, address or interface name.
        private void handleThisDeviceChanged(String ipAddress) {
            String deviceName = getDeviceName();
            if ("".equals(deviceName)) {
                Log.e(TAG, "BroadcastReceiver, deviceName empty.");
                return;
            }
            Log.i(TAG, "BroadcastReceiver, deviceName changes");
            String deviceId = getDeviceIdJson();
            if (null == deviceId) {
                Log.e(TAG, "BroadcastReceiver, deviceId null.");
                return;
            }

            if (null == ipAddress) {
                Log.e(TAG, "BroadcastReceiver, ipAddress null.");
                return;
            } else if ("".equals(ipAddress)) {
                Log.e(TAG, "BroadcastReceiver, ipAddress empty.");
            }

            String interfaceName = NearFieldUtils.getLastInterfaceName();
            if (null == interfaceName) {
                Log.e(TAG, "BroadcastReceiver, deviceId null.");
                return;
            }

            int deviceType = getDeviceType();
            if (registerDevice2(deviceName, deviceId,
                    interfaceName, ipAddress, deviceType) != 0) {
                Log.e(TAG, "BroadcastReceiver, Register device failed.");
            }
        }

        // A connected NetworkInfo in the 'networkInfo' extra starts the polling thread. A missing
        // or disconnected one clears p2pConnected and sends a type-1 report with whatever p2p
        // address is still present and no netmask.
        private void handleP2pConnectionChanged(Intent intent, String action) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            Log.i(TAG, "WIFI_P2P_CONNECTION_CHANGED_ACTION with action: " + action);
            if (null != networkInfo && networkInfo.isConnected()) {
                // Wait for the P2P address in a background thread
                new Thread(this::runP2pNotifyInThread).start();
            } else {
                p2pConnected = false;
                Log.i(TAG, "P2p disconnected.");
                NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(
                        getP2pIpAddress()[0], 1, p2pConnected, "");
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                Log.e(TAG, "onReceive, intent is null");
                return;
            }

            final String action = intent.getAction();
            Log.d(TAG, "onReceive action get:" + action);
            // Actions are matched as literal strings; any other action is only logged.
            if ("android.net.wifi.p2p.THIS_DEVICE_CHANGED".equals(action)) {
                handleThisDeviceChanged(NearFieldUtils.getInstance().getPreferredIpAddress());
            } else if ("android.net.wifi.p2p.CONNECTION_STATE_CHANGE".equals(action)) {
                handleP2pConnectionChanged(intent, action);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handleConnectivityAction(context);
            } else if (wifiApStateAction.equals(action)) {
                handleWifiApStateAction(intent);
            } else {
                Log.d(TAG, "Unhandled action:" + action);
            }
        }
    };

    /**
     * Returns 2 to the power increment for 0..31 and 0 otherwise, so 3 gives 8 and 5 gives 32. For
     * 31 it builds 1 << 31, which in a signed int is Integer.MIN_VALUE, the top bit alone; the ~0
     * mask leaves it unchanged.
     */
    private int powerOfTwo(int increment) {
        if (increment >= 0 && increment < 31) {
            return (int) Math.pow(2, increment);
        } else if (increment == 31) {
            return ((~0) & (1 << 31));
        } else {
            Log.e(TAG, "getPowerOf2Value increment exceed 31");
            return 0;
        }
    }

    /**
     * Overwrites any earlier package for the same module, so the latest connect state change
     * decides which prefix sendData2 uses.
     */
    private static void putModulePackage(String moduleName, String packageName) {
        modulePackages.put(moduleName, packageName);
    }

    /**
     * hichain key agreement stub
     *
     * @param jsonString jsonString
     * @param authCode   authCode
     * @param keySize    keySize
     * @return always 0
     */
    public static int authKeyAgree(String jsonString, String authCode, int keySize) {
        return 0;
    }
    /**
     * Only logs; it does no other work.
     */
    public static void hichainGetInstance() {
        Log.d(TAG, "hichainGetInstance");
    }
    /**
     * Hichain parameter initialization stub
     *
     * @param groupId    groupId
     * @param myDeviceId myDeviceId
     * @param selfName   selfName
     * @param device     device
     * @param moduleId   moduleId
     * @param inputWord  inputWord
     * @return always 0
     */
    public static int hichainParaInit(String groupId, String myDeviceId, String selfName, int device,
                                      int moduleId, String inputWord) {
        return 0;
    }

    /**
     * Log the service name and report it as running
     *
     * @param serviceName serviceName
     * @return always true
     */
    public static boolean isServiceRunning(String serviceName) {
        Log.d(TAG, "service running " + serviceName);
        return true;
    }

    /**
     * Log the service name and report it as bound
     *
     * @param serviceName serviceName
     * @return always true
     */
    public static boolean onehopBindService(String serviceName) {
        Log.d(TAG, "bind service " + serviceName);
        return true;
    }

    /**
     * unbind Service
     *
     * @param serviceName serviceName
     */
    public static void onehopUnbindService(String serviceName) {
        Log.d(TAG, "unbind Service " + serviceName);
    }

    /**
     * Get the service instance of singleton.
     *
     * @return Instance of service
     */
    public static synchronized NearFieldManagerImpl getInstance() {
        // Because the method is synchronized, concurrent first calls create a single instance, and
        // every later call returns that same object.
        if (instance == null) {
            instance = new NearFieldManagerImpl();
        }
        return instance;
    }

    /**
     * get device Type
     *
     * @return Device Type
     */
    public int getDeviceType() {
        // Returns the type last set by setDeviceNameAndType, or 0 before any call.
        Log.d(TAG, "sDeviceType: " + deviceType);
        return deviceType;
    }

    /**
     * Register the capability bitmap
     *
     * @param capabilityBitmapNum Number of coded capability fields registered
     * @param capabilityBitmap    Array of coded capability fields registered
     * @return Executed return value
     */
    public int registerCapability2(int capabilityBitmapNum,
                                   int[] capabilityBitmap) {
        Log.d(TAG, "registerCapability() called with: capabilityBitmapNum = " + capabilityBitmapNum
                + ", capabilityBitmap = " + Arrays.toString(capabilityBitmap));
        // Forwards the arguments unchanged and returns native's result; logCapabilityRegistration
        // treats 0 as success.
        return NearFieldManagerUtilsNative.nativeRegisterCapability(capabilityBitmapNum, capabilityBitmap);
    }

    private static String getBasePackageName() {
        return basePackageName;
    }

    /**
     * Builds the id sent to native registration. A set deviceId is wrapped as a JSON object with
     * one UDID field, so 'abc' becomes {"UDID":"abc"}. If wrapping fails the raw id is used, and
     * with no id set NearFieldUtils is asked using the stored context.
     */
    private String getDeviceIdJson() {
        String deviceIdJson = "";
        if (!"".equals(NearFieldManagerImpl.deviceId)) {
            String deviceId = NearFieldManagerImpl.deviceId;
            deviceIdJson = deviceId;
            JSONObject deviceIdObject = new JSONObject();
            try {
                deviceIdObject.put("UDID", deviceId);
                deviceIdJson = deviceIdObject.toString();
            } catch (JSONException e) {
                Log.e(TAG, "JSONException, get deviceIdJson failed.");
            }
        } else {
            deviceIdJson = NearFieldUtils.getInstance().getUdidJson(NearFieldManagerImpl.context);
        }
        return deviceIdJson;
    }

    private void logCapabilityRegistration(int capabilityBitmapNum,
                                           int[] capabilityBitmap) {
        // Only logs the outcome; startListen and stopListen continue whatever native returns.
        if (registerCapability2(capabilityBitmapNum, capabilityBitmap) == 0) {
            Log.d(TAG, "Register capability succeed with capabilityBitmapNum = " + capabilityBitmapNum
                    + ", capabilityBitmap = " + Arrays.toString(capabilityBitmap));
        } else {
            Log.e(TAG, "Register capability failed with capabilityBitmapNum = " + capabilityBitmapNum
                    + ", capabilityBitmap = " + Arrays.toString(capabilityBitmap));
        }
    }

    /**
     * The dotted IPv4 netmask of the first non-loopback IPv4 address on the named interface, built
     * from its prefix length, or "" when none matches or enumeration fails.
     */
    private String getInterfaceNetmask(String interfaceName) {
        String noNetmask = "";
        int bitLength = 8;
        int ipLength = 4;
        int bitValue = 0xff;
        try {
            Enumeration<NetworkInterface> enumerationNi = NetworkInterface.getNetworkInterfaces();
            if (null == enumerationNi) {
                Log.e(TAG, "enumerationNi is null");
                return noNetmask;
            }

            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();
                String interfaceNameRaw = networkInterface.getDisplayName();
                // As in getP2pIpAddress, a null display name on any interface ends the search with
                // an empty netmask.
                if (null == interfaceNameRaw) {
                    Log.e(TAG, "network interfaceName is null");
                    return noNetmask;
                }

                // Passing the p2p prefix itself matches any interface whose lowercased name starts
                // with it; any other name must equal the display name exactly, case included.
                if (P2P_INTERFACE_N.equals(interfaceName)) {
                    if (!interfaceNameRaw.toLowerCase(Locale.ENGLISH).startsWith(P2P_INTERFACE_N)) {
                        continue;
                    }
                } else if (!interfaceName.equals(interfaceNameRaw)) {
                    continue;
                }

                List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                for (int addressIndex = 0; addressIndex < interfaceAddresses.size(); addressIndex++) {
                    InetAddress inetAddress = interfaceAddresses.get(addressIndex).getAddress();
                    if (null == inetAddress) {
                        continue;
                    }
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        int netMaskLength = interfaceAddresses.get(addressIndex).getNetworkPrefixLength();
                        StringBuilder netMask = new StringBuilder();
                        int[] netMaskByte = new int[ipLength];
                        // Each octet takes 8 bits of the prefix, and a partial octet keeps its top
                        // n bits via 255 - (255 >> n). For /20 this gives 255, 255, then 255 - 15
                        // = 240, then 0, so 255.255.240.0.
                        for (int i = 0; i < ipLength; i++) {
                            if (netMaskLength >= bitLength) {
                                netMaskByte[i] = bitValue;
                                netMaskLength -= bitLength;
                            } else if (netMaskLength > 0) {
                                netMaskByte[i] = bitValue - (bitValue >> netMaskLength);
                                // Subtracting 8 here drives the count to zero or below, so every
                                // later octet falls to 0.
                                netMaskLength -= bitLength;
                            } else {
                                netMaskByte[i] = 0;
                            }
                            netMask.append(netMaskByte[i]);
                            if (i < ipLength - 1) {
                                netMask.append(".");
                            }
                        }

                        return netMask.toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "get nic IP failed");
        }
        return noNetmask;
    }

    /**
     * Returns null for a module with no recorded peer package; sendData2 rejects that with -1.
     */
    private static String getModulePackage(String moduleName) {
        return modulePackages.get(moduleName);
    }

    /**
     * Reports the preferred address on the interface NearFieldUtils says is in use, preceded by a
     * reset. Returns true only when both the address and the interface name are non-empty, so
     * callers fall back to their own per-network logic otherwise.
     */
    private boolean notifyByPriority() {
        String ipAddress = NearFieldUtils.getInstance().getPreferredIpAddress();
        if ("".equals(ipAddress)) {
            Log.e(TAG, "notifyByPriority: ipAddress is null");
            return false;
        }
        String netmask = "";
        String interfaceNameInUse = NearFieldUtils.getInstance().getInterfaceName();
        if (!("".equals(interfaceNameInUse))) {
            netmask = getInterfaceNetmask(interfaceNameInUse);
            Log.e(TAG, "notifyByPriority interfaceNameInUse: " + interfaceNameInUse);
            NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged("", 0, false, "");
            NearFieldManagerUtilsNative.nativeNotifyNetworkStateChanged(ipAddress, 0,
                    true, netmask);
            return true;
        }
        Log.e(TAG, "notifyByPriority: interfaceNameInUse is null");
        return false;
    }

    /**
     * Register a module and its callback
     *
     * @param packageModuleName package-mudlueName
     * @param callback interface IDiscoveryCallback
     * @return Executed returnValue
     */
    public int registerModule2(String packageModuleName, IDiscoveryCallback callback) {
        // Invalid arguments return -4 before any state changes.
        if (packageModuleName == null) {
            Log.e(TAG, "registerModule, moduleName null");
            return -4;
        } else if ("".equals(packageModuleName)) {
            Log.e(TAG, "registerModule, moduleName empty");
            return -4;
        } else if (callback == null) {
            Log.e(TAG, "registerModule, callback null");
            return -4;
        }

        String srcPkg = getBasePackageName();
        if ("".equals(srcPkg)) {
            return -1;
        }
        // The caller's name gets the base package and '+' in front, the same form the native
        // callbacks rebuild before lookup.
        packageModuleName = srcPkg + "+" + packageModuleName;
        Log.d(TAG, "registerModule() called with: packageModuleName = " + packageModuleName);

        if (moduleCallbacks.containsKey(packageModuleName)) {
            Log.d(TAG, "registerModule, registered before");
        }
        // The callback is stored first. If native returns non-zero, the map is put back as it was:
        // the old callback restored, or the new key removed. A successful re-registration replaces
        // the old callback.
        IDiscoveryCallback previous = moduleCallbacks.put(packageModuleName, callback);
        int result = NearFieldManagerUtilsNative.nativeRegisterModule(packageModuleName);
        if (result != 0) {
            if (previous == null) {
                moduleCallbacks.remove(packageModuleName);
            } else {
                moduleCallbacks.put(packageModuleName, previous);
            }
        }
        return result;
    }

    /**
     * Cancel the registration of a module
     *
     * @param packageModuleName package-mudlueName
     * @return Executed returnValue
     */
    public int unregisterModule2(String packageModuleName) {
        // Returns -4 for a null or empty name, -2 when the key was never registered, and native's
        // result otherwise. The map entry is removed before the native call, so it stays removed
        // even if native fails.
        if (packageModuleName == null) {
            Log.e(TAG, "unregisterModule, moduleName null");
            return -4;
        } else if ("".equals(packageModuleName)) {
            Log.e(TAG, "unregisterModule, moduleName empty");
            return -4;
        }
        String srcPkg = getBasePackageName();
        packageModuleName = srcPkg + "+" + packageModuleName;
        if ("".equals(srcPkg)) {
            return -1;
        }
        Log.d(TAG, "unregisterModule() called with: packageModuleName = " + packageModuleName);
        int result;
        if (moduleCallbacks.containsKey(packageModuleName)) {
            moduleCallbacks.remove(packageModuleName);
            result = NearFieldManagerUtilsNative.nativeUnregisterModule(packageModuleName);
        } else {
            Log.e(TAG, "unregisterModule() packageModuleName = " + packageModuleName + " is not found.");
            result = -2;
        }
        return result;
    }

    /**
     * Search device Start
     *
     * @param packageModuleName package-mudlueName
     * @param flag trust device set true
     * @return Executed returnValue
     */
    public int startDeviceFind2(String packageModuleName, boolean flag) {
        // Unlike registration, an empty name is accepted and the key is not checked against
        // moduleCallbacks; flag goes to native unchanged.
        if (null == packageModuleName) {
            Log.e(TAG, "startDeviceFind, moduleName null");
            return -4;
        }
        String packageName = getBasePackageName();
        if ("".equals(packageName)) {
            return -1;
        }
        packageModuleName = packageName + "+" + packageModuleName;
        Log.d(TAG, "startDeviceFind() called with: packageModuleName = "
                + packageModuleName + ", trust = " + flag);
        return NearFieldManagerUtilsNative.nativeStartDeviceFind(packageModuleName, flag);
    }

    /**
     * Connect device
     *
     * @param remoteNodeId peer UDID
     * @param packageModuleName package-mudlueName
     * @param nodeLinkType node link type
     * @param remoteNodeServiceInfo Broadcast data
     * @return Executed returnValue
     */
    public int connectDevice2(String remoteNodeId, String packageModuleName,
                              int nodeLinkType, String remoteNodeServiceInfo) {
        // Checks in order: module name, remote id of at most 96 characters, link type 1 or 2, info
        // of at most 1024 characters. The first failure returns -4.
        if (packageModuleName == null) {
            Log.e(TAG, "connectDevice, moduleName null");
            return -4;
        } else if (remoteNodeId == null) {
            Log.e(TAG, "connectDevice, deviceId null");
            return -4;
        } else if (remoteNodeId.length() > 48 * 2) {
            Log.e(TAG, "connectDevice, deviceId overlength");
            return -4;
        } else if (nodeLinkType != 1 && nodeLinkType != 2) {
            Log.e(TAG, "connectDevice, type wrong");
            return -4;
        } else if (remoteNodeServiceInfo == null) {
            Log.e(TAG, "connectDevice, extInfo null");
            return -4;
        } else if (remoteNodeServiceInfo.length() > 256 * 4) {
            Log.e(TAG, "connectDevice, extInfo overlength");
            return -4;
        }
        String srcPkg = getBasePackageName();
        if ("".equals(srcPkg)) {
            return -1;
        }
        packageModuleName = srcPkg + "+" + packageModuleName;
        // The limit applies to the prefixed key. The base package is 21 characters, plus one for
        // '+', so module names of up to 42 characters pass.
        if (packageModuleName.length() > 64) {
            Log.e(TAG, "connectDevice, packageModuleName overlength");
            return -4;
        }
        Log.d(TAG, "connectDevice() called with: packageModuleName = " + packageModuleName);
        int result;
        // Only a module registered through registerModule2 can connect; any other name gets -2
        // without reaching native code.
        if (moduleCallbacks.containsKey(packageModuleName)) {
            result = NearFieldManagerUtilsNative.nativeConnectDevice(
                    remoteNodeId, packageModuleName, nodeLinkType, remoteNodeServiceInfo);
        } else {
            Log.e(TAG, "connectDevice() packageModuleName = " + packageModuleName + " is not found.");
            result = -2;
        }
        return result;
    }

    /**
     *DisConnect device
     *
     * @param remoteNodeId peer UDID
     * @param packageModuleName package-mudlueName
     * @param nodeLinkType Connection Link Type
     * @param disconnectPara DisConnection parameter
     * @return Executed returnValue
     */
    public int disconnectDevice(String remoteNodeId, String packageModuleName,
                                int nodeLinkType, String disconnectPara) {
        // Validation order, length limits and return codes match connectDevice2 for the same
        // arguments.
        if (packageModuleName == null) {
            Log.e(TAG, "disConnectDevice, moduleName null");
            return -4;
        } else if (remoteNodeId == null) {
            Log.e(TAG, "disConnectDevice, deviceId null");
            return -4;
        } else if (remoteNodeId.length() > 48 * 2) {
            Log.e(TAG, "disConnectDevice, deviceId overlength");
            return -4;
        } else if (nodeLinkType != 1 && nodeLinkType != 2) {
            Log.e(TAG, "disConnectDevice, type wrong");
            return -4;
        } else if (disconnectPara == null) {
            Log.e(TAG, "disConnectDevice, extInfo null");
            return -4;
        } else if (disconnectPara.length() > 256 * 4) {
            Log.e(TAG, "disConnectDevice, extInfo overlength");
            return -4;
        }
        String srcPkg = getBasePackageName();
        if ("".equals(srcPkg)) {
            return -1;
        }
        packageModuleName = srcPkg + "+" + packageModuleName;
        if (packageModuleName.length() > 64) {
            Log.e(TAG, "disConnectDevice, packageModuleName overlength");
            return -4;
        }
        Log.d(TAG, "disConnectDevice() called with: packageModuleName = " + packageModuleName);
        int result;
        if (moduleCallbacks.containsKey(packageModuleName)) {
            result = NearFieldManagerUtilsNative.nativeDisconnectDevice(
                    remoteNodeId, packageModuleName, nodeLinkType, disconnectPara);
        } else {
            Log.e(TAG, "disConnectDevice() packageModuleName = " + packageModuleName + " is not found.");
            result = -2;
        }
        return result;
    }

    /**
     * Upload local Device
     *
     * @param localNodeName Device Name
     * @param localNodeId Device UUID
     * @param ifName interface name
     * @param localNodeIp Device IP
     * @param localNodeType device type
     * @return Executed returnValue
     */
    public synchronized int registerDevice2(String localNodeName, String localNodeId, String ifName,
                                             String localNodeIp, int localNodeType) {
        // Synchronized on the singleton, so registrations from the receiver, its polling threads
        // and startListen reach native code one at a time.
        Log.d(TAG, "registerDevice() is called.");
        return NearFieldManagerUtilsNative.nativeRegisterDevice(localNodeName, localNodeId, ifName,
                localNodeIp, localNodeType);
    }

    /**
     *Service data upload
     *
     * @param serviceData Broadcast data
     * @return Executed returnValue
     */
    public int registerServiceData2(String serviceData) {
        // Sends the string as given; startListen passes the comma-joined list built by
        // setServiceData.
        Log.d(TAG, "registerServiceData() called with: serviceData = " + serviceData);
        return NearFieldManagerUtilsNative.nativeRegisterServiceData(serviceData);
    }

    /**
     *Send data
     *
     * @param sendDataPara transmission parameter
     * @return Executed returnValue
     */
    public int sendData2(SendDataPara sendDataPara) {
        if (sendDataPara == null) {
            Log.e(TAG, "sendData, sendDataPara null");
            return -4;
        }
        // The module name on the parameter must be the bare name recorded by
        // onDeviceConnectStateChanged, since that is the key of modulePackages.
        Log.d(TAG, "sendData() called");
        // The package comes from the map filled in onDeviceConnectStateChanged; an unknown module
        // gives null here, which is rejected the same way as an empty package.
        String srcPkg = getModulePackage(sendDataPara.moduleName);
        if (srcPkg == null || "".equals(srcPkg)) {
            return -1;
        }
        // The caller's object is changed in place to carry the prefixed name, so passing the same
        // object again needs moduleName reset to the bare name first.
        sendDataPara.moduleName = srcPkg + "+" + sendDataPara.moduleName;
        // The prefixed name is registered with native code before every send; a non-zero result is
        // returned and the send is skipped.
        int result = NearFieldManagerUtilsNative.nativeRegisterModule(sendDataPara.moduleName);
        if (result != 0) {
            return result;
        }
        return NearFieldManagerUtilsNative.nativeSendData(sendDataPara);
    }

    /**
     * Set local device information
     *
     * @param localNodeName Local device name
     * @param localNodeType local Device Type
     */
    public void setDeviceNameAndType(String localNodeName, int localNodeType) {
        // A null name is ignored and the type is kept too; any other name, including an empty one,
        // replaces both fields.
        if (null == localNodeName) {
            Log.e(TAG, "setDeviceInfo, deviceName is null");
            return;
        }
        if (!NearFieldManagerImpl.deviceName.equals(localNodeName)) {
            Log.i(TAG, "setDeviceInfo, sDeviceName changes");
        }
        NearFieldManagerImpl.deviceName = localNodeName;
        NearFieldManagerImpl.deviceType = localNodeType;
    }

    public void setDeviceId(String deviceId) {
        // Ids that are null, empty or longer than 64 characters are rejected, and the previous id
        // is kept.
        if (deviceId == null || "".equals(deviceId) || deviceId.length() > 64) {
            Log.e(TAG, "setDeviceInfo, deviceId is invalid");
            return;
        }
        if (!NearFieldManagerImpl.deviceId.equals(deviceId)) {
            Log.i(TAG, "setDeviceInfo, sDeviceId changes");
        }
        NearFieldManagerImpl.deviceId = deviceId;
    }

    /**
     * Get local device name
     *
     * @return local device name
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Get local device UDID
     *
     * @param context Environment-related
     * @return local device UDID
     */
    public String getDeviceId(Context context) {
        // A set id wins; the fallback asks NearFieldUtils using the context stored by init.
        if (!"".equals(deviceId)) {
            return deviceId;
        }
        return NearFieldUtils.getInstance().getUdid(NearFieldManagerImpl.context);
    }

    /**
     * 回调接口
     *
     * @param packageModuleName package-mudlueName
     * @param commonQueryInfo callback information
     * @return communal call back
     */
    public static String onCommonCallback(String packageModuleName, String commonQueryInfo) {
        // Called from native code. It looks the callback up by the key exactly as given, without
        // the prefix rewrite the other callbacks apply, and returns "" for null input, a missing
        // callback or a RemoteException.
        if (packageModuleName == null) {
            Log.e(TAG, "onCommonCallback, packageModuleName null");
            return "";
        } else if (commonQueryInfo == null) {
            Log.e(TAG, "onCommonCallback, para null");
            return "";
        }
        Log.d(TAG, "onCommonCallback called with: packageModuleName = " + packageModuleName);
        IDiscoveryCallback callback = moduleCallbacks.get(packageModuleName);
        if (callback == null) {
            Log.e(TAG, "onCommonCallback, callback is not found.");
        } else {
            try {
                // The callback's reply string goes back to native code unchanged.
                return callback.queryCustomInfo(commonQueryInfo);
            } catch (RemoteException e) {
                Log.e(TAG, "onCommonCallback, RemoteException");
            }
        }
        return "";
    }

    /**
     * Get local device IP address
     *
     * @return ipAddress
     */
    public String getPreferredIpAddress() {
        Log.d(TAG, "getPreferredIpAddress exec");
        return NearFieldUtils.getInstance().getPreferredIpAddress();
    }

    /**
     * Send the callback interface of the correlation state change
     *
     * @param packageModuleName package-mudlueName
     * @param sendCallbackInfo callback information
     */
    public static void onSendStateUpdated(String packageModuleName, String sendCallbackInfo) {
        if (packageModuleName == null) {
            Log.e(TAG, "onSendStateUpdated, moduleName null");
            return;
        } else if (sendCallbackInfo == null) {
            Log.e(TAG, "onSendStateUpdated, para null");
            return;
        }
        Log.d(TAG, "onSendStateUpdated called with: packageModuleName = " + packageModuleName);
        // Replaces everything up to the first '+' with the local base package, so 'peer.pkg+cast'
        // becomes the base package followed by '+cast'. With no '+', indexOf gives -1 and the
        // whole string is kept as the module part.
        String localPackageModuleName = packageModuleName.substring(packageModuleName.indexOf('+') + 1);
        localPackageModuleName = getBasePackageName() + "+" + localPackageModuleName;
        IDiscoveryCallback callback = moduleCallbacks.get(localPackageModuleName);
        if (callback == null) {
            Log.e(TAG, "onSendStateUpdated, callback is not found.");
            return;
        }
        try {
            // Send-state updates are delivered through the callback's onDeviceLost method.
            callback.onDeviceLost(sendCallbackInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "onSendStateUpdated, RemoteException");
        }
    }

    /**
     * Appends one value to the comma-separated list. It ignores null, empty and exact-duplicate
     * values and refuses any growth to 64 characters or more.
     */
    public static void setServiceData(String serviceDataNew) {
        if (serviceDataNew == null) {
            Log.e(TAG, "setServiceData, serviceData is null");
            return;
        }
        int dataMaxLength = 64;
        String comma = ",";
        Log.d(TAG, "setServiceData, sServiceData=[" + NearFieldManagerImpl.serviceData + "], serviceData=["
                + serviceDataNew + "]");
        // Entries are compared whole after splitting at commas, so only a value equal to an
        // existing entry is treated as a duplicate and dropped.
        if ("".equals(serviceDataNew)
                || Arrays.asList(NearFieldManagerImpl.serviceData.split(comma)).contains(serviceDataNew)) {
            Log.e(TAG, "setServiceData, serviceData exists");
            return;
        }
        // The check adds the two lengths without the separating comma, so 20 stored plus 44 new
        // makes 64 and is rejected, while 43 new is accepted.
        if (NearFieldManagerImpl.serviceData.length() + serviceDataNew.length() >= dataMaxLength) {
            Log.e(TAG, "setServiceData, serviceData is too long");
            return;
        }
        // The first value is stored bare and later ones follow a comma, so 'a' then 'b' gives
        // 'a,b'.
        if ("".equals(NearFieldManagerImpl.serviceData)) {
            NearFieldManagerImpl.serviceData += serviceDataNew;
        } else {
            NearFieldManagerImpl.serviceData += comma;
            NearFieldManagerImpl.serviceData += serviceDataNew;
        }
    }

    /**
     * Find the initiating callback interface between devices
     *
     * @param packageModuleName remote package-mudlueName
     * @param connectStateInfo connect state information
     */
    public static void onDeviceConnectStateChanged(String packageModuleName, String connectStateInfo) {
        if (packageModuleName == null) {
            Log.e(TAG, "onDeviceConnectStateChanged, packageModuleName null");
            return;
        } else if (connectStateInfo == null) {
            Log.e(TAG, "onDeviceConnectStateChanged, para null");
            return;
        }
        Log.d(TAG, "onDeviceConnectStateChanged remote called with: packageModuleName = " + packageModuleName);
        // As in onSendStateUpdated, the peer prefix is swapped for the local one, while the bare
        // module name is kept for the package record below.
        String localPackageModuleName = packageModuleName.substring(packageModuleName.indexOf('+') + 1);
        String orgin = localPackageModuleName;
        localPackageModuleName = getBasePackageName() + "+" + localPackageModuleName;
        Log.d(TAG, "onDeviceConnectStateChanged local called with: packageModuleName = " + localPackageModuleName);
        IDiscoveryCallback callback = null;
        // A missing key or a null stored value returns early, and then no package is recorded
        // either.
        if (moduleCallbacks.containsKey(localPackageModuleName)) {
            Log.d(TAG, "localPackageModuleName is contained");
            callback = moduleCallbacks.get(localPackageModuleName);
            if (callback == null) {
                Log.e(TAG, "onDeviceConnectStateChanged, callback is not found: " + localPackageModuleName);
                return;
            }
        } else {
            Log.e(TAG, "localPackageModuleName is not contained");
            return;
        }
        try {
            // Delivered through onDiscoveryStopped. The package is recorded after the call
            // returns, including when it throws RemoteException.
            callback.onDiscoveryStopped(connectStateInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "onDeviceConnectStateChanged, RemoteException");
        }
        // Stores the peer's prefix, the text before the first '+', under the bare module name for
        // sendData2.
        putModulePackage(orgin, packageModuleName.substring(0, packageModuleName.indexOf('+')));
    }

    /**
     * Find the callback interface of the model
     *
     * @param packageModuleName package-mudlueName
     * @param deviceInfoList Device information Set
     */
    public static void onDeviceListChanged(String packageModuleName, List<DeviceInfo> deviceInfoList) {
        if (packageModuleName == null) {
            Log.e(TAG, "onDeviceListChanged, moduleName null");
            return;
        } else if (deviceInfoList == null) {
            Log.e(TAG, "onDeviceListChanged, DeviceInfo list null");
            return;
        }
        Log.d(TAG, "onDeviceListChanged called with: packageModuleName = " + packageModuleName);

        // Unlike onDataReceived, the key is used as given, so native code must pass the local
        // base-prefixed form.
        IDiscoveryCallback callback = moduleCallbacks.get(packageModuleName);
        if (callback == null) {
            Log.e(TAG, "onDeviceListChanged() packageModuleName = " + packageModuleName + " callback is not found.");
            return;
        }
        try {
            Log.d(TAG, "onDeviceListChanged callback with: packageModuleName = " + packageModuleName);
            callback.onDevicesFound(deviceInfoList);
        } catch (RemoteException e) {
            Log.e(TAG, "onDeviceListChanged, RemoteException");
        }
    }

    /**
     * @param packageModuleName package-mudlueName
     * @param srcDeviceId Send peer udid
     * @param sourceModuelId Send peer mudlueId
     * @param dataType Data type
     * @param data Data content
     * @param length Data length
     */
    public static void onDataReceived(String packageModuleName, String srcDeviceId,
                                      String sourceModuelId, int dataType, byte[] data, int length) {
        if (packageModuleName == null) {
            Log.e(TAG, "onDataReceived, packageModuleName null");
            return;
        }
        Log.d(TAG, "onDataReceived called with: packageModuleName = " + packageModuleName + " len = " + length);
        // Rewrites the peer prefix to the local base package before the lookup, as
        // onSendStateUpdated does. The remaining arguments are passed through without checks.
        packageModuleName = packageModuleName.substring(packageModuleName.indexOf('+') + 1);
        packageModuleName = getBasePackageName() + "+" + packageModuleName;
        IDiscoveryCallback callback = moduleCallbacks.get(packageModuleName);
        if (callback == null) {
            Log.e(TAG, "onDataReceived, callback is not found.");
            return;
        }
        try {
            callback.onDataReceived(srcDeviceId, dataType, data, length, sourceModuelId);
        } catch (RemoteException e) {
            Log.e(TAG, "onDataReceived, RemoteException");
        }
    }

    /**
     * Store the context, check system properties and register the network receiver
     *
     * @param context Environment-related
     */
    public void init(Context context) {
        // The context is stored before the receiver is registered, because
        // registerConnectivityReceiver and the handlers read this static field.
        NearFieldManagerImpl.context = context;
        NearFieldUtils.getInstance().checkSystemProperty();
        registerConnectivityReceiver();
    }

    /**
     * registerReceiver
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(wifiApStateAction);
        // A priority of 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts.
        intentFilter.setPriority(1000);
        context.registerReceiver(receiver, intentFilter);
    }

    public void setNetworkPriority(List<String> networkPriority) {
        // Does nothing when NearFieldUtils reports a system-applied priority. Otherwise only
        // ArrayList instances are taken; other List types are ignored, and the new order is
        // reported at once through notifyByPriority.
        boolean appliedSystemProperty = NearFieldUtils.getInstance().isSystemPriorityApplied();
        if (appliedSystemProperty) {
            Log.d(TAG, "setNetworkPriority: priority already set by system");
            return;
        }
        if (networkPriority instanceof ArrayList) {
            NearFieldUtils.getInstance().setNetworkPriority((ArrayList) networkPriority);
            notifyByPriority();
        }
    }

    /**
     * Register a callback for listening for
     *
     * @param moduleName Module Name
     * @param serviceFilter Service filter content
     * @param callback interface IDiscoveryCallback
     */
    public boolean startListen(String moduleName, ServiceFilter serviceFilter,
                               IDiscoveryCallback callback) {
        // Registers the local device first; only then does it map the service name to a capability
        // bit, publish the bitmap and service data, and register the module. An unsupported
        // service name returns false after device registration has already happened.
        Log.d(TAG, "startListen: moduleId: " + moduleName);
        String deviceName = getDeviceName();
        String deviceId = getDeviceIdJson();
        String ipAddress = NearFieldUtils.getInstance().getPreferredIpAddress();
        // The address and interface name may be empty; they go to native registration unchanged.
        String interfaceName = NearFieldUtils.getLastInterfaceName();
        if (registerDevice2(deviceName, deviceId,
                interfaceName, ipAddress, getDeviceType()) != 0) {
            Log.d(TAG, "Register device failed.");
            return false;
        }
        Log.d(TAG, "Register device success.");
        String serviceName = serviceFilter.getServiceName();
        Log.i(TAG, "serviceName is " + serviceName);
        // castPlus maps to bit 3 (value 8) and dvKit to bit 5 (value 32), so with both listening
        // the word holds 40.
        switch (serviceName) {
            case "castPlus":
                serviceTypes.put(moduleName, 3);
                capabilityBitmap[0] |= powerOfTwo(3); // bit 3 marks castPlus
                break;
            case "dvKit":
                serviceTypes.put(moduleName, 5);
                capabilityBitmap[0] |= powerOfTwo(5); // bit 5 marks dvKit
                break;
            default:
                Log.e(TAG, "startListen, service:" + serviceName + " not supported");
                return false;
        }
        serviceNames.put(moduleName, serviceName);
        // The bit is set and registered before the later steps; a later failure returns false
        // without clearing it.
        logCapabilityRegistration(1, capabilityBitmap);
        if (registerServiceData2(serviceData) != 0) {
            Log.e(TAG, "startListen:registerServiceData failed.");
            return false;
        }
        // registerModule2 adds the prefix itself, so moduleName here is the bare name, also used
        // as the key of serviceTypes and serviceNames.
        if (registerModule2(moduleName, callback) != 0) {
            Log.e(TAG, "startListen:registerModule failed.");
            return false;
        }
        return true;
    }

    /**
     * Register the module and start device discovery
     *
     * @param moduleName Module Name
     * @param serviceInfo Service information
     * @param callback interface IDiscoveryCallback
     */
    public boolean startBiBroadcast(String moduleName, ServiceInfo serviceInfo,
                                    IDiscoveryCallback callback) {
        // Registers the module, then starts discovery with flag false; serviceInfo is not read.
        // Returns true only when both calls return 0.
        Log.d(TAG, "StartBiBroadcast: moduleId: " + moduleName);
        if (registerModule2(moduleName, callback) != 0) {
            return false;
        }
        return startDeviceFind2(moduleName, false) == 0;
    }

    /**
     * Stop broadcasting from listening
     *
     * @param stopListenName Module Name
     */
    public boolean stopListen(String stopListenName) {
        Log.d(TAG, "stopListen: moduleId: " + stopListenName);
        // A module that never listened counts as stopped, so repeated calls return true.
        if (!serviceTypes.containsKey(stopListenName)) {
            Log.d(TAG, "stopListen: moduleId(" + stopListenName + ") did not call startListen");
            return true;
        }
        // Removing the entry first means the containsValue checks below see only other modules
        // still listening.
        serviceTypes.remove(stopListenName);
        String serviceName = serviceNames.get(stopListenName);
        switch (serviceName) {
            case "castPlus":
                // Bit 3 is cleared only when no other module still listens for castPlus.
                if (!serviceTypes.containsValue(3)) {
                    capabilityBitmap[0] &= ~powerOfTwo(3); // bit 3 marks castPlus
                }
                break;
            case "dvKit":
                // Same rule as above for bit 5; it is cleared only when no other module still
                // listens for dvKit.
                if (!serviceTypes.containsValue(5)) {
                    capabilityBitmap[0] &= ~powerOfTwo(5); // bit 5 marks dvKit
                }
                break;
            default:
                Log.e(TAG, "stopListen, service:" + serviceName + " did not call startListen");
                return false;
        }
        serviceNames.remove(stopListenName);
        // The updated bitmap is re-registered even when the bit stayed set.
        logCapabilityRegistration(1, capabilityBitmap);
        return true;
    }

    /**
     * Determine whether unregistered Module is succeeded
     *
     * @param moduleName packageModuleName
     */
    public boolean unregisterModuleSucceeded(String moduleName) {
        // True only when the prefixed key was registered and native unregistration returned 0.
        return unregisterModule2(moduleName) == 0;
    }

}
