/*
 * Posts a daily card from the me tab, with Robolectric's native graphics so the card can be drawn
 * into a real picture for upload. The test checks that an unfinished card is refused, and that the
 * pinyin and the vertical author line follow from the typed text. It then checks the stored meow
 * and the upload that the meow points to.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A daily card made on the me tab's "+", its picture uploaded and the card posted to my page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyCardTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void postDailyCard() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        Activity card = Ugc.create(main, 0);
        assertTrue(card instanceof CreateDailyMeowActivity);

        // Confirm does nothing until word, sentence and author are all set.
        card.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(() -> "还未完成制作哟~".equals(Me.tip()));

        Ugc.type(card, R.id.word_tv, "晴朗");
        Ugc.type(card, R.id.content_tv, "风停了，云散开。");
        Ugc.type(card, R.id.author_tv, "阿离");
        // The word's pinyin is split over two views and is read back here as one string.
        assertEquals("qínglǎng", Ugc.text(card, R.id.word_speech_first) + Ugc.text(card, R.id.word_speech_second));
        assertEquals("阿离 说", Ugc.vertical(card, R.id.author_tv));

        // The upload count before posting is passed to uploaded below, so the lookup concerns only
        // uploads made after this point.
        int uploads = Screens.backend().all("uploads").size();
        card.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(card::isFinishing);
        Screens.waitUntil(() -> "发布成功".equals(Me.tip()));

        JsonObject meow = Ugc.latestMeow("1001");
        assertEquals("p", meow.get("source").getAsString());
        assertEquals(1, meow.get("meow_type").getAsInt());
        assertEquals("晴朗", meow.get("word").getAsString());
        assertEquals("qínglǎng", meow.get("pinyin").getAsString());
        assertEquals("风停了，云散开。", meow.get("sentence").getAsString());
        assertEquals("阿离", meow.get("orator").getAsString());
        // The card's picture is the snapshot the app uploaded: stored, and named by the meow.
        JsonObject picture = Ugc.uploaded(meow.getAsJsonArray("pics").get(0).getAsJsonObject(), uploads);
        assertEquals("image/png", picture.get("mime").getAsString());
        assertEquals("1001", picture.get("user_id").getAsString());
    }
}
