/*
 * Shows a screen offering two ways to find friends. One opens FindThirdPartFriendActivity with
 * type 0 for contacts, and the other starts the barcode scanner. The static launcher starts the
 * screen from any Context. Clicks bound by ButterKnife in onCreate arrive at onClick, which picks
 * the action by view id. Both the back button and the system back key close the screen and then
 * call popOutActivity.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.ugc.ScanBarcodeActivity;
import com.belvono.mono.util.ViewUtil;

/**
 * Ways to find friends on MONO: among the phone's contacts, or by scanning a friend's code.
 */
public class FindFriendActivity extends BaseActivity {

    /**
     * Type 0 of FindThirdPartFriendActivity lists the contact friends.
     */
    private static final int TYPE_CONTACTS = 0;

    /**
     * The push-in transition runs only when the caller is an Activity.
     */
    public static void launchFindUserFriendActivity(Context context) {
        Intent intent = new Intent(context, FindFriendActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friend);
        // Binding must come after setContentView, because it looks up the three clickable ids in
        // the inflated layout.
        ButterKnife.bind(this);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
    }

    @OnClick({R.id.btn_back, R.id.find_contacts, R.id.find_scan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                popOutActivity(this);
                break;
            case R.id.find_contacts:
                // The type extra tells FindThirdPartFriendActivity which list to show, and
                // TYPE_CONTACTS passes 0.
                Intent intent = new Intent(this, FindThirdPartFriendActivity.class);
                intent.putExtra("type", TYPE_CONTACTS);
                startActivity(intent);
                pushInActivity(this);
                break;
            case R.id.find_scan:
                ScanBarcodeActivity.launchScanBarcodeActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Calls popOutActivity after the default back handling, which matches the back button's
        // order of finish and then popOutActivity.
        super.onBackPressed();
        popOutActivity(this);
    }
}
