/*
 * Checks the full-screen picture pager in two ways: opened from a picture card through MONORouter,
 * and opened from the user's own album with deleting allowed. In both, the "current / total"
 * indicator is read to follow the pager. Deleting goes through the "more" button's dialog menu,
 * and the result is confirmed both on screen and in the backend store.
 */
package com.belvono.mono.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.AlbumPics;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pictures full screen, from a picture card or one's own album. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoSlideActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void pagesThroughAPictureMeow() {
        Reader.signIn();
        Meow meow = Reader.meow("p", 804);
        // Tapping the second picture of the card.
        Activity gallery = Reader.open(from -> MONORouter.startGalleryActivity(from, meow.pics, 1));
        assertEquals(PhotoSlideActivity.class, gallery.getClass());
        TextView indicator = gallery.findViewById(R.id.slide_indicator);
        assertEquals("2 / 2", indicator.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Passing false changes the page without the smooth scroll, so the page is changed before
        // the indicator is read again.
        pager.setCurrentItem(0, false);
        Screens.waitUntil(() -> true);
        assertEquals("1 / 2", indicator.getText().toString());
    }

    @Test
    public void deletesAPhotoOfOnesOwnAlbum() {
        Reader.signIn();
        // The album is fetched up front with a blocking call, so the photo count and the first
        // photo's id are known before deleting changes them.
        AlbumPics album = ApiClient.init().userFeedAlbum("1001", null).toBlocking().first();
        int photos = album.albums_data.size();
        String first = album.albums_data.get(0).album_id;
        // The album screen opens the photo the user tapped, with deleting allowed on their own album.
        Activity gallery = Reader.open(from -> PhotoSlideActivity.launchGallery(from, true, 0, new Gson().toJson(album.albums_data)));
        TextView indicator = gallery.findViewById(R.id.slide_indicator);
        assertEquals("1 / " + photos, indicator.getText().toString());

        gallery.findViewById(R.id.btn_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The test relies on the second menu item, index 1, being delete.
        shadowOf(menu).clickOnItem(1);
        // After deleting, the indicator total drops by one. With 3 photos it goes from "1 / 3" to
        // "1 / 2", and the deleted album_id is gone from the store.
        Screens.waitUntil(() -> ("1 / " + (photos - 1)).equals(indicator.getText().toString()));
        assertNull(Screens.backend().store().find("albums", "album_id", first));
    }
}
