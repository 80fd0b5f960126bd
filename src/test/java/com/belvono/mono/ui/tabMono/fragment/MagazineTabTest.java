/*
 * One test places the magazine fragment in a plain FragmentActivity at a fixed screen size, then
 * reads the type strip and the magazine list by scrolling to each position and collecting that
 * card's texts. Tapping the second type is done with a down and an up event sent to the strip,
 * since the list reads the touches. The test records a request mark before the tap, waits for the
 * filtered request logged after it, and checks that one magazine drops out while another stays.
 */
package com.belvono.mono.ui.tabMono.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The magazine explore tab (a fragment with no host in the app, shown here in a plain
 * activity): the category strip comes from the backend, and a category shows only its magazines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MagazineTabTest {

    /**
     * Runs once before the test so the backend is up before sign-in and the fragment's first
     * requests.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Scrolls to each position in turn, because only laid-out positions have a view; a card that
     * still has no view after the wait is skipped, so the result can lack texts rather than fail.
     */
    private static List<String> cards(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Screens.waitUntil(() -> true);
            View card = list.getLayoutManager().findViewByPosition(position);
            if (card != null) {
                texts.addAll(Screens.texts(card));
            }
        }
        return texts;
    }

    /** A finger's tap on the list where the item is (the list, not the item, reads the touches). */
    private static void tap(RecyclerView list, View item) {
        // getLeft and getTop are relative to the list, so the centre is in the list's own
        // coordinates, as dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(down);
        // Letting 50 ms of main-looper time pass puts the up event later than the down, as a real
        // press would be, rather than at the same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Running the looper dry lets any work posted by the tap run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCategoriesAndFiltersByOne() {
        Acting.signIn("1001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MagazineTabFragment()).commitNow();
        RecyclerView types = host.findViewById(R.id.magazine_type_recycler);
        RecyclerView magazines = host.findViewById(R.id.magazine_recycler);
        // Three types mean the "全部杂志" entry plus two categories from the backend; the wait also
        // needs at least one magazine card.
        Screens.waitUntil(() -> types.getAdapter().getItemCount() == 3 && magazines.getAdapter().getItemCount() > 0);
        assertEquals("[全部杂志, 音乐, 阅读]", cards(types).toString());
        List<String> all = cards(magazines);
        assertTrue(all.toString(), all.contains("MONO 杂志 · 春") && all.contains("MONO 杂志 · 秋"));

        // The mark limits waitForRequest to requests made after the tap.
        int mark = Acting.mark();
        // Position 1 is "音乐", as the strip's order checked above shows.
        View music = types.getLayoutManager().findViewByPosition(1);
        tap(types, music);
        Acting.waitForRequest(mark, "/magazine/%E9%9F%B3%E4%B9%90/explore/");
        // Waiting on the text, not on the request alone, covers the gap between the response and
        // the list being redrawn.
        Screens.waitUntil(() -> !cards(magazines).contains("MONO 杂志 · 秋"));
        List<String> shown = cards(magazines);
        assertTrue(shown.toString(), shown.contains("MONO 杂志 · 春"));
    }
}
