/*
 * Hosts the user's saved items as two tabs, a CollectMeowFragment and a CollectRecommendFragment,
 * in a ViewPager under a sliding tab strip. onCreate binds the views through ButterKnife and then
 * calls initView, which builds the adapter and links the strip to the pager. The strip is linked
 * after the pager has its adapter, because the PagerSlidingTabStrip library needs that adapter
 * when it attaches.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.IndicatorFragmentAdapter;
import com.belvono.mono.ui.user.fragment.CollectMeowFragment;
import com.belvono.mono.ui.user.fragment.CollectRecommendFragment;

public class UserCollectActivity extends BaseActivity {
    @BindView(R.id.root_view)
    LinearLayout mRootView;
    @BindView(R.id.user_collect_tab_layout)
    PagerSlidingTabStrip mCollectTabs;
    @BindView(R.id.user_collect_view_pager)
    ViewPager mUserCollectViewPager;

    private IndicatorFragmentAdapter mFeedFragmentAdapter;

    public static void launchUserCollectActivity(final Activity context) {
        Intent intent = new Intent(context, UserCollectActivity.class);
        context.startActivity(intent);

        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collect);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        // The adapter is created once per activity instance; a later initView call reuses it.
        if (mFeedFragmentAdapter == null) {
            // Tab titles and fragment classes are paired by index, so both arrays must keep the
            // same length and order.
            mFeedFragmentAdapter = new IndicatorFragmentAdapter(getSupportFragmentManager(),
                    new String[]{"内容收藏", "合集收藏"},
                    new Class[]{CollectMeowFragment.class, CollectRecommendFragment.class});
        }

        mUserCollectViewPager.setAdapter(mFeedFragmentAdapter);
        mCollectTabs.setViewPager(mUserCollectViewPager);
        // Text colour is set after linking, which applies it to the tabs the strip has just built.
        mCollectTabs.setTextColorResource(R.color.black);
    }

    /**
     * Bound through ButterKnife to the title bar's back button.
     */
    @OnClick(R.id.btn_back)
    public void onBackClick(View view) {
        onBackPressed();
    }
}
