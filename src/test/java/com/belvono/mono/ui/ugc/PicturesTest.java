package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pictures with text from the me tab's "+": two photos picked, previewed, uploaded and posted with a title and words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void postPicturesWithText() {
        Me.signIn("1001", "alice-token-0001");
        Gallery.open();
        Gallery.photo("DCIM/Camera", "IMG_1.jpg", 300, 200, Color.RED);
        Gallery.photo("DCIM/Camera", "IMG_2.jpg", 200, 300, Color.BLUE);
        Gallery.photo("Pictures", "IMG_3.jpg", 100, 100, Color.GREEN);
        Activity main = Me.meTab();
        Me.tab(main).findViewById(R.id.btn_create_user_meow).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Activity editor = Screens.next(main);
        assertTrue(editor instanceof CreatePicsMeowActivity);
        assertEquals("图文", Ugc.text(editor, R.id.group_type));

        // The picker opens at once, for several photos: the camera cell, then my photos, newest first.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = Screens.show(pick.intent);
        RecyclerView grid = picker.findViewById(R.id.photos);
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        Ugc.choose(grid, 1);
        Ugc.choose(grid, 3);
        assertEquals("完成(2/9)", Ugc.text(picker, R.id.done));
        assertEquals("预览(2)", Ugc.text(picker, R.id.btn_preview));

        // The preview of the chosen ones: leaving the second one out there leaves it out of the grid too.
        picker.findViewById(R.id.btn_preview).performClick();
        Activity preview = Screens.next(picker);
        assertEquals("1 / 2", Ugc.text(preview, R.id.cancel));
        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.preview_ViewPager)).setCurrentItem(1);
        assertEquals("2 / 2", Ugc.text(preview, R.id.cancel));
        preview.findViewById(R.id.select_layout).performClick();
        preview.findViewById(R.id.cancel).performClick();
        assertEquals("完成(1/9)", Ugc.text(picker, R.id.done));
        Ugc.choose(grid, 2);
        // Numbers show on the chosen photos alone: the first and the second, not the one left out.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            numbers.addAll(Screens.texts(grid.getChildAt(i)));
        }
        assertEquals(Arrays.asList("1", "2"), numbers);
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The editor shows the title, the words and the two photos in the order chosen.
        RecyclerView rows = editor.findViewById(R.id.image_text_editor_recyclerview);
        Screens.waitUntil(() -> rows.getAdapter().getItemCount() == 4);
        Ugc.write(editor, 0, "海边");
        Ugc.write(editor, 1, "两张照片。");

        int uploads = Screens.backend().all("uploads").size();
        editor.findViewById(R.id.btn_confirm).performClick();
        Ugc.runUploadService();
        Screens.waitUntil(editor::isFinishing);
        Screens.waitUntil(() -> "发布成功".equals(Me.tip()));

        JsonObject meow = Ugc.latestMeow("1001");
        assertEquals(3, meow.get("meow_type").getAsInt());
        assertEquals("海边", meow.get("title").getAsString());
        assertEquals("两张照片。", meow.get("text").getAsString());
        JsonArray pics = meow.getAsJsonArray("pics");
        assertEquals(2, pics.size());
        // The newest photo (100x100) was chosen first, then the 200x300 one chosen after the preview.
        assertEquals(100, pics.get(0).getAsJsonObject().get("width").getAsInt());
        assertEquals(200, pics.get(1).getAsJsonObject().get("width").getAsInt());
        assertEquals(300, pics.get(1).getAsJsonObject().get("height").getAsInt());
        assertEquals("image/jpeg", Ugc.uploaded(pics.get(0).getAsJsonObject(), uploads).get("mime").getAsString());
        assertEquals("image/jpeg", Ugc.uploaded(pics.get(1).getAsJsonObject(), uploads).get("mime").getAsString());
    }
}
