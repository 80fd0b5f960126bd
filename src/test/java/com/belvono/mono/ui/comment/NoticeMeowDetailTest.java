/*
 * Opens NoticeMeowDetailActivity with only a meow id and a type, and checks that it loads that
 * meow into its comment list and that its settings menu can fave it. A second test checks that a
 * deleted id and an unknown id each end with the deleted tip and a finishing screen.
 */
package com.belvono.mono.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.activity.NoticeMeowDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A meow opened from a comment or bang notice, loaded by its id and type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class NoticeMeowDetailTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void loadsTheMeowAndFavesIt() {
        Reader.signIn();
        // Only id 801 and type 3 are passed; the screen fetches the meow itself.
        Activity notice = Reader.open(from -> NoticeMeowDetailActivity.launchNoticeMeowDetailActivity(from, 801, 3));
        ListView list = notice.findViewById(R.id.meow_comment_list);
        // The adapter can still be null while the meow loads, hence the null check before
        // counting.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        List<String> screen = Screens.texts(notice.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("慢读：城市的声音"));

        notice.findViewById(R.id.btn_setting).performClick();
        // The menu is taken as the latest dialog Robolectric recorded.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_fav).performClick();
        Reader.waitForTip("收藏成功");
        // Exactly one fav may exist for user 1001 on meow 801 with type 3.
        assertEquals(1, Screens.backend().all("favs").stream().filter(f -> f.get("object_id").getAsInt() == 801
                && f.get("object_type").getAsInt() == 3 && "1001".equals(f.get("user_id").getAsString())).count());
    }

    @Test
    public void aDeletedOrMissingMeowLeaves() {
        Reader.signIn();
        Activity deleted = Reader.open(from -> NoticeMeowDetailActivity.launchNoticeMeowDetailActivity(from, 4, 2));
        Reader.waitForTip("喵贴已被删除");
        Screens.waitUntil(deleted::isFinishing);

        // Clears the recorded toasts, so the next wait cannot pass on the tip the first screen
        // left.
        org.robolectric.shadows.ShadowToast.reset();
        // Id 9999 names no meow, and the screen handles it the same way as a deleted one.
        Activity missing = Reader.open(from -> NoticeMeowDetailActivity.launchNoticeMeowDetailActivity(from, 9999, 3));
        Reader.waitForTip("喵贴已被删除");
        Screens.waitUntil(missing::isFinishing);
    }
}
