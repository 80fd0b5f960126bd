/*
 * Stands in for the camera in a console login. consoleCode draws a token as a QR picture, and scan
 * runs that picture through the scanner view's own decoder and passes the result to the activity's
 * BarcodeCallback. The test signs in as 1003, opens group 1 and reaches the scanner through the
 * manage and management buttons. After the scan it expects a "/qrcode_login/bind" request, then a
 * confirm screen. The stored console login must move from "bound" to "confirmed" with user_id 1003
 * once the login button is tapped.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.backend.Store;
import com.belvono.mono.ui.ugc.GroupLoginConfirmActivity;
import com.belvono.mono.ui.ugc.ScanBarcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;

/** The master scans the code a group's web console shows and confirms the console login. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The picture of the code the web console shows for a login. */
    static LuminanceSource consoleCode(String token) throws WriterException {
        // The matrix is asked for 240 by 240; the loop below reads its actual width and height
        // instead of assuming that size.
        BitMatrix matrix = new QRCodeWriter().encode(token, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major ARGB: a set module becomes opaque black and an unset one opaque white;
                // with width 240, module (x=3, y=2) lands at index 2*240+3 = 483.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // RGBLuminanceSource turns the ARGB pixels into the luminance values ZXing decoders read.
        return new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
    }

    /**
     * Stands in for the camera: the picture is decoded by the scanner view's own decoder and the
     * result handed to the scanner's callback, as a decoded camera frame is.
     */
    static void scan(Activity scanner, LuminanceSource picture) {
        CompoundBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // The decoder comes from the view's own factory, given an empty hint map, so the picture
        // is read under the scanner's configuration rather than one the test sets up.
        Result decoded = view.getBarcodeView().getDecoderFactory().createDecoder(new HashMap<>()).decode(picture);
        ((BarcodeCallback) scanner).barcodeResult(new BarcodeResult(decoded, null));
    }

    static JsonObject login(String token) {
        // Fails with IndexOutOfBoundsException when no stored console login carries the token;
        // with duplicates, the first one found is used.
        return Member.stored("console_logins", l -> token.equals(Store.str(l, "token"))).get(0);
    }

    @Test
    public void theMasterScansTheConsoleCodeAndConfirms() throws Exception {
        Member.signIn("1003", "chen-token-0003");
        // The phone plays the scanner's beep.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Activity page = Member.openGroup(1);
        // performClick fires even on a hidden view, so the test waits for the button to become
        // visible before tapping it.
        Screens.waitUntil(() -> page.findViewById(R.id.manage_group).getVisibility() == View.VISIBLE);
        Member.click(page, R.id.manage_group);
        Screens.waitUntil(() -> page.findViewById(R.id.group_management).getVisibility() == View.VISIBLE);
        Member.click(page, R.id.group_management);

        Activity scanner = Screens.next(page);
        assertTrue(scanner instanceof ScanBarcodeActivity);
        assertTrue(Member.texts(scanner).contains("扫描条形码进行管理"));
        // Taken just before the scan, so only the bind request that the scan causes can satisfy
        // the wait below.
        int mark = Member.mark();
        scan(scanner, consoleCode("console-login-0001"));
        Member.waitForRequest(mark, "/qrcode_login/bind");

        Activity confirm = Screens.next(page);
        assertTrue(confirm instanceof GroupLoginConfirmActivity);
        // Already "bound" before the confirm tap, which shows that the scan alone binds the login
        // and the tap only confirms it.
        assertEquals("bound", Store.str(login("console-login-0001"), "status"));
        assertTrue(Member.texts(confirm).contains("我的小站登录确认"));
        Member.click(confirm, R.id.btn_login);
        Member.waitForTip("登录成功");
        assertEquals("confirmed", Store.str(login("console-login-0001"), "status"));
        assertEquals("1003", Store.str(login("console-login-0001"), "user_id"));
        // A finishing activity shows the confirm screen closed itself after the successful login.
        assertTrue(confirm.isFinishing());
    }
}
