/*
 * Posts a poster from entry 1 of the me tab's "+" menu and checks the meow the backend stores. The
 * test waits for the request for offered backgrounds, picks the second one, and sees a post with
 * empty words refused. It then types the words, picks the handwriting font from a popup and posts
 * again. The stored meow must have type 2, the words, font id 0 and the second background's URL as
 * its only picture.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** A poster made on the me tab's "+": words over a background offered by the server, in the handwriting font. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void postPoster() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        // The mark is taken before the poster screen opens and is passed to the request wait
        // below.
        int mark = Me.mark();
        Activity poster = Ugc.create(main, 1);
        assertTrue(poster instanceof CreateNormalMeowActivity);

        // The backgrounds offered to me: textures first, the first one chosen.
        Me.waitForRequest(mark, "GET /api/v3/personal_meow_pre_img/");
        RecyclerView backgrounds = poster.findViewById(R.id.rec_background_recycler_view);
        // The server offers two backgrounds; position 1 is the second.
        Screens.waitUntil(() -> backgrounds.getAdapter().getItemCount() == 2);
        // The URL expected for the second background, built from the backend's root.
        String second = Screens.backend().root() + "/static/group.png";
        // Ugc.tap sends a touch down and up, because these lists react to touches rather than
        // clicks.
        Ugc.tap(backgrounds, 1);

        // Empty words are refused.
        poster.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(() -> "文字不能为空".equals(Me.tip()));

        ((EditText) poster.findViewById(R.id.et_combined_text)).setText("一起看海吧");
        poster.findViewById(R.id.btn_change_font).performClick();
        // The font list is a popup window, so it is found as the latest popup on the application's
        // shadow.
        PopupWindow fonts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        fonts.getContentView().findViewById(R.id.standard_handwriting_font).performClick();
        // Choosing a font must also close the popup.
        assertFalse(fonts.isShowing());

        // The words are no longer empty, so this second confirm posts and the screen finishes.
        poster.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(poster::isFinishing);
        Screens.waitUntil(() -> "发布成功".equals(Me.tip()));

        JsonObject meow = Ugc.latestMeow("1001");
        assertEquals(2, meow.get("meow_type").getAsInt());
        assertEquals("一起看海吧", meow.get("text").getAsString());
        assertEquals(0, meow.get("font_id").getAsInt());
        assertEquals(second, meow.getAsJsonArray("pics").get(0).getAsJsonObject().get("raw").getAsString());
    }
}
