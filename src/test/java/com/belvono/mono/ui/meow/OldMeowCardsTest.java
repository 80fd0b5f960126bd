/*
 * Builds meow cards with MeowViewFactory and feed views with FeedViewFactory in a bare Robolectric
 * activity, from objects Gson parses out of JSON with unquoted keys and single quotes. Each test
 * checks the built view's texts, visibility, class or picture grid: the author and group in the
 * info bar, the bar hidden for a master's article, a card rebound to another meow, and a campaign
 * meow without its campaign that draws and takes a tap without starting anything. The backend
 * replacement is started once per class.
 */
package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.meow.Recommend.RecommendMeowView;
import com.belvono.mono.ui.tabMono.adapter.FeedViewFactory;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The old cards the group and campaign lists still build themselves: which info bar a card shows
 * for who posted it, and which view a feed entity gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OldMeowCardsTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Gson's fromJson reads leniently, which lets the tests' unquoted keys and single-quoted
     * strings parse into a Meow.
     */
    private static Meow meow(String json) {
        return new Gson().fromJson(json, Meow.class);
    }

    /**
     * The factory chooses and binds a card for the meow and view type; making it the content view
     * attaches it, so it is laid out before its texts are read. Each call replaces the activity's
     * previous content.
     */
    private static SimpleMeowView card(Activity activity, Meow meow, int viewType) {
        MeowViewFactory factory = new MeowViewFactory();
        factory.configureViewWithMeow(activity, meow, viewType);
        SimpleMeowView card = factory.getMeowView();
        activity.setContentView(card);
        return card;
    }

    @Test
    public void aMembersPostShowsItsAuthorAndACollectionNamesTheGroup() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String post = "{id: 71, meow_type: 2, text: '夜里读完了', create_time: 1500000000, is_post_by_master: 0,"
                + " user: {id: 8, name: '石头'}, group: {id: 5, name: '夜读'}}";

        List<String> inGroup = Screens.texts(card(activity, meow(post), 2));
        assertTrue(inGroup.toString(), inGroup.contains("石头"));
        assertTrue(inGroup.toString(), inGroup.contains("夜里读完了"));

        // Built by string replaces on the first post: meow_type becomes 4, and the final "}}",
        // which closes both group and the meow, is replaced so that thumb is added as a top-level
        // field of the meow.
        List<String> inCollection = Screens.texts(card(activity, meow(post.replace("meow_type: 2", "meow_type: 4")
                .replace("}}", "}, thumb: {raw: 'http://127.0.0.1/a.jpg'}}")), 4));
        assertTrue(inCollection.toString(), inCollection.contains("石头"));
        assertTrue(inCollection.toString(), inCollection.contains("夜读"));
    }

    @Test
    public void theGroupsOwnArticleHidesTheInfoBarInTheGroupList() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // is_post_by_master 1 with view type 2 must hide the info bar while the title still shows.
        SimpleMeowView card = card(activity, meow("{id: 72, meow_type: 4, title: '秋天的书单', create_time: 1500000000,"
                + " is_post_by_master: 1, thumb: {raw: 'http://127.0.0.1/b.jpg'}, group: {id: 5, name: '夜读'}}"), 2);
        assertEquals(View.GONE, card.findViewById(R.id.meow_info_bar_view).getVisibility());
        assertTrue(Screens.texts(card).contains("秋天的书单"));
    }

    @Test
    public void aCampaignReferenceWithoutItsCampaignIsDrawnAndLeft() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleMeowView card = card(activity, meow("{id: 74, meow_type: 6, text: '一起来', create_time: 1500000000,"
                + " is_post_by_master: 0, user: {id: 8, name: '石头'}, group: {id: 5, name: '夜读'}}"), 2);
        // Draws into a 100 by 100 bitmap, then replaces the content view to detach the card; both
        // must finish without throwing for a meow_type 6 that has no campaign.
        card.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        activity.setContentView(new View(activity));
        assertTrue(Screens.texts(card).contains("石头"));
    }

    /**
     * Returns only the chosen view's class, so these checks cover dispatch by entity kind, not
     * content.
     */
    private static Class<?> feedCard(Activity activity, String entity) {
        FeedViewFactory factory = new FeedViewFactory();
        factory.configureViewWithEntity(activity, new Gson().fromJson(entity, Entity.class));
        BaseView view = factory.getBaseView();
        return view.getClass();
    }

    @Test
    public void aFeedEntityGetsTheViewOfItsKind() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String meow = "{id: 73, meow_type: 2, text: '早', create_time: 1500000000, user: {id: 8, name: '石头'}}";

        assertEquals(NormalMeowView.class, feedCard(activity, "{meow: " + meow + "}"));
        assertEquals(RecommendMeowView.class, feedCard(activity, "{mod: {id: 9, type: 'meow_carousel', entity_list: [{meow: " + meow + "}]}}"));
        assertEquals(RecommendMeowView.class, feedCard(activity, "{mod: {id: 10, type: 'banner', entity_list: [{meow: " + meow + "}]}}"));
        // An empty meow carousel is no carousel: the entity gets the empty view.
        assertEquals(BaseView.class, feedCard(activity, "{mod: {id: 11, type: 'meow_carousel', entity_list: []}}"));
    }

    @Test
    public void aPicturesCardTakesTheNextMeowsPictures() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound first to a meow with two pictures, then rebound through bindMeowData to one with
        // three; the grid must be rebuilt, giving 3 children rather than the first meow's 2.
        SimpleMeowView card = card(activity, meow("{id: 74, meow_type: 3, text: '两张', create_time: 1500000000,"
                + " user: {id: 8, name: '石头'}, pics: [{raw: 'http://127.0.0.1/c.jpg'}, {raw: 'http://127.0.0.1/d.jpg'}]}"), 2);
        card.bindMeowData(meow("{id: 75, meow_type: 3, text: '三张', create_time: 1500000000, user: {id: 8, name: '石头'},"
                + " pics: [{raw: 'http://127.0.0.1/e.jpg'}, {raw: 'http://127.0.0.1/f.jpg'}, {raw: 'http://127.0.0.1/g.jpg'}]}"), 2);
        assertTrue(Screens.texts(card).contains("三张"));
        assertEquals(3, grid(card).getChildCount());
    }

    @Test
    public void aLinkCardTakesTheNextLinksPictures() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleMeowView card = card(activity, meow("{id: 76, meow_type: 5, link_type: 2, text: '链接', create_time: 1500000000,"
                + " link_pics: [{raw: 'http://127.0.0.1/h.jpg'}, {raw: 'http://127.0.0.1/i.jpg'}]}"), 2);
        card.bindMeowData(meow("{id: 77, meow_type: 5, link_type: 2, text: '另一个', create_time: 1500000000,"
                + " link_pics: [{raw: 'http://127.0.0.1/j.jpg'}, {raw: 'http://127.0.0.1/k.jpg'}]}"), 2);
        // Rebinding keeps the same card instance, a RecRichMeowView, and its grid holds the second
        // link's two pictures.
        assertEquals(RecRichMeowView.class, card.getClass());
        assertEquals(2, grid(card).getChildCount());
    }

    @Test
    public void aCampaignCardWithoutItsCampaignStaysPutOnATap() {
        Screens.phone();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleMeowView card = card(activity, meow("{id: 78, meow_type: 6, text: '活动', create_time: 1500000000,"
                + " user: {id: 8, name: '石头'}}"), 2);
        // Calls the click handler directly; a null next started activity means the tap opened no
        // screen.
        card.onItemViewClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Takes the picture grid as thumb_frame's first child; the cast fails if anything else sits
     * there.
     */
    private static GridLayout grid(View card) {
        FrameLayout thumbFrame = card.findViewById(R.id.thumb_frame);
        return (GridLayout) thumbFrame.getChildAt(0);
    }
}
