package com.belvono.mono.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belvono.mono.Screens;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.model.span.MonoUrlSpan;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.article.ArticleActivity;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.group.GroupDiscussActivity;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A link to the app's own site, tapped in a text or a page, opens the app's screen for it. */
@RunWith(RobolectricTestRunner.class)
public class MonoUrlDispatchUtilsTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the activity starts, once the backend has answered; null if none. */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static long asked(int mark, String path) {
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size()).stream().filter(r -> r.endsWith(path)).count();
    }

    @Test
    public void aMeowLinkInATextOpensTheMeowAndIsAskedForOnce() {
        Reader.signIn();
        Activity meowPage = screen();
        int mark = Reader.mark();
        MonoUrlSpan link = new MonoUrlSpan(meowPage, "https://belvono.com/g/meow/2", 1);
        link.onClick(new View(meowPage));
        Intent detail = started(meowPage);
        assertEquals(MeowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("雨后的街道", ((Meow) detail.getSerializableExtra("meow")).title);

        // Tapped again: the answer kept from the first time opens it without asking the backend.
        link.onClick(new View(meowPage));
        assertEquals(MeowDetailActivity.class.getName(), shadowOf(meowPage).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, asked(mark, "/g/meow/2"));
    }

    @Test
    public void eachShapeOfLinkAndEachAnswerOfTheBackend() {
        Reader.signIn();
        Activity page = screen();

        // A group: asked for, then opened by its kind.
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/group/2"));
        Intent group = started(page);
        assertEquals(GroupDiscussActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2, ((Group) group.getSerializableExtra("group")).id);
        // An article meow goes to the dispatcher, which opens its page.
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/g/meow/801/"));
        assertEquals(ArticleActivity.class.getName(), started(page).getComponent().getClassName());
        // A user's share page, a magazine at one of its meows.
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/user/1003/share"));
        assertTrue(started(page).getStringExtra(UserLineActivity.USER).contains("\"user_id\":\"1003\""));
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/magazine/822?mid=811"));
        Intent magazine = started(page);
        assertEquals(MagazineActivity.class.getName(), magazine.getComponent().getClassName());
        assertEquals(822, magazine.getIntExtra("magazine_id", -1));
        assertEquals(811, magazine.getIntExtra("content_id", -1));

        // A deleted meow, one the backend does not hold, a group it does not hold: a tip, no screen.
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/p/meow/4"));
        Reader.waitForTip("猫贴已被删除");
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/g/meow/9999"));
        Reader.waitForTip("猫贴不存在");
        assertTrue(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/group/999"));
        Reader.waitForTip("网络错误,请稍后再试");
        assertNull(shadowOf(page).getNextStartedActivity());

        // A link of no known shape is left to the caller; a recommended link routes no meows.
        assertFalse(MonoUrlDispatchUtils.dispatchRequestUrl(page, "https://belvono.com/about"));
        assertFalse(MonoUrlDispatchUtils.dispatchRecLinkUrl(page, "https://belvono.com/g/meow/2"));
        // From outside the app, only links of its own site are routed, behind the main screen.
        assertFalse(MonoUrlDispatchUtils.dispatchRecLinkUrlWithMain(page, "https://example.com/user/1003/share"));
        assertTrue(MonoUrlDispatchUtils.dispatchRecLinkUrlWithMain(page, "https://www.belvono.com/user/1003/share"));
        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(page).getNextStartedActivity()) != null; ) {
            opened.add(0, intent.getComponent().getClassName());
        }
        assertEquals(List.of(FadeTabMonoActivity.class.getName(), UserLineActivity.class.getName()), opened);
    }

    @Test
    public void thePageBridgeFavouritesAndSharesAMeow() {
        Reader.signIn();
        Activity page = screen();
        String[] answer = new String[1];
        MonoUrlDispatchUtils.favMeow(page, 801, 3, data -> answer[0] = data);
        Screens.waitUntil(() -> answer[0] != null);
        assertEquals("{\"r\":true}", answer[0]);
        Reader.waitForTip("收藏成功");
        assertEquals(1, Screens.backend().all("favs").stream().filter(f -> f.get("object_id").getAsInt() == 801
                && f.get("object_type").getAsInt() == 3 && "1001".equals(f.get("user_id").getAsString())).count());

        MonoUrlDispatchUtils.handleShareMeow(page, 801, 3);
        Intent share = started(page);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(801, share.getIntExtra("itemID", -1));

        // Without an account, favouriting asks the user to sign in first.
        User guest = new User();
        guest.user_id = "1001";
        guest.access_token = "alice-token-0001";
        guest.is_anonymous = true;
        AppUserContext.sharedContext().saveUser(guest);
        MonoUrlDispatchUtils.favMeow(page, 801, 3, data -> answer[0] = "called");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
