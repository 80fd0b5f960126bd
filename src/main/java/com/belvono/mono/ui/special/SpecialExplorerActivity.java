/*
 * Shows a screen whose content is the SpecialTabFragment declared in its layout. The activity only
 * inflates that layout, looks up the fragment, tints the status bar a translucent dark color and
 * sets up the back button through ViewUtil. Callers open it through actionStart.
 */
package com.belvono.mono.ui.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.fragment.SpecialTabFragment;
import com.belvono.mono.util.ViewUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class SpecialExplorerActivity extends BaseActivity {

    private SpecialTabFragment mSpecialFragment;

    /**
     * The context must be an Activity, because it is cast for pushInActivity right after
     * startActivity.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SpecialExplorerActivity.class);
        context.startActivity(intent);
        pushInActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_explorer_layout);

        // The fragment is declared in the layout, so this lookup only finds it after
        // setContentView has run.
        mSpecialFragment = (SpecialTabFragment) getSupportFragmentManager().findFragmentById(R.id.special_fragment);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#55000000"));

        ViewUtil.setMONOBackButtonForMeizu(this);
    }
}
