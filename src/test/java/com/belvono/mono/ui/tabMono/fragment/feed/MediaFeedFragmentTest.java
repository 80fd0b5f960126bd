/*
 * Drives the video, music and gallery pages of the feed tab for a signed-in user. The first test
 * checks that each page asks for its own tab exactly once and shows one known meow. The second
 * test checks that video paging stops after an empty page and that a refresh keeps the same meows.
 * The helpers find a page's list, read the video page's private isLoading field by reflection, and
 * count the store's meows of a type. This means expected sizes follow the store's content instead
 * of fixed numbers.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The video, music and gallery pages of the feed tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MediaFeedFragmentTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static RecyclerView mediaList(FadeTabMonoActivity main, Class<? extends Fragment> page) {
        // pageView throws an AssertionError if no page fragment of that class has a view with this
        // id.
        return FeedTab.pageView(main, page, R.id.media_list_view);
    }

    /** Whether the video page still waits for the answer to its last request. */
    private static boolean waitsForAnswer(FadeTabMonoActivity main) {
        // findFirst().get() throws NoSuchElementException when the feed tab has no video page
        // fragment yet.
        Fragment page = FeedTab.feedTab(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFeedFragment).findFirst().get();
        // Reads a private field by name, so renaming isLoading in the fragment breaks this helper.
        return ReflectionHelpers.getField(page, "isLoading");
    }

    /** How many meows of the type the store holds, deleted ones aside. */
    private static long storedMeows(int meowType) {
        // Records with no meow_status are counted. For example, with three type-7 meows where one
        // has status D, storedMeows(7) is 2.
        return Screens.backend().all("meows").stream()
                .filter(m -> m.get("meow_type").getAsInt() == meowType
                        && !(m.has("meow_status") && "D".equals(m.get("meow_status").getAsString())))
                .count();
    }

    @Test
    public void eachMediaPageListsItsKindOfMeows() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        // The mark is taken before the screen opens, so the pages' first requests fall inside the
        // counted range.
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();

        FeedTab.openPage(main, "视频");
        RecyclerView video = mediaList(main, VideoFeedFragment.class);
        // scrollToMeow throws when the meow is not in the list, so the test first waits for the
        // page to hold it.
        Screens.waitUntil(() -> FeedTab.positionOfMeow(video, 441) >= 0);
        FeedTab.scrollToMeow(video, 441);
        FeedTab.waitForText(video, "海边的一分钟");
        // waitForSaying checks the tip's text even after it has faded out of sight.
        FeedTab.waitForSaying(FeedTab.pageView(main, VideoFeedFragment.class, R.id.tip_text), "为你推荐了5条新内容");
        // An exact match, so a paging request carrying a start parameter does not count here.
        assertEquals(1, FeedTab.exactRequests(mark, "GET /api/v3/tab/?tab_id=7&tab_type=3"));

        FeedTab.openPage(main, "音乐");
        RecyclerView music = mediaList(main, MusicFeedFragment.class);
        Screens.waitUntil(() -> FeedTab.positionOfMeow(music, 448) >= 0);
        FeedTab.scrollToMeow(music, 448);
        FeedTab.waitForText(music, "午后的钢琴");
        FeedTab.waitForText(music, "午后 - 小林");
        assertEquals(1, FeedTab.exactRequests(mark, "GET /api/v3/tab/?tab_id=8&tab_type=3"));

        FeedTab.openPage(main, "画册");
        RecyclerView gallery = mediaList(main, PicsFeedFragment.class);
        Screens.waitUntil(() -> FeedTab.positionOfMeow(gallery, 450) >= 0);
        FeedTab.scrollToMeow(gallery, 450);
        FeedTab.waitForText(gallery, "一组旧照片");
        assertEquals(1, FeedTab.exactRequests(mark, "GET /api/v3/tab/?tab_id=9&tab_type=3"));
        // The gallery must hold every non-deleted type-9 meow in the store, no more and no fewer.
        assertEquals(storedMeows(9), gallery.getAdapter().getItemCount());
    }

    /** Pages follow the cursor until one comes back empty; after that neither scrolling nor a refresh changes the list. */
    @Test
    public void pagingStopsAtTheLastPageAndTheListKeepsItsMeows() {
        Screens.phone();
        FeedTab.signIn("1404", "amu-token-1404");
        int mark = FeedTab.mark();
        FadeTabMonoActivity main = FeedTab.mainScreen().get();
        FeedTab.openPage(main, "视频");
        RecyclerView video = mediaList(main, VideoFeedFragment.class);
        // Near the end of a page the next one is asked for, until one comes back empty.
        long all = storedMeows(7);
        Screens.waitUntil(() -> video.getAdapter().getItemCount() == all);
        video.scrollToPosition((int) all - 1);
        FeedTab.idle(300);
        // The offset just past the last stored meow: with 12 stored type-7 meows, this request is
        // start=12.
        String end = "/api/v3/tab/?tab_id=7&tab_type=3&start=" + all;
        // Waits for the request and also for isLoading to clear, so the empty answer has been
        // handled before the second scroll.
        Screens.waitUntil(() -> FeedTab.requests(mark, end) == 1 && !waitsForAnswer(main));
        FeedTab.idle(500);
        video.scrollToPosition((int) all - 1);
        FeedTab.idle(500);
        // The repeated scroll to the end must not ask for the same offset again.
        assertEquals(1, FeedTab.requests(mark, end));

        video.scrollToPosition(0);
        FeedTab.idle(300);
        main.findViewById(R.id.tab_scroll_top).performClick();
        // After the tap, the same end offset is asked a second time. The count check below shows
        // that the refresh neither added nor dropped meows.
        Screens.waitUntil(() -> FeedTab.requests(mark, end) == 2 && !waitsForAnswer(main));
        FeedTab.idle(500);
        assertEquals(all, video.getAdapter().getItemCount());
    }
}
