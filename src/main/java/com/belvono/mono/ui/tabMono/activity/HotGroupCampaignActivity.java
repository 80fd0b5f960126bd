/*
 * Shows a two-page pager, with hot groups at position 0 and hot campaigns at position 1, under two
 * tab labels. Choosing a page, by swiping or by tapping a label, colours the active label black
 * and the other one a faded black. The search area opens the group and campaign search screen.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.HotGroupCampaignAdapter;
import com.belvono.mono.util.ViewUtil;

public class HotGroupCampaignActivity extends BaseActivity {

    TextView mHotGroupText;
    TextView mHotCampaignText;
    ViewPager mHotViewPager;

    /**
     * Starts the screen and, when the caller is an Activity, applies the push-in transition from
     * BaseActivity.
     */
    public static void launchHotGroupCampaignActivity(Context context) {
        context.startActivity(new Intent(context, HotGroupCampaignActivity.class));
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_group_campaign);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        final HotGroupCampaignAdapter adapter = new HotGroupCampaignAdapter(getSupportFragmentManager());
        mHotViewPager.setAdapter(adapter);
        mHotViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener does not fire for the initial page, so the label colours at start
                // come from the layout. Positions other than 0 and 1 leave the colours unchanged.
                if (position == 0) {
                    mHotGroupText.setTextColor(Color.BLACK);
                    mHotCampaignText.setTextColor(getResources().getColor(R.color.default_black_color_20));
                } else if (position == 1) {
                    mHotCampaignText.setTextColor(Color.BLACK);
                    mHotGroupText.setTextColor(getResources().getColor(R.color.default_black_color_20));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Handles the close button, the search area and both tab labels; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.search_layout:
                GroupCampaignSearchActivity.launchGroupCampaignSearchActivity(this);
                break;
            case R.id.hot_group_text:
                // setCurrentItem fires onPageSelected when the page changes, so tapping a label
                // recolours the labels as well.
                mHotViewPager.setCurrentItem(0);
                break;
            case R.id.hot_campaign_text:
                mHotViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
