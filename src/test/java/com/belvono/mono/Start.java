/*
 * Drives one full launch under Robolectric against the backend replacement. The launcher intent is
 * built into a set-up activity and the consent dialog is accepted. Each following screen is then
 * created from the intent its predecessor started, through Screens.next. Before reading the main
 * screen, the test waits until the backend has logged the explore request. Results go to standard
 * output and to a PNG file under target.
 */
package com.belvono.mono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvono.mono.ui.spalsh.SplashScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the backend replacement, then the app as the phone runs it: the launcher
 * opens SplashScreenActivity, the user agrees to the terms, watches the welcome video and is
 * taken to the main screen, whose texts are printed and whose picture is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Runs once before the tests, so the API root system property points at the backend before any
     * activity is created.
     */
    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void start() throws Exception {
        Screens.phone();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Screens.show(launcher);

        // The consent dialog is expected to be the latest one shown during the splash screen's
        // setup; if none was shown this is null and the next line throws.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Consent: " + Screens.texts(consent.getWindow().getDecorView()));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity welcome = Screens.next(splash);
        System.out.println("Welcome: " + welcome.getClass().getSimpleName());
        welcome.findViewById(R.id.btn_enter_mono).performClick();

        // Two hops: the welcome screen starts one activity, which in turn starts the main screen.
        Activity main = Screens.next(Screens.next(welcome));
        // The explore request marks the main screen asking for its content; waiting on it gives
        // the answer time to arrive before texts and picture are taken.
        Screens.waitUntil(() -> Screens.backend().requests().stream().anyMatch(r -> r.contains("explore_v5")));
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen " + main.getClass().getSimpleName() + ": " + Screens.texts(screen));

        // The bitmap takes the laid-out size of the decor view, and native graphics mode lets draw
        // produce real pixels; the target folder must exist or the stream constructor throws.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
