/*
 * Reports the active connection type and finds the device's IPv4 and MAC address, using
 * WifiManager on WiFi and the network interface list otherwise. A two-entry LruCache keeps the
 * last WiFi IP and MAC under fixed keys. The MAC stays cached once read, while the cached IP is
 * checked against the live WiFi address on every call.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Patterns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 网络管理类
 */
public class NetUtil {

    /**
     * Return codes of getNetWorkType; any connected type other than WiFi or mobile also yields
     * NETWORK_TYPE_INVALID.
     */
    public static final int NETWORK_TYPE_INVALID = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    private static final String WIFI_IP_CACHE = "ip_cache";
    private static final String WIFI_MAC_CACHE = "mac_cache";
    /**
     * Capacity 2 fits exactly the IP and MAC keys, so neither entry evicts the other.
     */
    private static LruCache<String, String> mWifiCache = new LruCache<>(2);

    /**
     * 返回网络类型
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static int getNetWorkType(Context context) {
        int netType = NETWORK_TYPE_INVALID;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, stays NETWORK_TYPE_INVALID; the type
        // name is compared ignoring case.
        if (networkInfo != null && networkInfo.isConnected()) {
            String netTypeName = networkInfo.getTypeName();
            if (netTypeName.equalsIgnoreCase("WIFI")) {
                netType = NETWORK_TYPE_WIFI;
            } else if (netTypeName.equalsIgnoreCase("MOBILE")) {
                netType = NETWORK_TYPE_MOBILE;
            }
        }
        return netType;
    }

    public static boolean isNetWorkInvalid(Context context) {
        return getNetWorkType(context) == NETWORK_TYPE_INVALID;
    }

    /**
     * 判断网络是否为无线WiFi连接
     *
     * @param context 上下文
     * @return true:wifi;false:非wifi
     */
    public static boolean isWiFi(Context context) {
        return getNetWorkType(context) == NETWORK_TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        return getNetWorkType(context) == NETWORK_TYPE_MOBILE;
    }

    public static boolean isQiniuUrlString(String url) {
        if (url == null) {
            return false;
        }

        // Plain substring checks against six fixed CDN and media host fragments, matched anywhere
        // in the string including path and query; null gives false.
        if (url.contains(".qiniudn.com") || url.contains(".qiniucdn.com") || url.contains(".clouddn.com") ||
                url.contains("mc.belvono.com") || url.contains("mi0.belvono.com") || url.contains("v.belvono.com")) {
            return true;
        }

        return false;
    }

    /**
     * 获取设备的ip地址
     *
     * @param context 上下文
     * @return ip地址
     */
    public static String getIPAddress(Context context) {
        String ipAddress = null;
        // WiFi reads the WifiManager address, and mobile takes the first non-loopback IPv4 address
        // of any interface.
        if (!NetUtil.isNetWorkInvalid(context)) {
            if (NetUtil.isWiFi(context)) {
                ipAddress = getWIFILocalIpAddress(context);
            } else if (NetUtil.isMobile(context)) {
                ipAddress = getGPRSLocalIpAddress();
            }
        }
        // Falls back to the interface scan when the type-specific lookup gave nothing. Any result
        // that does not match Patterns.IP_ADDRESS is then dropped, so the method returns either a
        // dotted address or null.
        if (TextUtils.isEmpty(ipAddress)) {
            ipAddress = getHostIp();
        }
        if (!TextUtils.isEmpty(ipAddress)) {

            Pattern ip = Patterns.IP_ADDRESS;
            if (!ip.matcher(ipAddress).matches())
                ipAddress = null;
        }
        return ipAddress;
    }

    /**
     * 获取设备的mac地址
     *
     * @param context 上下文
     * @return mac地址
     */
    public static String getMacAddress(Context context) {
        // Once a non-null MAC is cached it is returned without asking WifiManager again.
        String macAddress = mWifiCache.get(WIFI_MAC_CACHE);
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            // LruCache不接受null值
            if (macAddress != null) {
                mWifiCache.put(WIFI_MAC_CACHE, macAddress);
            }
        }
        return macAddress;
    }

    /**
     * 如果是2G/3G上网获取GPRS网络的IP地址
     *
     * @return ip地址
     */
    public static String getGPRSLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, which may belong
            // to any interface. A SocketException is logged and gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enIpAddress = networkInterface.getInetAddresses();
                     enIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("GPRS IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 如果是WiFi上网获取WIFI网络的IP地址
     *
     * @param context 上下文
     * @return ip地址
     */
    public static String getWIFILocalIpAddress(Context context) {
        String ipAddress = mWifiCache.get(WIFI_IP_CACHE);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String currentIp = formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        // The cached IP is used only when it equals the live address. Otherwise the entry is
        // cleared, WiFi is switched on if it is off, the address is read again and a non-null
        // result is cached.
        if (TextUtils.isEmpty(ipAddress) || !ipAddress.equals(currentIp)) {
            mWifiCache.remove(WIFI_IP_CACHE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int wifiIp = wifiInfo.getIpAddress();
            ipAddress = formatIpAddress(wifiIp);
            // LruCache不接受null值
            if (ipAddress != null) {
                mWifiCache.put(WIFI_IP_CACHE, ipAddress);
            }
        }
        return ipAddress;
    }

    /**
     * 取得主机IP地址
     *
     * @return 主机IP 地址
     */
    public static String getHostIp() {
        // Same scan as getGPRSLocalIpAddress, but any exception is swallowed and gives null.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements(); ) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 将int的IP地址转换为字符串
     *
     * @param ipAddress ip地址
     * @return ip地址
     */
    private static String formatIpAddress(int ipAddress) {
        // Zero means no address and maps to null. The int holds the first octet in its low byte,
        // so 0x0101A8C0 gives 192.168.1.1. Shift binds tighter than &, and & 0xFF strips the sign
        // bits that >> copies in for a negative value.
        if (0 == ipAddress) {
            return null;
        }
        return ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF));
    }
}
