/*
 * Derives a per-installation device id and picks a local IPv4 address by network-interface
 * priority. The id starts as a random UUID written once to a file in the app's files directory, is
 * cached in a static field and is hashed with SHA-256 into uppercase hex. Address selection uses
 * the priority read from a system property when checkSystemProperty applied it, otherwise the list
 * given to setNetworkPriority, and in either case falls back to a fixed default order.
 * getIpByInterface does the interface scan for every strategy. interfaceName keeps the priority
 * entry that matched, while lastInterfaceName records the last interface found holding an IPv4
 * address.
 */
package com.huawei.connection.nearby;

import android.content.Context;
import android.util.Log;

import com.huawei.connection.implement.NearFieldManagerUtilsNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NearFieldUtils {
	private static final String TAG = "NearFieldUtils";
	
    private static NearFieldUtils instance = null;
    
    /**
     * Uppercase digits, so every hex string produced here is uppercase.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    
    /**
     * True only after checkSystemProperty found a valid property and the native call returned a
     * non-negative value. It switches getPreferredIpAddress over to systemPriority.
     */
    private boolean systemPriorityApplied = false;
    
    /**
     * Comma-separated interface prefixes, as last read by checkSystemProperty.
     */
    private String systemPriority = "";
    
    /**
     * Static, so it is shared across instances. It holds a copy of the list last passed to
     * setNetworkPriority and is consulted only while the system priority is not applied.
     */
    private static java.util.ArrayList<String> customPriorities = new java.util.ArrayList<>();
    
    /**
     * Raw id cache. It stays empty until the file is read, and a read failure leaves it empty so
     * the next call retries.
     */
    private static String installationId = "";
    
    /**
     * Priority entry that produced the last address. It is "" after a failed priority search or
     * after any getDefaultIpAddress call.
     */
    private String interfaceName = "";
    
    /**
     * Display name of the last interface where an IPv4 address was found; it is set even when that
     * address is then rejected.
     */
    private static String lastInterfaceName = "";
    
    private static String fallbackId = "";
    
    public static synchronized NearFieldUtils getInstance() {
        if (instance == null) {
            instance = new NearFieldUtils();
        }
        return instance;
    }
    
    /**
     * Reads the whole file with one readFully into an array sized from the file length, then
     * decodes it as UTF-8. Close failures are only logged, so they don't replace the result or a
     * read error.
     */
    private static String readFileText(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            byte[] bytes = new byte[(int)f.length()];
            f.readFully(bytes);
            return new String(bytes, Charset.forName("UTF-8"));
        } finally {
            try {
                f.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException, close fd failed");
            }
        }
    }
    
    /**
     * Gives the same result as name.startsWith(prefix); an empty prefix matches every name.
     */
    private boolean startsWithPrefix(String name, String prefix) {
        if (name.length() < prefix.length()) {
            return false;
        }
        if (name.startsWith(prefix)) {
            return true;
        }
        return false;
    }
    
    /**
     * Accepts 1 to 91 characters; null, empty or longer strings are refused before they reach
     * native code.
     */
    private boolean isValidPriority(String priority) {
        if (priority == null || priority.length() == 0) {
            Log.e(TAG, "validProperty: priority is null");
            return false;
        }
        if (priority.length() > 91) {
            Log.e(TAG, "validProperty: priority length is " + priority.length());
            return false;
        }
        return true;
    }
    
    /**
     * Joins non-empty entries with commas, e.g. ["eth0", "", "wlan0"] becomes "eth0,wlan0" once
     * the trailing comma is cut. An all-empty list gives "", which isValidPriority then rejects.
     */
    private String formatPriority(java.util.ArrayList<String> networkPortPriority) {
        StringBuilder sb = new StringBuilder();
        for (String portName : networkPortPriority) {
            if (portName == null || portName.length() == 0) {
                continue;
            }
            Log.d(TAG, "getFormatPriority: " + portName);
            sb.append(portName).append(",");
        }
        if (sb.length() == 0) {
            return "";
        }
        return sb.substring(0, sb.length() - 1);
    }
    
    /**
     * Turns each byte into two hex digits, high nibble first; masking with 0xFF turns byte -1 into
     * 255, written "FF". Null, empty or odd-length input gives null; a SHA-256 digest has 32
     * bytes, so it always passes.
     */
    private static String bytesToHex(final byte[] hash) {
        if (hash == null || hash.length == 0 || hash.length % 2 != 0) {
            return null;
        }
        int len = hash.length;
        char[] result = new char[len * 2];
        int index = 0;
        for (int i = 0; i < len; i++) {
            int val = ((int)hash[i]) & 0xFF;
            result[index ++]  = hexDigits[val >>> 4];
            result[index ++] = hexDigits[val & 0x0F];
        }
        return new String(result);
    }
    
    /**
     * Hashes the UTF-8 bytes with SHA-256 and returns 64 hex characters. Null input or a missing
     * algorithm gives "".
     */
    private String sha256Hex(String udid) {
        if (udid == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(udid.getBytes(Charset.forName("UTF-8")));
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException, get encryptedSN failed.");
        }
        return "";
    }
    
    /**
     * Writes a random UUID with its dashes removed (32 hex characters) and no newline, creating or
     * truncating the file.
     */
    private static void writeInstallationId(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            String id = UUID.randomUUID().toString().replace("-", "");
            byte[] param = id.getBytes(Charset.forName("UTF-8"));
            out.write(param);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException, close out failed");
            }
        }
    }
    
    /**
     * Synchronized on the class, so concurrent first calls don't both create the file. A non-empty
     * cached value is returned without disk access, and a null context returns the cache as it is,
     * possibly empty. The file is written only when missing, so the id persists across restarts.
     */
    private static synchronized String getInstallationUdid(Context context) {
        if (context == null) {
            return installationId;
        }
        if (!"".equals(installationId)) {
            return installationId;
        }
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        try {
            if (!installation.exists()) {
                writeInstallationId(installation);
            }
            installationId = readFileText(installation);
        } catch (IOException e) {
            Log.e(TAG, "IOException, get uuid failed");
        }
        return installationId;
    }
    
    /**
     * Only the SHA-256 hex of the stored id is handed out, never the raw UUID. An empty id, after
     * a read failure or with a null context before any read, returns "" without hashing.
     */
    public String getUdid(Context context) {
        String temUdid = getInstallationUdid(context);
        if (temUdid == null){
            Log.e(TAG, "udid is null");
            return "";
        }
        if ("".equals(temUdid)) {
            return temUdid;
        }
        return sha256Hex(temUdid);
    }
    
    /**
     * Wraps the hashed id as {"UDID": hash}. An empty id stays "", and on JSONException the bare
     * hash is returned.
     */
    public String getUdidJson(Context context) {
        String udid = getUdid(context);
        if ("".equals(udid)) {
            return udid;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UDID", udid);
            udid = jsonObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException, get UDID failed.");
        }
        return udid;
    }
    
    /**
     * Reads the property by reflection on android.os.SystemProperties with "" as the default. A
     * reflection failure or a non-String result also gives "".
     */
    private String readSystemPriorityProperty() {
        String systemProperties = "";
        try {
        	Class<?> clazz = Class.forName("android.os.SystemProperties");
            Object obj = clazz.getMethod("get", String.class, String.class).invoke(null, "persist.config.idn_network_priority", "");
            if (obj instanceof String) {
            	systemProperties = (String) obj;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            Log.e(TAG, "Exception occur while getting system property");
        }
        return systemProperties;
    }
    
    /**
     * The flag is reset first, so a property that is missing, invalid or refused by native code
     * makes getPreferredIpAddress use the custom list. The system priority takes effect only if
     * this has run before getPreferredIpAddress.
     */
    public void checkSystemProperty() {
        Log.d(TAG, "checkSystemProperty in");
        systemPriorityApplied = false;
        systemPriority = readSystemPriorityProperty();
        Log.d(TAG, "checkSystemProperty: systemProperties:" + systemPriority);
        if (!isValidPriority(systemPriority)) {
            return;
        }
        int result = NearFieldManagerUtilsNative.nativeSetNetworkPriority(systemPriority);
        if (result < 0) {
            Log.e(TAG, "setNetworkPriority nativeSetPriority error");
        } else {
            systemPriorityApplied = true;
        }
    }
    
    public boolean isSystemPriorityApplied() {
        return systemPriorityApplied;
    }
    
    /**
     * Walks the interfaces that are up and returns the first non-loopback IPv4 address from one
     * whose display name starts with the prefix. For example, "wlan" matches wlan0 and wlan1, and
     * whichever the enumeration lists first wins. The value "others" instead takes any interface
     * not starting with eth or wlan. A null display name or a null address enumeration ends the
     * whole search with "", rather than skipping that interface.
     */
    public String getIpByInterface(String interfaceName) {
        try {
            Enumeration<NetworkInterface> enumerationNi = NetworkInterface.getNetworkInterfaces();
            if (enumerationNi == null) {
                Log.e(TAG, "enumerationNi is null");
                return "";
            }
            while (enumerationNi.hasMoreElements()) {
                NetworkInterface networkInterface = enumerationNi.nextElement();
                String name = networkInterface.getDisplayName();
                if (name == null) {
                    Log.e(TAG, "network interfaceName is null");
                    return "";
                }
                if (!networkInterface.isUp()) {
                    continue;
                }
                if ("others".equals(interfaceName)) {
                    if (startsWithPrefix(name, "eth") || startsWithPrefix(name, "wlan")) {
                        continue;
                    }
                } else {
                    if (!startsWithPrefix(name, interfaceName)) {
                        continue;
                    }
                    Log.d(TAG, "to get " + name + " ip address");
                }
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                if (enumIpAddr == null) {
                    Log.e(TAG, "enumIpAddr is null");
                    return "";
                }
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        lastInterfaceName = name;
                        Log.d(TAG, "get " + lastInterfaceName + " IP succeed.");
                        String ipAddr = inetAddress.getHostAddress();
                        // An empty or all-ones text form skips only this address; scanning
                        // continues on the same interface.
                        if (ipAddr == null || "".equals(ipAddr) || "255.255.255.255".equals(ipAddr)) {
                            Log.e(TAG, "inet ipAddr is null");
                            continue;
                        }
                        return ipAddr;
                    }
                }
            }
        } catch (SocketException se) {
            Log.e(TAG, "get" + interfaceName + " IP address failed");
        }
        return "";
    }
    
    public static String getLastInterfaceName() {
        return lastInterfaceName;
    }
    
    /**
     * Fixed order: prefixes eth0 and wlan0, then any eth or wlan interface, then any other; the
     * first non-empty result wins. interfaceName is cleared, since no priority entry is involved.
     */
    public String getDefaultIpAddress() {
        interfaceName = "";
        String ipAddr = getIpByInterface("eth0");
        if (!"".equals(ipAddr)) {
            return ipAddr;
        }
        
        ipAddr = getIpByInterface("wlan0");
        if (!"".equals(ipAddr)) {
            return ipAddr;
        }
        
        ipAddr = getIpByInterface("eth");
        if (!"".equals(ipAddr)) {
            return ipAddr;
        }
        
        ipAddr = getIpByInterface("wlan");
        if (!"".equals(ipAddr)) {
            return ipAddr;
        }

        ipAddr = getIpByInterface("others");
        if (!"".equals(ipAddr)) {
            return ipAddr;
        }
        
        Log.d(TAG, "get Ip Address failed.");
        return "";
    }
    
    /**
     * The stored list is replaced even when the joined string later fails validation, and
     * getPreferredIpAddress still uses it; only the native call is skipped. Null or empty input
     * leaves the previous list untouched.
     */
    public void setNetworkPriority(java.util.ArrayList<String> networkPortPriority) {
        Log.d(TAG, "setNetworkPriority in");
        if (networkPortPriority == null || networkPortPriority.size() == 0) {
            Log.e(TAG, "setNetworkPriority invalidProperty: priority is null");
        } else { 
            customPriorities.clear();
            if (!customPriorities.addAll(networkPortPriority)) {
                Log.e(TAG, "setNetworkPriority:error while add element");
                return;
            }
            Log.d(TAG, "setNetworkPriority idnNetworkPriority" + customPriorities);
            String formatPriority = formatPriority(customPriorities);
            if (!isValidPriority(formatPriority)) {
                Log.e(TAG, "setNetworkPriority : invalid formatPriority");
                return;
            }
            int ret = NearFieldManagerUtilsNative.nativeSetNetworkPriority(formatPriority);
            if (ret < 0) {
                Log.e(TAG, "setNetworkPriority nativeSetNetworkPriority error");
            }
        }
    }
    
    /**
     * Splits the comma-separated property and tries each prefix in order, so "wlan,eth" prefers
     * any wlan interface over eth. Empty segments, as in "eth,,wlan", are skipped.
     */
    private String getIpBySystemPriority(String systemPriority) {
        Log.d(TAG, "getIpBySystemPriority networkPriority:" + systemPriority);

        String[] interfaces = systemPriority.split(",");
        for (String interfaceItem : interfaces) {
            Log.d(TAG, "getIpBySystemPriority interfaceName: " + interfaceItem);
            if (interfaceItem == null || interfaceItem.length() == 0) {
                continue;
            }
            String ipAddress = getIpByInterface(interfaceItem);
            if (!"".equals(ipAddress)) {
                Log.d(TAG, "getIpBySystemPriority " + interfaceItem + " addr success");
                interfaceName = interfaceItem;
                return ipAddress;
            }
        }
        interfaceName = "";
        Log.e(TAG, "getIpBySystemPriority:get Ip Address failed.");
        return "";
    }
    
    /**
     * Same first-match search as getIpBySystemPriority, but over list entries; on success the
     * entry is kept in interfaceName, otherwise interfaceName becomes "".
     */
    private String getIpByPriority(java.util.ArrayList<String> priority) {
        Log.d(TAG, "getIpByPriority interfaceNum:" + priority.size());

        for(String interfaceItem : priority) {
            Log.d(TAG, "getIpByPriority interfaceName: " + interfaceItem);
            if (interfaceItem == null || interfaceItem.length() == 0) {
                continue;
            }
            String ipAddress = getIpByInterface(interfaceItem);
            if (!"".equals(ipAddress)) {
                Log.d(TAG, "getIpByPriority " + interfaceItem + " addr success");
                interfaceName = interfaceItem;
                return ipAddress;
            }
        }
        interfaceName = "";
        Log.e(TAG, "getIpByPriority:get Ip Address failed.");
        return "";
    }
    
    /**
     * An empty list gives "" without touching interfaceName, which leaves the default order to
     * getPreferredIpAddress.
     */
    private String getIpByCustomPriority(java.util.ArrayList<String> customNetworkPriority) {
        Log.d(TAG, "getIpByInterfaceSetting customIdnNetworkPriority:" + customNetworkPriority);
        if (customNetworkPriority == null || customNetworkPriority.size() == 0) {
            return ""; 
        } 
        return getIpByPriority(customNetworkPriority);
    }
    
    /**
     * Uses either the system priority or the custom list, never both, and only when that yields ""
     * falls back to getDefaultIpAddress.
     */
    public String getPreferredIpAddress() {
        Log.d(TAG, "getPreferredIpAddress exec");
        String ipAddress = "";
        if (systemPriorityApplied) {
            ipAddress = getIpBySystemPriority(systemPriority);
        } else {
            Log.d(TAG, "getPreferredIpAddress by custom priority");
            ipAddress = getIpByCustomPriority(customPriorities);
        }
        if ("".equals(ipAddress)) {
            Log.d(TAG, "getPreferredIpAddress by default priority");
            ipAddress = getDefaultIpAddress();
        }
        return ipAddress;
    }
    
    /**
     * Meaningful right after getPreferredIpAddress: the matching priority entry, which is a prefix
     * and not necessarily a full interface name, or "" when the default order was used.
     */
    public String getInterfaceName() {
        return interfaceName;
    }
}
