package com.belvono.mono.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** What the user opens and reads is reported to the backend, reads in batches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PackageReadProgressTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The "id:type" of the stats of the event the backend stored from the mark on, sorted. */
    private static List<String> stored(int mark, String event) {
        List<JsonObject> stats = Screens.backend().all("stats");
        return stats.subList(mark, stats.size()).stream().filter(s -> event.equals(s.get("event").getAsString()))
                .map(s -> s.getAsJsonObject("data").get("id").getAsString() + ":" + s.getAsJsonObject("data").get("type").getAsString())
                .sorted().collect(Collectors.toList());
    }

    /** A group meow as a feed hands it to the read counter. */
    private static Meow groupMeow(int id) {
        Meow meow = new Meow();
        meow.id = id;
        meow.group = new Group();
        return meow;
    }

    /** How many reads wait to be sent (after a failed batch has come back to wait). */
    private static int pending() {
        return ReflectionHelpers.<java.util.Set<?>>getStaticField(PackageReadProgress.class, "mReadContentList").size();
    }

    private static long batches(int mark) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size()).stream().filter(r -> r.contains("/stats/batch/")).count();
    }

    @Test
    public void openingACollectionAndReadingDownItIsReported() {
        Reader.signIn();
        int mark = Screens.backend().all("stats").size();
        Activity collection = Reader.open(from -> CollectionContentActivity.launchCollectionContentActivity(from, 821, -1));
        Screens.waitUntil(() -> stored(mark, "view_content").contains("821:collection"));

        // The user scrolls down the list a meow at a time, letting it rest on each: what rests in view counts as read.
        ListView list = collection.findViewById(R.id.collection_content_list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        for (int row = 1; row <= 3; row++) {
            int shown = row;
            list.setSelection(row);
            Screens.waitUntil(() -> list.getFirstVisiblePosition() == shown);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        PackageReadProgress.markContentAsRead();
        Screens.waitUntil(() -> stored(mark, "view_content").size() == 4);
        assertEquals("[2:group_meow, 801:group_meow, 804:personal_meow, 821:collection]", stored(mark, "view_content").toString());
        assertEquals("1001", Screens.backend().all("stats").get(mark).get("user_id").getAsString());
    }

    @Test
    public void readsGoInBatchesOfThirtyAndAFailedBatchIsRetriedTwice() {
        Reader.signIn();
        int mark = Screens.backend().all("stats").size();
        int requests = Reader.mark();
        // 29 distinct meows, one of them read twice: nothing is sent yet.
        for (int id = 1; id <= 29; id++) {
            PackageReadProgress.addMeowAsRead(groupMeow(id));
        }
        PackageReadProgress.addMeowAsRead(groupMeow(29));
        assertEquals(0, batches(requests));
        // The thirtieth is sent with the rest.
        PackageReadProgress.addMeowAsRead(groupMeow(30));
        Screens.waitUntil(() -> stored(mark, "view_content").size() == 30);
        assertTrue(stored(mark, "view_content").contains("30:group_meow"));

        // With a token the backend refuses, a batch fails and waits for the next one, twice;
        // the third failure drops it.
        Reader.signIn("1001", "token-the-backend-never-issued", "阿离");
        for (int id = 101; id <= 130; id++) {
            PackageReadProgress.addMeowAsRead(groupMeow(id));
        }
        Screens.waitUntil(() -> batches(requests) == 2 && pending() == 30);
        PackageReadProgress.addMeowAsRead(groupMeow(131));
        Screens.waitUntil(() -> batches(requests) == 3 && pending() == 31);
        PackageReadProgress.addMeowAsRead(groupMeow(132));
        Screens.waitUntil(() -> batches(requests) == 4);

        Reader.signIn();
        PackageReadProgress.addMeowAsRead(groupMeow(133));
        PackageReadProgress.markContentAsRead();
        Screens.waitUntil(() -> stored(mark, "view_content").size() == 31);
        assertTrue(stored(mark, "view_content").contains("133:group_meow"));
        assertFalse(stored(mark, "view_content").contains("101:group_meow"));
    }

    @Test
    public void aFlushSendsEachReadOnce() {
        Reader.signIn();
        int mark = Screens.backend().all("stats").size();
        int requests = Reader.mark();
        PackageReadProgress.addMeowAsRead(groupMeow(1));
        PackageReadProgress.addMeowAsRead(groupMeow(2));
        PackageReadProgress.markContentAsRead();
        Screens.waitUntil(() -> stored(mark, "view_content").size() == 2);
        // Reads sent by a flush are not sent again by the next one.
        PackageReadProgress.addMeowAsRead(groupMeow(3));
        PackageReadProgress.markContentAsRead();
        Screens.waitUntil(() -> batches(requests) == 2);
        Screens.waitUntil(() -> stored(mark, "view_content").size() >= 3);
        assertEquals("[1:group_meow, 2:group_meow, 3:group_meow]", stored(mark, "view_content").toString());
    }
}
