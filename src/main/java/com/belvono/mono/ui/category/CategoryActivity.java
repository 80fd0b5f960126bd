/*
 * Shows the categories as swipeable tabbed pages, one CategoryFragment per category item. The
 * category list comes from the shared AppUserContext when it holds category info; otherwise it is
 * parsed from a bundled JSON asset. CategoryPagerAdapter reads mCategoryItems directly, so
 * onCreate resolves the list before it attaches the adapter. An optional "category_id" extra picks
 * the starting tab. The close button and the search bar are routed through onClick.
 */
package com.belvono.mono.ui.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.model.CategoryInfo;
import com.belvono.mono.model.CategoryItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.category.fragment.CategoryFragment;
import com.belvono.mono.ui.search.SearchActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {

    private List<CategoryItem> mCategoryItems;
    private CategoryPagerAdapter mPagerAdapter;
    private int mPosition;

    @BindView(R.id.tabs)
    PagerSlidingTabStrip mTabs;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.btn_close)
    TextView mBtnClose;

    @BindView(R.id.search_bar)
    LinearLayout mSearchBar;

    /**
     * No "category_id" extra is added, so onCreate starts on the first tab. pushInActivity is
     * called only when the caller is an Activity, because it takes one.
     */
    public static void launchCategoryActivity(Context ctx) {
        Intent i = new Intent(ctx, CategoryActivity.class);
        ctx.startActivity(i);
        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }

        EventLogging.onEvent(ctx, "category_view", "");
    }

    /**
     * onCreate treats a categoryId of 0 the same as no extra, so passing 0 behaves like
     * launchCategoryActivity.
     */
    public static void launchCategoryActivityWithId(Context ctx, int categoryId) {
        Intent i = new Intent(ctx, CategoryActivity.class);
        i.putExtra("category_id", categoryId);
        ctx.startActivity(i);
        if (ctx instanceof Activity) {
            pushInActivity((Activity) ctx);
        }

        EventLogging.onEvent(ctx, "category_view", "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        ButterKnife.bind(this);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // If no shared context exists yet, one is created from the application context so the
        // category lookup below has something to read.
        AppUserContext appUserContext = AppUserContext.sharedContext();
        if (appUserContext == null) {
            appUserContext = AppUserContext.createSharedContext(getApplicationContext());
        }
        if (appUserContext.categoryInfo() == null) {
            getDefaultCategoryInfo();
        } else {
            mCategoryItems = appUserContext.categoryInfo().category_list;
        }

        mBtnClose.setOnClickListener(this);
        mSearchBar.setOnClickListener(this);

        mPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mTabs.setViewPager(mViewPager);
        mTabs.setTextSize(ViewUtil.dpToPx(16));
        mTabs.setTextColorStateListResource(R.drawable.category_tab_selector);

        Intent intent = getIntent();
        int categoryId = intent.getIntExtra("category_id", 0);
        // If no item matches, mPosition keeps its default of 0. If several match, the last one
        // wins. Example: the id 7 sitting at index 2 gives mPosition 2.
        if (categoryId == 0 || mCategoryItems == null) {
            mPosition = 0;
        } else {
            for (int i = 0; i < mCategoryItems.size(); i++) {
                if (mCategoryItems.get(i).id == categoryId) {
                    mPosition = i;
                }
            }
        }
        // Posting defers the jump until after onCreate returns and the pager has been populated.
        // Passing false switches tabs without the scroll animation.
        mTabs.post(() -> mViewPager.setCurrentItem(mPosition, false));
    }

    /**
     * Reads the whole asset line by line; dropping the newlines is harmless for JSON. Any
     * exception is printed and leaves mCategoryItems unchanged, which can leave it null. That
     * covers a missing asset, malformed JSON, or a null result from fromJson. A null list gives
     * the pager zero pages.
     */
    private void getDefaultCategoryInfo() {
        try {
            StringBuilder stringBuilder = new StringBuilder();

            try (BufferedReader bf = new BufferedReader(new InputStreamReader(this.getAssets().open("default_category.json")))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }

            Gson gson = new Gson();
            CategoryInfo categoryInfo = gson.fromJson(stringBuilder.toString(), CategoryInfo.class);
            mCategoryItems = categoryInfo.category_list;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "CategoryPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "CategoryPage");
    }

    /**
     * Close goes through onBackPressed rather than finish, so any back handling in BaseActivity
     * applies.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.search_bar:
                SearchActivity.launchSearchActivity(this);
                break;

        }
    }

    /**
     * The adapter is an inner class so it reads the activity's current mCategoryItems. getItem has
     * no null check because the pager only asks for positions below getCount, and getCount is 0
     * when the list is null.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CategoryItem item = mCategoryItems.get(position);
            return CategoryFragment.newInstance(item.id, item.name);
        }


        @Override
        public int getCount() {
            return mCategoryItems != null ? mCategoryItems.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCategoryItems != null ? mCategoryItems.get(position).name : null;
        }
    }
}
