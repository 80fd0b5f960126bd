/*
 * Exercises two posting screens with Robolectric against the test backend, signed in as user 1001.
 * The link test walks one screen through its refusals in order, first an unknown link and then a
 * missing share text, before it posts. It clears tips between steps so each wait sees only its own
 * tip, then reads the posted meow back from the store. The photo test gives the device OpenGL ES
 * 2.0, feeds the picker the pictures of stored meow 804, and follows a tap into the filter screen.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The link meow: a link the backend knows a page for gets its title and is posted to the
 * group with the text shared; an unknown link and a missing text are refused on the screen. And
 * the network photo filter: a photo tapped among a meow's pictures opens in the filter screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateLinkMeowTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void postsALinkWithItsTitle() {
        Acting.signIn("1001");
        Activity screen = Acting.open(from -> CreateLinkMeowActivity.createLinkMeow(from, 1, "group", "今日读物", 1));
        assertEquals("今日读物 小站", ((TextView) screen.findViewById(R.id.group_type)).getText().toString());
        EditText link = screen.findViewById(R.id.link_text);
        TextView title = screen.findViewById(R.id.link_title);

        link.setText("https://example.org/unknown");
        screen.findViewById(R.id.btn_rec).performClick();
        // The backend knows no page for this link, so a tip refuses it and the title stays empty.
        Acting.waitForTip("无效的链接");
        assertEquals("", title.getText().toString());

        link.setText("https://example.org/slow-reading");
        screen.findViewById(R.id.btn_rec).performClick();
        // For a known link the title field fills with the page's title, and that title is also
        // what gets posted.
        Screens.waitUntil(() -> "慢读的理由".equals(title.getText().toString()));
        // Clearing tips first keeps the next wait from matching a tip left over from the refused
        // link.
        Acting.clearTips();
        screen.findViewById(R.id.btn_confirm).performClick();
        Acting.waitForTip("请输入要分享的内容");

        ((EditText) screen.findViewById(R.id.link_share_content)).setText("下雨天适合慢读");
        screen.findViewById(R.id.btn_confirm).performClick();
        Screens.waitUntil(screen::isFinishing);
        // Exactly one stored meow carries this URL, so the refused attempts posted nothing.
        List<JsonObject> posted = Acting.stored("meows", m -> Acting.is(m, "url", "https://example.org/slow-reading"));
        assertEquals(1, posted.size());
        JsonObject meow = posted.get(0);
        assertTrue(Acting.is(meow, "meow_type", 5) && Acting.is(meow, "group_id", 1) && Acting.is(meow, "user_id", "1001"));
        assertEquals("慢读的理由", meow.get("title").getAsString());
        assertEquals("下雨天适合慢读", meow.get("text").getAsString());
    }

    @Test
    public void opensATappedNetworkPhotoInTheFilterScreen() {
        Acting.signIn("1001");
        // The phone's graphics run OpenGL ES 2.0, which the filters ask for.
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        JsonArray pics = Acting.stored("meows", m -> Acting.is(m, "id", 804)).get(0).getAsJsonArray("pics");
        // The picker takes the pictures as a JSON array string, here the two pictures of meow 804.
        Activity picker = Acting.open(from -> NetWorkPhotoPickerActivity.launchNetWorkPhotoPickerActivity(from, pics.toString()));
        RecyclerView photos = picker.findViewById(R.id.photos);
        assertEquals(2, photos.getAdapter().getItemCount());

        Ugc.tap(photos, 1);
        Activity filter = Screens.next(picker);
        assertTrue(filter instanceof ImageFilterProcessActivity);
        ImageView photo = filter.findViewById(R.id.filter_image_view);
        // The filter screen counts as ready once its image view has a drawable and at least one
        // filter is listed.
        Screens.waitUntil(() -> photo.getDrawable() != null);
        assertTrue(((RecyclerView) filter.findViewById(R.id.filters)).getAdapter().getItemCount() > 0);
    }
}
