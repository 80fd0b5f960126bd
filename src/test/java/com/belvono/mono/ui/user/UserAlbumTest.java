/*
 * Signs in and opens the me tab, counting the user's stored album rows first. It then goes to the
 * album screen and compares the grid size with that count. It taps a cell to check the gallery
 * intent. It long-presses the last cell and picks the first dialog item, then checks the DELETE
 * request, the smaller grid and the store. The tap helper sends a down and an up touch event at a
 * cell's centre into the RecyclerView.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.ugc.UserAlbumPhotoPickerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My photo album, from the me tab: the grid of my photos, the gallery, deleting one. */
@RunWith(RobolectricTestRunner.class)
public class UserAlbumTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void myAlbum() {
        Me.signIn("1001", "alice-token-0001");
        Activity main = Me.meTab();
        int photos = Me.stored("albums", a -> Me.is(a, "user_id", "1001")).size();
        // Only requests made after this mark are searched by the waits below.
        int mark = Me.mark();
        Me.tab(main).findViewById(R.id.user_personal_album).performClick();
        Activity album = Screens.next(main);
        assertTrue(album instanceof UserAlbumPhotoPickerActivity);
        Me.waitForRequest(mark, "/people/new_feed_album/1001/");
        assertEquals("相册", ((TextView) album.findViewById(R.id.cancel)).getText().toString());
        RecyclerView grid = album.findViewById(R.id.photos);
        // The later steps touch child 1 and child photos - 1, so the store must hold at least two
        // photos for this user.
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == photos);
        assertEquals(View.GONE, album.findViewById(R.id.blank_tips).getVisibility());

        // A tap opens the gallery on that photo, with deleting allowed for my own.
        tap(grid, grid.getChildAt(1));
        Intent gallery = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoSlideActivity.class.getName(), gallery.getComponent().getClassName());
        // Tapping the second child, index 1, must open the gallery at position 1; -1 would mean
        // the extra is missing.
        assertEquals(1, gallery.getIntExtra(PhotoSlideActivity.CURRENT, -1));
        assertTrue(gallery.getBooleanExtra(PhotoSlideActivity.CAN_DELETE, false));

        // A long press deletes the photo: gone from the store and from the grid.
        grid.getChildAt(photos - 1).performLongClick();
        // Item 0 of the long-press dialog must delete. A DELETE for album 9701 is expected next,
        // so the last cell must be that album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Me.waitForRequest(mark, "DELETE /api/v3/people/delete_feed_album/9701/");
        Screens.waitUntil(() -> grid.getAdapter().getItemCount() == photos - 1);
        assertTrue(Me.stored("albums", a -> Me.is(a, "album_id", "9701")).isEmpty());
    }

    /** A single tap on a grid cell, as a finger gives it. */
    static void tap(RecyclerView grid, View cell) {
        // Centre of the cell in grid coordinates: a cell at left 100 and width 200 gives x = 100 +
        // 200 / 2 = 200.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so it reads
        // as a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Calls Screens.waitUntil with a condition that is already true, giving it one pass after
        // the touch before the caller looks for started activities.
        Screens.waitUntil(() -> true);
    }
}
