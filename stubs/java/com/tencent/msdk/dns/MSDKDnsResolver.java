/*
 * Stand-in for the Tencent HTTP-DNS SDK's MSDKDnsResolver, which no registry serves.
 * The HTTP-DNS service is not rebuilt: a lookup answers nothing (null), so the caller falls back
 * to its other resolvers and the system one.
 */
package com.tencent.msdk.dns;

public class MSDKDnsResolver {

    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    private MSDKDnsResolver() {
    }

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /** Would give the host's addresses joined by ";"; with no service there are none. */
    public String getAddrByName(String domain) {
        return null;
    }
}
