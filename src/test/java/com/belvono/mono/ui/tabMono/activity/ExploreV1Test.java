package com.belvono.mono.ui.tabMono.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.mod.GuessLikeModView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Explore v1: the category overview shows each category with its biggest groups, the
 * special collections list pages through a module's collections, and the guess-you-like module
 * turns its cards on to the groups of its next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreV1Test {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void categoryOverviewShowsGroupsOfEachCategory() {
        Acting.signIn("1001");
        Activity screen = Acting.open(ClassifyModActivity::launchClassifyModActivity);
        RecyclerView list = screen.findViewById(R.id.mod_recycler_view);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        List<String> music = Screens.texts(Acting.find(list, "音乐"));
        // Three of the store's music groups, each in its slot.
        long shown = Acting.stored("groups", g -> Acting.is(g, "category_id", 2)).stream()
                .filter(g -> music.contains(g.get("name").getAsString())).count();
        assertEquals(music.toString(), 3, shown);
        assertTrue(Acting.find(list, "阅读") != null && Acting.find(list, "电影") != null);
    }

    @Test
    public void specialCollectionsPageThroughTheModule() {
        Acting.signIn("1001");
        int mark = Acting.mark();
        Activity screen = Acting.open(from -> SpecialCollectionsActivity.launchSpecialCollectionsActivity(from, 45));
        ListView list = screen.findViewById(R.id.collections_list);
        // The first page (three) leaves the short list at its end, which asks for the rest.
        Acting.waitForRequest(mark, "/explore/mod/45/?start=3");
        Screens.waitUntil(() -> list.getAdapter().getCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Entity) list.getAdapter().getItem(i)).collection.title);
        }
        assertEquals("[民谣精选, 古典入门, 电子声音, 夜晚的音乐]", titles.toString());
    }

    @Test
    public void guessLikeModuleTurnsOnToItsNextPage() {
        Acting.signIn("1001");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GuessLikeModView module = new GuessLikeModView(screen);
        screen.setContentView(module);
        Mod first = ApiClient.init().moreGuessLikeMod(null).toBlocking().first();
        // Groups the user has not joined.
        for (Entity guess : first.entity_list) {
            assertTrue(Acting.stored("group_members", m -> Acting.is(m, "group_id", guess.group.id) && Acting.is(m, "user_id", "1001")).isEmpty());
        }
        ExploreEntity guesses = new ExploreEntity();
        guesses.entities = first.entity_list;
        guesses.start = first.start;
        module.bindModData(guesses);
        Screens.waitUntil(() -> true);
        assertTrue(Screens.texts(module).containsAll(names(first.entity_list, 0, 1)));

        // Each turn shows the next two; the last of the page, then the first again, and meanwhile
        // the module asks for the next page, whose groups the next turn shows.
        int mark = Acting.mark();
        int pageSize = first.entity_list.size();
        turn(module);
        assertEquals(names(first.entity_list, 2, 0), shownNames(module));
        Acting.waitForRequest(mark, "/explore/guess_me?start=" + first.start);
        Screens.waitUntil(() -> ((List<?>) ReflectionHelpers.getField(module, "mEntityList")).size() > pageSize);
        turn(module);
        List<Entity> next = ApiClient.init().moreGuessLikeMod(first.start).toBlocking().first().entity_list;
        assertEquals(names(next, 1, 2), shownNames(module));
    }

    private static List<String> names(List<Entity> entities, int left, int right) {
        return Arrays.asList(entities.get(left).group.name, entities.get(right).group.name);
    }

    /**
     * Taps the change button, as a user does, until the cards turn (a tap within half a second of
     * the last turn does nothing), and waits for them to settle.
     */
    private static void turn(View module) {
        View change = module.findViewById(R.id.btn_change);
        List<String> before = shownNames(module);
        Screens.waitUntil(() -> {
            if (change.isEnabled()) {
                change.performClick();
            }
            return !shownNames(module).equals(before);
        });
        Screens.waitUntil(change::isEnabled);
    }

    /** The group names of the cards shown, left then right. */
    private static List<String> shownNames(View module) {
        List<String> names = new ArrayList<>();
        for (int side : new int[] {R.id.left_layout, R.id.right_layout}) {
            ViewGroup cards = module.findViewById(side);
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (cards.getChildAt(i).getVisibility() == View.VISIBLE) {
                    names.add(((TextView) cards.getChildAt(i).findViewById(R.id.group_name)).getText().toString());
                }
            }
        }
        return names;
    }
}
