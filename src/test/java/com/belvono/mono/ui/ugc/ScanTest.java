/*
 * Opens the QR card from the settings screen and picks entry 1 of its more menu to reach the
 * camera scanner. Ugc.scan then feeds the scanner a group link, decoding a generated code with the
 * scanner view's own decoder. The scanner must finish, a request for the group's info is awaited,
 * and the screen it opened is shown to check the group's name.
 */
package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.UserBarcodeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A QR code of a group scanned with the camera from my QR card opens that group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void scanAGroupCode() throws Exception {
        Me.signIn("1001", "alice-token-0001");
        // The phone plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Activity main = Me.meTab();
        Me.tab(main).findViewById(R.id.btn_setting).performClick();
        Activity settings = Screens.next(main);
        settings.findViewById(R.id.user_barcode).performClick();
        Activity card = Screens.next(settings);
        assertTrue(card instanceof UserBarcodeActivity);

        card.findViewById(R.id.btn_more).performClick();
        // Item 1 of the card's menu opens the scanner.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Activity scanner = Screens.next(card);
        assertTrue(scanner instanceof ScanBarcodeActivity);
        assertTrue(Screens.texts(scanner.getWindow().getDecorView()).contains("扫描二维码"));

        int mark = Me.mark();
        // The link's path names group 2, the same id as in the awaited request.
        Ugc.scan(scanner, "https://m.belvono.com/group/2/");
        assertTrue(scanner.isFinishing());
        Me.waitForRequest(mark, "/group/2/info");
        // Ugc.opened skips the main screen, which is started first, and returns the group screen's
        // intent.
        Activity group = Screens.show(Ugc.opened(scanner));
        assertEquals("夜聊", Ugc.groupName(group));
    }
}
