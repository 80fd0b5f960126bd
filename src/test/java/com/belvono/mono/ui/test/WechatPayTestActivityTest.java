package com.belvono.mono.ui.test;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pay test screen: the order it creates stays unpaid, so asking for it answers unpaid;
 * asking before an order exists is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatPayTestActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void createdOrderStaysUnpaid() {
        Acting.signIn("1001");
        Activity screen = Screens.show(new Intent(RuntimeEnvironment.getApplication(), WechatPayTestActivity.class));

        screen.findViewById(R.id.queryButton).performClick();
        Acting.waitForTip("order 不能为空");

        int mark = Acting.mark();
        screen.findViewById(R.id.createButton).performClick();
        Acting.waitForRequest(mark, "/wechat_pay/magazine/1/create_order");
        Screens.waitUntil(() -> Acting.stored("orders", o -> Acting.is(o, "user_id", "1001") && Acting.is(o, "magazine_id", 1)).size() == 1);
        // The screen keeps the order the answer brings; the store holds it before the answer lands.
        Screens.waitUntil(() -> ReflectionHelpers.getField(screen, "order") != null);
        Acting.clearTips();
        screen.findViewById(R.id.queryButton).performClick();
        Acting.waitForTip("未支付");
        assertEquals("unpaid", Acting.stored("orders", o -> Acting.is(o, "magazine_id", 1)).get(0).get("status").getAsString());
    }
}
