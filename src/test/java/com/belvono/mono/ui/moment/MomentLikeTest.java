package com.belvono.mono.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.meow.Acting;
import com.belvono.mono.ui.user.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules of liking from a moment's row: the like lands on what the moment is about (the
 * moment itself, the meow it published or the comment it made), the count follows the store, and
 * a user without an account is sent to sign in instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MomentLikeTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static int bangs(int objectType, Object objectId) {
        return Acting.stored("bangs", b -> Acting.is(b, "object_type", objectType) && Acting.is(b, "object_id", objectId)
                && Acting.is(b, "user_id", Acting.SHITOU)).size();
    }

    /** Likes with the row's button and waits for the count to show the new number. */
    private static void like(Activity line, String momentId, String shown) {
        TextView button = Moments.row(line, momentId).findViewById(R.id.btn_like);
        button.performClick();
        Screens.waitUntil(() -> shown.equals(((TextView) Moments.row(line, momentId).findViewById(R.id.btn_like)).getText().toString()));
    }

    @Test
    public void aLikeLandsOnWhatTheMomentIsAbout() {
        Acting.signIn(Acting.SHITOU);
        Activity line = Moments.profile();

        // Following someone: the moment itself (42) is liked, then the like is taken back.
        like(line, "1201", "1");
        assertEquals(1, bangs(42, "1201"));
        like(line, "1201", "");
        assertEquals(0, bangs(42, "1201"));

        // Publishing a meow: the meow is liked. Commenting: the comment (10) is liked.
        like(line, "1202", "1");
        assertEquals(1, bangs(3, 1203));
        like(line, "1204", "1");
        assertEquals(1, bangs(10, "1202"));

        // Another visit shows the counts the store holds.
        line.finish();
        Activity again = Moments.profile();
        assertEquals("1", ((TextView) Moments.row(again, "1202").findViewById(R.id.btn_like)).getText().toString());
        assertEquals("", ((TextView) Moments.row(again, "1201").findViewById(R.id.btn_like)).getText().toString());
        like(again, "1202", "");
        like(again, "1204", "");
        assertEquals(0, bangs(3, 1203) + bangs(10, "1202"));
    }

    @Test
    public void aUserWithoutAnAccountIsSentToSignIn() {
        Screens.backend();
        Screens.phone();
        User anonymous = new User();
        anonymous.user_id = "1901";
        anonymous.is_anonymous = true;
        anonymous.access_token = Acting.stored("tokens", t -> Acting.is(t, "user_id", "1901")).get(0).get("access_token").getAsString();
        AppUserContext.sharedContext().saveUser(anonymous);
        ApiClient.resetApiClient();
        Activity line = Moments.profile();

        int mark = Acting.mark();
        Moments.row(line, "1201").findViewById(R.id.btn_like).performClick();
        Intent next = shadowOf(line).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Screens.waitUntil(() -> true);
        assertTrue(Acting.asked(mark).stream().noneMatch(r -> r.contains("/bang/")));
    }
}
