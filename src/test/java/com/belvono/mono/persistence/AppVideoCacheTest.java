/*
 * Checks that AppVideoCache serves a token only before its expiry time in milliseconds, and that
 * adding a key again replaces its earlier entry.
 */
package com.belvono.mono.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppVideoCacheTest {

    @Test
    public void cachedTokenIsServedUntilItExpires() {
        AppVideoCache cache = AppVideoCache.sharedContext(RuntimeEnvironment.getApplication());
        cache.addCache("live", System.currentTimeMillis() + 60_000, "token-a");
        // Expired one millisecond ago, so it must read as null.
        cache.addCache("old", System.currentTimeMillis() - 1, "token-b");
        cache.addCache("gone", System.currentTimeMillis() + 60_000, "token-c");
        // The later entry for the same key wins, so its expiry of 0 makes the earlier live token
        // unavailable.
        cache.addCache("gone", 0, "ignored");

        assertEquals("token-a", cache.getAvailableToken("live"));
        assertNull(cache.getAvailableToken("old"));
        assertNull(cache.getAvailableToken("gone"));
    }
}
