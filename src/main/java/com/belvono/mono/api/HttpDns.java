/*
 * Resolves host names for OkHttp in three stages: the MSDKDnsResolver HTTP DNS service, then a
 * Qiniu DnsManager built from the device resolver and two fixed resolver addresses, then the
 * system resolver when either stage throws. Loopback names go straight to the system resolver.
 * getIpByHostAsync is a separate entry point that returns one IP string, which ApiClient uses to
 * fill its IP cache.
 */
package com.belvono.mono.api;

import android.text.TextUtils;

import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.util.EventLogging;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;
import com.tencent.msdk.dns.Logger;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) throw new UnknownHostException("hostname == null");
        if ("127.0.0.1".equals(hostname) || "localhost".equals(hostname)) return Dns.SYSTEM.lookup(hostname);

        try {
            InetAddress[] ipAddresses;

            // Tencent HttpDns lookup
            List<InetAddress> tencentAddresses = WGGetHostByName(hostname);
            // A null result means no answer or a parse failure, so the lookup moves on to the
            // DnsManager stage.
            if (tencentAddresses != null) {
                Logger.d("HttpDns lookup: " + tencentAddresses.toString());

                return tencentAddresses;
            }

            // Qiniu DnsManager lookup
            ipAddresses = getDnsManager().queryInetAdress(new Domain(hostname));
            // Arrays.asList wraps the DnsManager answer as a fixed-size list; if the query throws,
            // the catch below takes over.
            return Arrays.asList(ipAddresses);

        } catch (Exception e) {
            e.printStackTrace();
            EventLogging.reportError(MONOApplication.getInstance(), "host lookup error" + hostname + e.toString());
            // An exception from either resolver is printed and reported, then the system resolver
            // decides; if it also fails, its UnknownHostException reaches OkHttp.
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    /**
     * 构造dns管理器
     *
     * @return 构造好的dns管理器
     */
    private static DnsManager getDnsManager() throws UnknownHostException {
        // A new manager is built on every call; InetAddress.getByName on literal IP strings parses
        // them without a network lookup.
        IResolver[] resolvers = {
                AndroidDnsServer.defaultResolver(),
                new Resolver(InetAddress.getByName("119.29.29.29")),
                new Resolver(InetAddress.getByName("180.76.76.76")) //baidu proxy
        };
        return new DnsManager(NetworkInfo.normal, resolvers);
    }

    /**
     * Splits the resolver's answer on ';', so "a;b" yields two addresses and an answer with no ';'
     * yields one. Returns null on an empty answer or on any exception, including an entry that
     * fails to parse.
     */
    private static List<InetAddress> WGGetHostByName(String host) {
        try {
            MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();
            String ips = msdkDnsResolver.getAddrByName(host);
            Logger.i("Final to user ips are:" + ips);
            if (!TextUtils.isEmpty(ips)) {
                List<InetAddress> inetAddressList = new ArrayList<>();
                if (ips.contains(";")) {
                    String[] ipList = ips.split(";");
                    for (String ipItem : ipList) {
                        inetAddressList.add(InetAddress.getByName(ipItem));
                    }
                } else {
                    inetAddressList.add(InetAddress.getByName(ips));
                }

                return inetAddressList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /** Get IP address of the host */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    static String getIpByHostAsync(String hostName) {
        // Returns only the first address, so "x;y" gives "x"; a null answer gives null. ApiClient
        // calls it from an io scheduler.
        MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();
        String ipAddresses = msdkDnsResolver.getAddrByName(hostName);
        if (ipAddresses != null) {
            Logger.d("HttpDns ips are: " + ipAddresses + " for host: " + hostName);

            // only return first ip
            if (ipAddresses.contains(";")) {
                int end = ipAddresses.indexOf(";");
                ipAddresses = ipAddresses.substring(0, end);
            }

            return ipAddresses;
        }

        return null;
    }
}
