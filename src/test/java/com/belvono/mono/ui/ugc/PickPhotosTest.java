/*
 * Drives an avatar change end to end under Robolectric with native graphics. Two photos are put in
 * two gallery folders, and the me tab's edit button opens the profile editor, whose avatar row
 * opens the photo picker. The test checks the album list and the folder filter, then taps the
 * Camera photo and goes through the square crop. It then checks the upload the backend recorded:
 * its key makes the URL handed back to the editor, and its data decodes to a square. Last, the
 * returned intent goes to the same editor, the avatar shows, and saving stores that URL on user
 * 1001.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Base64;

/** A photo picked from an album of the phone and cropped square, uploaded and made my avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotosTest {

    /**
     * Runs once before the class's tests; the test later reads this backend's uploads and root.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void pickAndCropMyAvatar() {
        // User 1001 is the one whose stored avatar_url is checked at the end.
        Me.signIn("1001", "alice-token-0001");
        Gallery.open();
        Gallery.photo("DCIM/Camera", "IMG_1.jpg", 400, 300, Color.RED);
        Gallery.photo("Pictures/Screenshots", "SHOT_1.png", 300, 600, Color.BLUE);
        Activity main = Me.meTab();
        Me.tab(main).findViewById(R.id.edit_user_info).performClick();
        // The click only records the intent, so the editor is built from it here; the controller
        // is kept so the crop's result can be handed to this same instance later.
        Intent edit = shadowOf(main).getNextStartedActivity();
        ActivityController<EditUserInfoActivity> controller = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup();
        Activity editor = controller.get();

        editor.findViewById(R.id.edit_avatar_layout).performClick();
        Activity picker = Screens.next(editor);
        RecyclerView grid = picker.findViewById(R.id.photos);
        // Three cells: the camera cell, then the two photos.
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 3);

        // The albums: all photos, then one per folder; choosing a folder shows only its photos.
        picker.findViewById(R.id.btn_select_album).performClick();
        RecyclerView albums = picker.findViewById(R.id.package_recycler_view);
        // Both the count and a bound holder at position 0 are awaited, because the folder name is
        // read from that holder's view.
        Screens.waitUntil(() -> albums.getAdapter().getItemCount() == 3 && albums.findViewHolderForAdapterPosition(0) != null);
        assertEquals("所有图片", Ugc.text(albums.findViewHolderForAdapterPosition(0).itemView, R.id.folder_name));
        Ugc.tap(albums, 2);
        assertEquals("Camera", Ugc.text(picker, R.id.btn_select_album));
        // Two cells after filtering: the camera cell and IMG_1.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The photo goes to the square crop, then is uploaded.
        int uploads = Screens.backend().all("uploads").size();
        // Position 1 is the Camera folder's only photo, since position 0 is the camera cell.
        Ugc.tap(grid, 1);
        Activity crop = Screens.next(picker);
        assertTrue(crop instanceof CropImageActivity);
        crop.findViewById(R.id.activity_crop_image_done_layout).performClick();
        // Waits until the crop screen has started the editor's intent.
        Intent back = Ugc.started(crop);
        assertEquals(EditUserInfoActivity.class.getName(), back.getComponent().getClassName());
        JsonObject upload = Screens.backend().all("uploads").get(uploads);
        String url = Screens.backend().root() + "/media/" + upload.get("key").getAsString();
        assertEquals(url, back.getStringExtra("image_url"));
        byte[] cropped = Base64.getDecoder().decode(upload.get("data").getAsString());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(cropped, 0, cropped.length, size);
        // The photo is 400 by 300; its shorter side is 300, so a square crop comes out 300 by 300.
        assertEquals(300, size.outWidth);
        assertEquals(300, size.outHeight);

        // Back on my profile the new avatar shows, and saving stores it.
        controller.newIntent(back);
        ImageView avatar = editor.findViewById(R.id.user_avatar);
        Screens.waitUntil(() -> avatar.getDrawable() != null);
        editor.findViewById(R.id.btn_submit).performClick();
        Screens.waitUntil(() -> "用户信息修改成功".equals(Me.tip()));
        assertEquals(url, Me.stored("users", u -> Me.is(u, "user_id", "1001")).get(0).get("avatar_url").getAsString());
    }
}
