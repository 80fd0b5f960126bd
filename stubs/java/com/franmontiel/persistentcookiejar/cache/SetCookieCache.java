/*
 * Stand-in for the PersistentCookieJar library's SetCookieCache, which no registry serves.
 * The in-memory cookie store of PersistentCookieJar: one cookie per name, domain, path and
 * host-only flag, a newer cookie replacing the older one.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public SetCookieCache() {
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }

    /** The identity of a cookie: a new one with the same key overwrites the stored one. */
    public static String key(Cookie cookie) {
        return cookie.domain() + cookie.path() + "|" + cookie.name() + (cookie.hostOnly() ? "|hostOnly" : "");
    }
}
