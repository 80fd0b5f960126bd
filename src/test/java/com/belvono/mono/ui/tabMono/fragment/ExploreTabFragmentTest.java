/*
 * Two tests drive the main screen's explore tab against the test backend from Screens and judge it
 * by the texts a user would see while scrolling, the intents its taps start and the requests the
 * backend logged. Each test records the size of the request log before acting, and exploreRequests
 * keeps only the later requests whose path holds "/explore_v5/". The first test loads both pages,
 * checks the order of the modules, joins a group and follows each kind of link. The second starts
 * with no network and an emptied page cache, reloads by tapping the failure row, then reloads
 * again from the tab strip and checks that no module is listed twice.
 */
package com.belvono.mono.ui.tabMono.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.ui.category.CategoryActivity;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreCollectionActivity;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreGroupActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The explore tab of the main screen lists the explore modules page after page. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTabFragmentTest {

    /**
     * Runs once before the class's tests, so the backend exists before any test signs in; the
     * tests call Screens.backend() again to read its requests and tables.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void browsesTheExploreModulesJoinsAGroupAndOpensWhatTheModulesLeadTo() {
        ExploreScreens.signIn();
        // Taken after sign-in, so the settings requests that signIn waits for are not counted as
        // explore requests.
        int from = Screens.backend().requests().size();
        Activity main = ExploreScreens.openExploreTab();
        RecyclerView list = main.findViewById(R.id.explore_recyclerview);
        // The first page does not fill the screen, so the second follows at once; it is the last.
        Screens.waitUntil(() -> exploreRequests(from).size() == 2);
        // scrollThrough scrolls the whole list again on each check, so this holds only once the
        // end marker is really laid out as a row.
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(list).contains("已显示全部内容"));

        List<String> texts = ExploreScreens.scrollThrough(list);
        // Each module must first appear at a greater index than the one before it; with at
        // starting at -1, the first module need only be present.
        int at = -1;
        for (String module : Arrays.asList("小站排行榜", "意见反馈", "分类", "阅读", "音乐", "电影", "造物主", "音乐小站",
                "民谣小站", "古典时间", "夏夜读诗", "推荐合集", "古典入门", "共1篇内容", "已显示全部内容")) {
            assertTrue(module + " after the one before it in " + texts, texts.indexOf(module) > at);
            at = texts.indexOf(module);
        }
        // The group module shows its first two groups; the others are behind its "more".
        assertFalse(texts.contains("午夜电台"));
        // Exactly two explore requests, in this order; any third would mean a page was asked for
        // after the last one.
        assertEquals(Arrays.asList("GET /api/v3/explore_v5/", "GET /api/v3/explore_v5/?start=4"), exploreRequests(from));

        // The join button belongs to the row showing "古典时间"; it is enabled before the tap and
        // turns disabled only once the join has gone through.
        View join = ExploreScreens.itemShowing(list, "古典时间").findViewById(R.id.mod_join_group);
        assertTrue(join.isEnabled());
        join.performClick();
        Screens.waitUntil(() -> !join.isEnabled());
        // The backend's group_members table must now pair group 702 with user 1001, the id that
        // signIn saved.
        assertTrue(Screens.backend().all("group_members").stream().anyMatch(m ->
                m.get("group_id").getAsInt() == 702 && "1001".equals(m.get("user_id").getAsString())));

        main.findViewById(R.id.search_layout).performClick();
        // started takes the next started intent and fails if there is none, so each tap below is
        // checked against the intent it alone started.
        assertEquals(CategoryActivity.class.getName(), ExploreScreens.started(main).getComponent().getClassName());

        // row climbs from the text to the nearest clickable ancestor within the module, which is
        // the view a finger would hit.
        ExploreScreens.row(ExploreScreens.itemShowing(list, "小站排行榜"), "小站排行榜").performClick();
        Intent ranks = ExploreScreens.started(main);
        assertEquals(ClassifyTabActivity.class.getName(), ranks.getComponent().getClassName());
        assertEquals(ClassifyTabActivity.CLASSIFY_TYPE_RANK, ranks.getIntExtra("type", -1));

        // The category module reads taps through its inner list, so tapItem sends a down and an up
        // event to that list at the centre of the item showing "音乐".
        ExploreScreens.tapItem(ExploreScreens.itemShowing(list, "分类"), "音乐");
        Intent category = ExploreScreens.started(main);
        assertEquals(ClassifyTabActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(ClassifyTabActivity.CLASSIFY_TYPE_GROUP, category.getIntExtra("type", -1));
        assertEquals(2, category.getIntExtra("category_id", -1));

        // Each module's own "more" button is found inside the row that shows the module's title,
        // so buttons from other modules are not clicked.
        ExploreScreens.itemShowing(list, "音乐小站").findViewById(R.id.mod_more).performClick();
        Intent groups = ExploreScreens.started(main);
        assertEquals(ExploreMoreGroupActivity.class.getName(), groups.getComponent().getClassName());
        assertEquals(43, groups.getIntExtra("id", -1));
        assertEquals("音乐小站", groups.getStringExtra("name"));

        ExploreScreens.itemShowing(list, "推荐合集").findViewById(R.id.mod_more).performClick();
        Intent collections = ExploreScreens.started(main);
        assertEquals(ExploreMoreCollectionActivity.class.getName(), collections.getComponent().getClassName());
        assertEquals(45, collections.getIntExtra("id", -1));
        assertEquals(2, collections.getIntExtra("start", -1));
    }

    @Test
    public void offlineTheTabOffersToReloadAndATapOnTheTabReloadsWithoutRepeatingModules() {
        // The cache must be reset before the tab is chosen, or the fragment could show modules
        // kept from an earlier test.
        ExploreScreens.signIn();
        // A phone that has never loaded the tab: no modules are kept from an earlier visit (the
        // page cache lives in a singleton that outlives a test's application).
        ReflectionHelpers.setStaticField(AppPageCachePreference.class, "sharedInstance", null);
        AppPageCachePreference.createSharedContext(RuntimeEnvironment.getApplication());
        // The network goes off before the fragment is created, so its very first load fails.
        ExploreScreens.online(false);
        Activity main = ExploreScreens.chooseExploreTab();
        RecyclerView list = main.findViewById(R.id.explore_recyclerview);
        View frame = list;
        // The failure text lies outside the RecyclerView, so the search climbs to the tab's root
        // frame; the loop relies on that id being an ancestor of the list.
        while (frame.getId() != R.id.root_frameLayout) {
            frame = (View) frame.getParent();
        }
        View tab = frame;
        Screens.waitUntil(() -> Screens.texts(tab).contains("加载失败，点击重新加载"));
        // An empty adapter shows that nothing was loaded and nothing was taken from the cache.
        assertEquals(0, list.getAdapter().getItemCount());

        ExploreScreens.online(true);
        // Recorded after going back online, so only the requests made by the reload tap are
        // counted.
        int first = Screens.backend().requests().size();
        ExploreScreens.row(tab, "加载失败，点击重新加载").performClick();
        Screens.waitUntil(() -> exploreRequests(first).size() == 2);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(list).contains("已显示全部内容"));
        assertFalse(Screens.texts(tab).contains("加载失败，点击重新加载"));

        // The count with both pages loaded is the baseline that a reload of the first page alone
        // must drop below.
        int both = list.getAdapter().getItemCount();
        list.scrollToPosition(0);
        // The list must be at its top before the tab tap is made, and this waits until the first
        // visible position is 0.
        Screens.waitUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        int from = Screens.backend().requests().size();
        // At the top of the list, a tap on the chosen tab reloads the first page in place of both.
        ViewGroup indicator = main.findViewById(R.id.indicator);
        indicator.getChildAt(1).performClick();
        // A count below both shows the old rows were replaced rather than added to; the single
        // request rules out a second page having been asked for already.
        Screens.waitUntil(() -> exploreRequests(from).size() == 1 && list.getAdapter().getItemCount() < both);
        Screens.waitUntil(() -> ExploreScreens.scrollThrough(list).contains("已显示全部内容"));

        // After the reload the second page is asked for again, with the same start=4 as on the
        // first load.
        assertEquals(Arrays.asList("GET /api/v3/explore_v5/", "GET /api/v3/explore_v5/?start=4"), exploreRequests(from));
        List<String> texts = ExploreScreens.scrollThrough(list);
        // A frequency of one for the first module, a later one and the end marker shows that no
        // page was appended twice.
        assertEquals(1, Collections.frequency(texts, "推荐合集"));
        assertEquals(1, Collections.frequency(texts, "小站排行榜"));
        assertEquals(1, Collections.frequency(texts, "已显示全部内容"));
    }

    /**
     * Matching on a substring leaves out every other request in the log, such as settings loads or
     * group joins.
     */
    private static List<String> exploreRequests(int from) {
        return ExploreScreens.requestsSince(from).stream().filter(r -> r.contains("/explore_v5/"))
                .collect(Collectors.toList());
    }
}
