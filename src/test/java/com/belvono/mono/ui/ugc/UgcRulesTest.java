/*
 * Four checks on the creating screens, each run signed in as user 1001 against the class's
 * backend. The picker allows at most nine photos, numbers them in the order chosen, and refuses a
 * Done with none chosen. A post into a group where the user is no member fails and leaves the
 * editor open, while a member's post is stored with its group. A poster can be made over a photo
 * picked from the gallery, which comes back to the existing poster screen. Codes read from album
 * photos or the camera are followed only for links on the app's own host.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.UserBarcodeActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the creating jobs rest on: the picker's limits, who may post where, and which codes a scan follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** At most 9 photos, numbered in the order chosen and renumbered when one is left out; none chosen is refused. */
    @Test
    public void thePickerCountsToNine() {
        // Ten photos of the same size give a grid of 11 cells, the camera cell first.
        Me.signIn("1001", "alice-token-0001");
        Gallery.open();
        for (int i = 1; i <= 10; i++) {
            Gallery.photo("DCIM/Camera", "IMG_" + i + ".jpg", 60, 40, Color.GRAY);
        }
        Activity editor = Me.open(from -> CreatePicsMeowActivity.createPicsMeow(from, 1, "group", "今日读物", 1, false));
        assertEquals("今日读物 站", Ugc.text(editor, R.id.group_type));
        editor.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Activity picker = Screens.show(pick.intent);
        RecyclerView grid = picker.findViewById(R.id.photos);
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 11);

        // Done with nothing chosen shows a tip and leaves the picker open.
        picker.findViewById(R.id.done).performClick();
        Screens.waitUntil(() -> "请至少选取一张图片!".equals(Me.tip()));
        assertFalse(picker.isFinishing());

        for (int position = 1; position <= 3; position++) {
            Ugc.choose(grid, position);
        }
        // Unticking position 2 leaves positions 1 and 3 chosen, so the photo at 3 moves from
        // number 3 to number 2.
        Ugc.choose(grid, 2);
        assertEquals("2", Ugc.text(grid.findViewHolderForAdapterPosition(3).itemView, R.id.chosen_number_text));
        // Two photos are still chosen, and these seven more bring the total to 9.
        for (int position = 4; position <= 10; position++) {
            Ugc.choose(grid, position);
        }
        assertEquals("完成(9/9)", Ugc.text(picker, R.id.done));
        // Position 2 was unticked above, so ticking it again would be a tenth photo; it is refused
        // and the count stays 9/9.
        Ugc.choose(grid, 2);
        Screens.waitUntil(() -> "最多只能添加9张图片!".equals(Me.tip()));
        assertEquals("完成(9/9)", Ugc.text(picker, R.id.done));
    }

    /** A member posts into the group's discussion; a post where one is no member is refused and the editor stays open. */
    @Test
    public void onlyMembersPostInAGroup() {
        Me.signIn("1001", "alice-token-0001");
        // The user is no member of this group, so the server refuses the post.
        Activity refused = Me.open(from -> CreatePicsMeowActivity.createPicsMeow(from, 3, "group", "光影", 2, false, true));
        refused.findViewById(R.id.btn_confirm).performClick();
        // An empty post is refused on the phone first, before anything is sent.
        Screens.waitUntil(() -> "请填写要发布的内容".equals(Me.tip()));
        int meows = Screens.backend().all("meows").size();
        Ugc.write(refused, 1, "路过");
        refused.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(() -> "发送失败，请检查网络是否正常".equals(Me.tip()));
        assertFalse(refused.isFinishing());
        // After the refusal the editor stays open and its confirm button can be tapped again, and
        // no meow is stored.
        assertTrue(refused.findViewById(R.id.btn_confirm).isClickable());
        assertEquals(meows, Screens.backend().all("meows").size());

        // The group the user belongs to; its post must be stored with source "g", group id 2 and
        // kind 2.
        Activity editor = Me.open(from -> CreatePicsMeowActivity.createPicsMeow(from, 2, "group", "夜聊", 2, false, true));
        Ugc.write(editor, 1, "今晚月色很好");
        editor.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(editor::isFinishing);
        JsonObject meow = Ugc.latestMeow("1001");
        assertEquals("g", meow.get("source").getAsString());
        assertEquals(2, meow.get("group_id").getAsInt());
        assertEquals(2, meow.get("kind").getAsInt());
        assertEquals("今晚月色很好", meow.get("text").getAsString());
    }

    /**
     * A poster over a photo of my own: the photo comes back to the poster screen already open (it is
     * single in its task), is uploaded and becomes the background.
     */
    @Test
    public void aPosterOverMyOwnPhotoUploadsIt() {
        Me.signIn("1001", "alice-token-0001");
        Gallery.open();
        Gallery.photo("DCIM/Camera", "IMG_1.jpg", 320, 320, Color.YELLOW);
        // A bare activity just launches the poster screen; the intent it starts is then built into
        // a controller, so the result can be delivered by newIntent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateNormalMeowActivity.createNormalMeow(from, -1, "personal", -1);
        ActivityController<CreateNormalMeowActivity> controller =
                Robolectric.buildActivity(CreateNormalMeowActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Activity poster = controller.get();
        poster.findViewById(R.id.btn_capture).performClick();
        Activity picker = Screens.next(poster);
        RecyclerView grid = picker.findViewById(R.id.photos);
        // Two cells: the camera cell and the one photo.
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        Ugc.tap(grid, 1);
        Intent back = Ugc.started(picker);
        assertEquals(CreateNormalMeowActivity.class.getName(), back.getComponent().getClassName());
        // The poster screen is single-task in the manifest, so the picker's intent reaches the
        // instance already open, as newIntent does below.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, Ugc.launchMode(CreateNormalMeowActivity.class));
        controller.newIntent(back);

        ((EditText) poster.findViewById(R.id.et_combined_text)).setText("向日葵");
        // Counted first, so Ugc.uploaded only looks at uploads this post made.
        int uploads = Screens.backend().all("uploads").size();
        poster.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(poster::isFinishing);
        JsonObject meow = Ugc.latestMeow("1001");
        assertEquals("向日葵", meow.get("text").getAsString());
        JsonObject upload = Ugc.uploaded(meow.getAsJsonArray("pics").get(0).getAsJsonObject(), uploads);
        // The uploaded size must match the file the picker pointed to in its filter_image_path
        // extra.
        assertEquals(new java.io.File(back.getStringExtra("filter_image_path")).length(), upload.get("size").getAsLong());
    }

    /** A code picked from the album is read from the picture and followed when it is ours; others only get a tip. */
    @Test
    public void onlyOurCodesAreFollowed() {
        Me.signIn("1001", "alice-token-0001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Gallery.open();
        Gallery.photo("DCIM/Camera", "IMG_1.jpg", 120, 80, Color.GRAY);
        // code.png is saved after IMG_1, so with newest first it takes position 1 and IMG_1
        // position 2.
        Gallery.save("Pictures", "code.png", Ugc.qrCode("https://m.belvono.com/g/meow/2/"));
        Activity card = Me.open(UserBarcodeActivity::launchUserBarcodeActivity);

        // A picture without a code.
        Activity picker = pickFromAlbum(card);
        // IMG_1 holds no code: a tip shows and the picker stays open.
        Ugc.tap(picker.findViewById(R.id.photos), 2);
        Screens.waitUntil(() -> "不能识别的二维码".equals(Me.tip()));
        assertFalse(picker.isFinishing());

        // The code of a meow: the picker closes and the meow opens.
        Ugc.tap(picker.findViewById(R.id.photos), 1);
        assertTrue(picker.isFinishing());
        assertEquals(MeowDetailActivity.class.getName(), Ugc.opened(picker).getComponent().getClassName());

        // A code of another site, scanned with the camera.
        card.findViewById(R.id.btn_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity scanner = Screens.next(card);
        // Same path as the followed code but on another host: a tip only, the scanner finishes and
        // starts nothing.
        Ugc.scan(scanner, "https://example.org/g/meow/2/");
        Screens.waitUntil(() -> "不能识别的二维码".equals(Me.tip()));
        assertTrue(scanner.isFinishing());
        Screens.waitUntil(() -> true);
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    /**
     * Opens the album picker from item 2 of the card's menu and waits for three cells: the camera
     * cell and the two pictures.
     */
    private static Activity pickFromAlbum(Activity card) {
        card.findViewById(R.id.btn_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Activity picker = Screens.next(card);
        RecyclerView grid = picker.findViewById(R.id.photos);
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        return picker;
    }
}
