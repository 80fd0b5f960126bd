package com.belvono.mono.ui.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.ugc.service.ImageUploadService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/** What the creating tests share: the me tab's "+" menu, typing into the card editor, what was posted and uploaded. */
final class Ugc {
    private Ugc() {
    }

    /** Taps "+" on the me tab and picks an entry of its menu (0 daily card, 1 poster, 2 pictures with text). */
    static Activity create(Activity main, int which) {
        Me.tab(main).findViewById(R.id.btn_create_user_meow).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return Screens.next(main);
    }

    /** Taps a field of the daily card, types into the editor that opens and confirms. */
    static void type(Activity card, int field, String text) {
        card.findViewById(field).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.input_view).getVisibility());
        ((EditText) card.findViewById(R.id.et_input_view)).setText(text);
        card.findViewById(R.id.btn_input_confirm).performClick();
        Screens.waitUntil(() -> true);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types into a text row of the pictures editor (0 the title, 1 the words). */
    static void write(Activity editor, int row, String text) {
        RecyclerView rows = editor.findViewById(R.id.image_text_editor_recyclerview);
        Screens.waitUntil(() -> rows.findViewHolderForAdapterPosition(row) != null);
        ((EditText) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.meow_text)).setText(text);
    }

    /** The text a vertical text view draws. */
    static String vertical(Activity activity, int id) {
        return ReflectionHelpers.getField(activity.findViewById(id), "mText");
    }

    /** A single tap on an item of a list, as a finger gives it (the lists here listen for taps by touch). */
    static void tap(RecyclerView list, int position) {
        Screens.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.waitUntil(() -> true);
    }

    /** Ticks the select mark of a photo of the picker's grid. */
    static void choose(RecyclerView grid, int position) {
        Screens.waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_select).performClick();
        Screens.waitUntil(() -> true);
    }

    /** How the manifest has the activity launched. */
    static int launchMode(Class<? extends Activity> type) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another and gives the intent it started. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A QR code of the text, as a picture. */
    static Bitmap qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return code;
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stands in for the camera: a picture of the code is decoded by the scanner view's own decoder
     * and the result handed to the scanner's callback, as a decoded camera frame is.
     */
    static void scan(Activity scanner, String text) {
        Bitmap code = qrCode(text);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        CompoundBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        Result decoded = view.getBarcodeView().getDecoderFactory().createDecoder(new HashMap<>())
                .decode(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels));
        assertNotNull(decoded);
        ((BarcodeCallback) scanner).barcodeResult(new BarcodeResult(decoded, null));
        Screens.waitUntil(() -> true);
    }

    /** What a scan opened: the main screen is brought back first, then the scanned screen is started on it. */
    static Intent opened(Activity from) {
        Intent[] started = new Intent[1];
        Screens.waitUntil(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (!FadeTabMonoActivity.class.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The name of the group a group screen shows. */
    static String groupName(Activity page) {
        return ((Group) page.getIntent().getSerializableExtra("group")).name;
    }

    /** Runs the upload service the editor started, as the system would. */
    static void runUploadService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the upload service was not started", started);
        } while (!ImageUploadService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(ImageUploadService.class, started).create().startCommand(0, 1);
    }

    /** The latest meow the user has in the store. */
    static JsonObject latestMeow(String userId) {
        List<JsonObject> meows = Me.stored("meows", m -> Me.is(m, "user_id", userId));
        meows.sort(Comparator.comparingLong(m -> m.get("id").getAsLong()));
        return meows.get(meows.size() - 1);
    }

    /** The upload, made after the first `since` uploads, that a picture of a meow names. */
    static JsonObject uploaded(JsonObject picture, int since) {
        String url = picture.get("raw").getAsString();
        List<JsonObject> uploads = Screens.backend().all("uploads");
        for (JsonObject upload : uploads.subList(since, uploads.size())) {
            if (url.equals(Screens.backend().root() + "/media/" + upload.get("key").getAsString())) {
                return upload;
            }
        }
        assertNotNull("no upload behind " + url, null);
        return null;
    }
}
