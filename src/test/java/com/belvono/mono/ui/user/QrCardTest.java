/*
 * Signs in, opens the QR card from the settings and checks the name and description lines. It then
 * decodes the generated code and checks that it points at the user's share page. NATIVE graphics
 * mode makes Robolectric draw real bitmaps, which the decode below needs.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.UserBarcodeActivity;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.QRCodeUtil;
import com.google.zxing.Result;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** My QR card shows who I am and a code that scans to my page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCardTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void showMyQrCard() {
        Me.signIn("1001", "alice-token-0001");
        // The card is reached by clicking its entry in the settings, then taken as the activity
        // started from there.
        Activity settings = Me.open(SettingActivity::launchSettingActivity);
        Account.click(settings, R.id.user_barcode);
        Activity card = Screens.next(settings);
        assertTrue(card instanceof UserBarcodeActivity);
        assertEquals("阿离", Account.text(card, R.id.name));
        assertEquals("上海·女生·狮子座", Account.text(card, R.id.desc));

        ImageView qr = card.findViewById(R.id.qr_image);
        // The image is set once the code has been generated.
        Screens.waitUntil(() -> qr.getDrawable() != null);
        // Decodes the PNG in the cache dir named after the user id, which is where the card's code
        // is read from here.
        Result scanned = QRCodeUtil.scanningImage(new File(FileUtil.getAvailableCacheDir(), "1001.png").getPath());
        assertNotNull(scanned);
        // The decoded text must be the share address for user 1001.
        assertEquals("http://app.example/user/1001/share/", scanned.getText());
    }
}
