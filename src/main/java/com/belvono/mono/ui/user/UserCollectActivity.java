/*
 * Shows the user's collections in two swipeable tabs, content collections and collection sets,
 * each backed by its own fragment. onCreate inflates the layout and binds the annotated views. It
 * then builds a fragment pager adapter and hooks it to the tab strip. The back button closes the
 * screen.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.IndicatorFragmentAdapter;
import com.belvono.mono.ui.user.fragment.CollectMeowFragment;
import com.belvono.mono.ui.user.fragment.CollectRecommendFragment;
import com.belvono.mono.util.ViewUtil;

public class UserCollectActivity extends BaseActivity {

    private IndicatorFragmentAdapter mFeedFragmentAdapter;
    @Bind(R.id.collect_tabs)
    PagerSlidingTabStrip mCollectTabs;
    @Bind(R.id.user_collect_viewpager)
    ViewPager mUserCollectViewPager;
    @Bind(R.id.root_view)
    LinearLayout mRootView;

    public static void launchUserCollectActivity(Activity context) {
        Intent intent = new Intent(context, UserCollectActivity.class);
        context.startActivity(intent);
        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_collect);
        // Must run after setContentView so the ids exist, and before initView, which uses the
        // bound fields.
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        ViewUtil.showStatusBarTint(this);

        //内容收藏、合集收藏界面
        if (mFeedFragmentAdapter == null) {
            mFeedFragmentAdapter = new IndicatorFragmentAdapter(getSupportFragmentManager(),
                    new String[]{"内容收藏", "合集收藏"},
                    new Class[]{CollectMeowFragment.class, CollectRecommendFragment.class});
        }

        mUserCollectViewPager.setAdapter(mFeedFragmentAdapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter is set on the
        // pager first.
        mCollectTabs.setViewPager(mUserCollectViewPager);
        mCollectTabs.setTextColorResource(R.color.black);
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View view) {
        onBackPressed();
    }
}
