/*
 * Runs a camera barcode scanner, started through the ZXing IntentIntegrator, and handles one
 * result per launch. A group_id extra picks the mode. With a group, the scanned text is posted as
 * a MyBarcodeResultEvent together with the group id. Without a group, the text is treated as a
 * URL: it is dispatched when MonoUrlDispatchUtils knows its host, opened in an external web page
 * when dispatch fails, and otherwise a toast is shown. The scanner view is resumed and paused with
 * the activity, and the screen closes after every result.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.belvono.mono.R;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.MonoUrlDispatchUtils;
import com.belvono.mono.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScanBarcodeActivity extends BaseActivity implements View.OnClickListener, BarcodeCallback {
    private CompoundBarcodeView barcodeScannerView;
    private BeepManager mBeepManager;
    private int mGroupId;


    /**
     * A non-static inner class, so an instance can only be made from a ScanBarcodeActivity, as
     * barcodeResult does.
     */
    public class MyBarcodeResultEvent {
        public String token;
        public int group_id;
        public MyBarcodeResultEvent(String token, int group_id) {
            this.token = token;
            this.group_id = group_id;
        }
    }

    public static void launchScanBarcodeActivity(Context context, int group_id) {
        if (context instanceof Activity) {
            IntentIntegrator integrator = new IntentIntegrator((Activity) context);
            // The group id travels as an extra added through the integrator. initiateScan then
            // starts the capture activity set on the next line.
            integrator.addExtra("group_id", group_id);
            integrator.setCaptureActivity(ScanBarcodeActivity.class);
            integrator.initiateScan();
            pushInActivity((Activity) context);
        }
    }

    public static void launchScanBarcodeActivity(Context context) {
        if (context instanceof Activity) {
            IntentIntegrator integrator = new IntentIntegrator((Activity) context);
            // Without the extra, onCreate reads -1 and the screen runs in URL mode.
            integrator.setCaptureActivity(ScanBarcodeActivity.class);
            integrator.initiateScan();
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_action_bar_scan_barcode);

        // get from intent
        Intent intent = getIntent();
        // -1 marks "no group". It picks the title, the footer visibility and how the result is
        // handled.
        mGroupId = intent.getIntExtra("group_id", -1);

        mBeepManager = new BeepManager(this);
        mBeepManager.setBeepEnabled(true);
        mBeepManager.setVibrateEnabled(true);

        // init scan view
        barcodeScannerView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // Hides the scanner's built-in status text.
        barcodeScannerView.getStatusView().setVisibility(View.GONE);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        TextView title = (TextView) findViewById(R.id.title);
        TextView footer = (TextView) findViewById(R.id.footer);
        if (mGroupId != -1) {
            footer.setVisibility(View.VISIBLE);
            title.setText("扫描条形码进行管理");
        } else {
            footer.setVisibility(View.GONE);
            title.setText("扫描二维码");
        }
        backButton.setOnClickListener(this);
        initializeFromIntent();
        // decodeSingle delivers only the first decoded result to barcodeResult.
        barcodeScannerView.decodeSingle(this);
    }

    public void initializeFromIntent() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // Scanner settings come from the intent only when it carries the ZXing SCAN action, as
        // intents from IntentIntegrator do. Otherwise the scanner keeps its defaults.
        if (intent != null && "com.google.zxing.client.android.SCAN".equals(intent.getAction())) {
            barcodeScannerView.initializeFromIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeScannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key press first, and only keys it does not handle reach the
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override public void onClick(View view) {
        onBackPressed();
    }

    @Override public void barcodeResult(BarcodeResult rawResult) {
        // Stops the camera before the beep and vibration and before the screen closes.
        barcodeScannerView.pause();
        mBeepManager.playBeepSoundAndVibrate();

        String token = rawResult.toString();
        if (mGroupId != -1) {
            MyBarcodeResultEvent event = new MyBarcodeResultEvent(token, mGroupId);
            EventBus.getDefault().post(event);
        } else {
            // check host
            if (MonoUrlDispatchUtils.isMonoHost(token)) {
                // A false return means the URL could not be routed inside the app, so it opens in
                // an external web page instead.
                boolean canDispatch = MonoUrlDispatchUtils.dispatchRequestUrl(this, token);
                if (!canDispatch) {
                    ExternalWebActivity.launchExternalWebActivity(ScanBarcodeActivity.this, token);
                }
            } else {
                ToastUtil.showMessage(this, "不能识别的二维码");
            }
        }

        // exit current activity
        onBackPressed();
    }

    @Override public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }
}
