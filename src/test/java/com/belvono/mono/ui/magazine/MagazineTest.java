/*
 * Runs every test on a w411dp-h891dp screen, against magazine 822 whose page list must reach five
 * adapter items. In the first test, tapping position 2 keeps the buy page hidden and position 3
 * shows it. Paying adds one "unpaid" order, and a successful OrderPayEvent for its prepay id leads
 * to an "inquire_order" request that leaves it unpaid and the buy page still shown. The second
 * test signs in without arguments and reads position 3 with the buy page hidden. Paying there
 * gives the already-bought tip and no new order. The third test checks that the same refusal
 * leaves no view tagged "mono_loading_view".
 */
package com.belvono.mono.ui.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.event.OrderPayEvent;
import com.belvono.mono.ui.comment.Reader;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Reading a magazine, and buying it, which the payment service never confirms here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MagazineTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** Pages the magazine to the content at the adapter position and taps it. */
    private static void tapPage(RecyclerView pages, int position) {
        // scrollToPosition only asks for a layout, so the holder is awaited before its view is
        // clicked; findViewHolderForAdapterPosition returns null for positions not laid out.
        pages.scrollToPosition(position);
        Screens.waitUntil(() -> pages.findViewHolderForAdapterPosition(position) != null);
        pages.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.waitUntil(() -> true);
    }

    @Test
    public void readsTryPageAndBuyingStaysUnpaid() {
        Reader.signIn("1002", "bob-token-0002", "白舟");
        Activity magazine = Reader.open(from -> MagazineActivity.startMagazineActivity(from, 822));
        RecyclerView pages = magazine.findViewById(R.id.recycler_view);
        // Five items are needed before tapping, since the tests address positions 2 and 3
        // directly.
        Screens.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 5);
        List<String> screen = Screens.texts(magazine.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("MONO 杂志 · 秋"));
        assertTrue(screen.toString(), screen.contains("秋天的阅读特辑。"));
        assertEquals("6.00", ((android.widget.TextView) magazine.findViewById(R.id.text_price)).getText().toString());
        // Looked up once; the same view's visibility is checked after each tap.
        View buyPage = magazine.findViewById(R.id.layout_paid);

        // The first article is the free try-read; the second is paid and opens the buy page.
        tapPage(pages, 2);
        assertEquals(View.GONE, buyPage.getVisibility());
        tapPage(pages, 3);
        assertEquals(View.VISIBLE, buyPage.getVisibility());

        // The count before paying is the index of the new order; for example, with 4 stored orders
        // the new one is read at index 4, assuming orders are appended.
        int orders = Screens.backend().all("orders").size();
        magazine.findViewById(R.id.pay_content).performClick();
        Screens.waitUntil(() -> Screens.backend().all("orders").size() == orders + 1);
        JsonObject order = Screens.backend().all("orders").get(orders);
        assertEquals(822, order.get("magazine_id").getAsInt());
        assertEquals("1002", order.get("user_id").getAsString());
        assertEquals("unpaid", order.get("status").getAsString());

        // The payment app reports back once the order's answer has sent it the payment; the check
        // asks the backend, which has no payment for the order.
        Object manager = ReflectionHelpers.getField(magazine, "mManager");
        // Reads the private mManager and its pendingPrePayId by reflection and waits until it
        // equals the order's prepay_id, so the event below is posted only after that point.
        Screens.waitUntil(() -> order.get("prepay_id").getAsString().equals(ReflectionHelpers.getField(manager, "pendingPrePayId")));
        // Taken before the event, so only the inquiry that the event triggers can satisfy the
        // wait.
        int mark = Reader.mark();
        // The event reports success, yet the order must stay unpaid; that shows the app settles
        // the outcome from the backend's answer.
        EventBus.getDefault().post(new OrderPayEvent(true, order.get("prepay_id").getAsString()));
        Reader.waitForRequest(mark, "inquire_order");
        Screens.waitUntil(() -> true);
        // Re-read from the backend rather than from the order object fetched earlier, so the check
        // sees the stored status as it is now.
        assertEquals("unpaid", Screens.backend().all("orders").get(orders).get("status").getAsString());
        // Tapping the paid page again must still open the buy page, so the reported payment
        // unlocked nothing.
        tapPage(pages, 3);
        assertEquals(View.VISIBLE, buyPage.getVisibility());
    }

    @Test
    public void aBoughtMagazineReadsOnAndIsNotSoldAgain() {
        // Alice's order for this magazine was paid.
        Reader.signIn();
        Activity magazine = Reader.open(from -> MagazineActivity.startMagazineActivity(from, 822));
        RecyclerView pages = magazine.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 5);
        // For this user the paid page opens without the buy page.
        tapPage(pages, 3);
        assertEquals(View.GONE, magazine.findViewById(R.id.layout_paid).getVisibility());

        int orders = Screens.backend().all("orders").size();
        magazine.findViewById(R.id.pay_content).performClick();
        Reader.waitForTip("创建订单失败，已购买");
        // An unchanged order count shows the refused purchase stored no second order.
        assertEquals(orders, Screens.backend().all("orders").size());
    }

    @Test
    public void aRefusedOrderTakesTheLoadingAway() {
        Reader.signIn();
        Activity magazine = Reader.open(from -> MagazineActivity.startMagazineActivity(from, 822));
        RecyclerView pages = magazine.findViewById(R.id.recycler_view);
        Screens.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 5);
        magazine.findViewById(R.id.pay_content).performClick();
        Reader.waitForTip("创建订单失败，已购买");
        // findViewWithTag returns null once no view in the window carries the loading tag.
        assertNull(magazine.getWindow().getDecorView().findViewWithTag("mono_loading_view"));
    }
}
