/*
 * Checks that ACache values expire after their save time: a string saved for 2 reads back and then
 * reads as null, a string saved with -1 stays until removed, and a list reads back equal to the
 * one stored.
 */
package com.belvono.mono.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvono.mono.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void valuesLiveForTheirSaveTimeThenReadAsMissing() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        ArrayList<String> list = new ArrayList<>();
        list.add("tea");
        cache.put("short", "soon gone", 2);
        cache.put("kept", "stays", -1);
        cache.put("list", list, 60);

        assertEquals("soon gone", cache.getAsString("short"));
        // Polls until the short entry has expired; an expired entry reads as null, not as its old
        // value.
        Screens.waitUntil(() -> cache.getAsString("short") == null);
        assertEquals("stays", cache.getAsString("kept"));
        // Compared by equality, so a rebuilt copy of the list also passes.
        assertEquals(list, cache.getAsObject("list"));
        cache.remove("kept");
        assertNull(cache.getAsString("kept"));
    }
}
