/*
 * launchPlayerFavorite starts the screen, and onCreate lays it out, binds its views and fills a
 * two-page pager whose pages are built from fragment classes. The tab strip takes its tabs from
 * the pager's adapter.
 */
package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.music.fragment.FavoriteListFragment;
import com.belvono.mono.ui.music.fragment.FavoriteSongFragment;
import com.belvono.mono.ui.tabMono.adapter.IndicatorFragmentAdapter;
import com.belvono.mono.util.ViewUtil;

/**
 * The user's favourites from the player: favourite songs and favourite playlists, one tab each.
 */
public class PlayerFavoriteActivity extends BaseActivity {

    @BindView(R.id.favorite_tabs)
    PagerSlidingTabStrip mFavoriteTabs;
    @BindView(R.id.favorite_view_pager)
    ViewPager mFavoriteViewPager;

    private IndicatorFragmentAdapter mFavoriteAdapter;

    public static void launchPlayerFavorite(Activity context) {
        context.startActivity(new Intent(context, PlayerFavoriteActivity.class));
        pushInActivity(context);
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_favorite);
        // Binding must follow setContentView, because the views are looked up in the layout just
        // set.
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.black);

        // Titles and fragment classes are paired by index: page 0 is favourite songs and page 1
        // favourite playlists, so the two arrays must keep the same length and order.
        mFavoriteAdapter = new IndicatorFragmentAdapter(getSupportFragmentManager(),
                new String[]{"收藏的歌曲", "收藏的歌单"},
                new Class[]{FavoriteSongFragment.class, FavoriteListFragment.class});
        mFavoriteViewPager.setAdapter(mFavoriteAdapter);
        // The strip is given the pager after the adapter is set, because the strip reads its tabs
        // from that adapter and throws if there is none.
        mFavoriteTabs.setViewPager(mFavoriteViewPager);
    }
}
