package com.belvono.mono.ui.tabMono.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.UpdateDailyEvent;
import com.belvono.mono.model.event.GoToFollowingEvent;
import com.belvono.mono.model.event.RecommendRefreshEvent;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.adapter.IndicatorFragmentAdapter;
import com.belvono.mono.ui.tabMono.fragment.feed.MusicFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.PicsFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.RecommendFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.TeaFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.UserFollowingFeedFragment;
import com.belvono.mono.ui.tabMono.fragment.feed.VideoFeedFragment;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Tab 0 of the main screen. It hosts the feeds as pages under a tab strip: tea, following,
 * recommendations, video, music and pictures. It also tells the following page whether the
 * followed feed has news.
 */
public class FeedTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener {

    public static final int POSITION_TEA = 0;
    public static final int POSITION_FOLLOWING = 1;
    public static final int POSITION_RECOMMEND = 2;
    public static final int POSITION_VIDEO = 3;
    public static final int POSITION_MUSIC = 4;
    public static final int POSITION_PICS = 5;

    /**
     * The feed page shown, one of the POSITION_ constants.
     */
    public int mCurrentPosition = POSITION_TEA;

    private View mRootView;
    private ViewPager mFeedViewPager;
    private PagerSlidingTabStrip mFeedTabs;
    private TextView mFollowingUpdateNum;
    private IndicatorFragmentAdapter mFeedAdapter;

    private boolean mHasNewFollowingFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept for the life of the fragment, so the pages and their state
        // survive when the main screen drops this tab's view.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_feed_tab, container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFollowingFeedUpdate();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mFeedViewPager = (ViewPager) mRootView.findViewById(R.id.feed_view_pager);
        mFeedTabs = (PagerSlidingTabStrip) mRootView.findViewById(R.id.feed_tabs);
        mFollowingUpdateNum = (TextView) mRootView.findViewById(R.id.following_update_num);
        mFollowingUpdateNum.setVisibility(View.GONE);

        // The order of the pages must match the POSITION_ constants.
        mFeedAdapter = new IndicatorFragmentAdapter(getChildFragmentManager(),
                new String[]{"早午茶", "关注", "推荐", "视频", "音乐", "画册"},
                new Class[]{TeaFeedFragment.class, UserFollowingFeedFragment.class,
                        RecommendFeedFragment.class, VideoFeedFragment.class,
                        MusicFeedFragment.class, PicsFeedFragment.class});
        mFeedViewPager.setAdapter(mFeedAdapter);
        mFeedTabs.setViewPager(mFeedViewPager);
        mFeedTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mFeedViewPager.setCurrentItem(mCurrentPosition);
    }

    /**
     * Asks the server whether the followed feed has news. The result stays until the following
     * page has loaded it and calls clearFollowingNotice. A failed check leaves the last result.
     */
    private void checkFollowingFeedUpdate() {
        ApiClient.init().homeFeedCheckUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateResponse -> {
                    if (updateResponse == null || !updateResponse.updated) {
                        return;
                    }
                    mHasNewFollowingFeed = true;
                    if (mFollowingUpdateNum != null && updateResponse.all_unread_num > 0) {
                        // Capped at 99; for example, 150 shows "99".
                        int num = updateResponse.all_unread_num > 99 ? 99 : updateResponse.all_unread_num;
                        mFollowingUpdateNum.setText(String.format(Locale.CHINA, "%d", num));
                        mFollowingUpdateNum.setVisibility(View.VISIBLE);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                }));
    }

    public boolean hasNewFollowingFeed() {
        return mHasNewFollowingFeed;
    }

    public void clearFollowingNotice() {
        mHasNewFollowingFeed = false;
        if (mFollowingUpdateNum != null) {
            mFollowingUpdateNum.setVisibility(View.GONE);
        }
    }

    public int getCurrentTabPosition() {
        return mCurrentPosition;
    }

    /**
     * The page fragment at position, or null before the pages exist.
     */
    private Fragment getFeedFragment(int position) {
        if (mFeedAdapter == null) {
            return null;
        }
        return mFeedAdapter.getItem(position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The page shown learns that the whole feed tab was shown or hidden.
        Fragment fragment = getFeedFragment(mCurrentPosition);
        if (fragment instanceof TeaFeedFragment) {
            ((TeaFeedFragment) fragment).setUserVisibleHintWithParent(isVisibleToUser);
        } else if (fragment instanceof UserFollowingFeedFragment) {
            ((UserFollowingFeedFragment) fragment).setUserVisibleHintWithParent(isVisibleToUser);
        } else if (fragment instanceof RecommendFeedFragment) {
            ((RecommendFeedFragment) fragment).setUserVisibleHintWithParent(isVisibleToUser);
        }
    }

    @Override
    public void scrollToTop() {
        Fragment fragment = getFeedFragment(mCurrentPosition);
        if (fragment instanceof FadeTabMonoActivity.OnFragmentListViewScrollListener) {
            ((FadeTabMonoActivity.OnFragmentListViewScrollListener) fragment).scrollToTop();
        }
    }

    private void showFeedPage(int position) {
        if (mFeedViewPager != null) {
            mFeedViewPager.setCurrentItem(position);
        }
        mCurrentPosition = position;
    }

    @Subscribe
    public void onEvent(GoToFollowingEvent event) {
        showFeedPage(POSITION_FOLLOWING);
    }

    /**
     * A new tea was announced: the tea page is shown from its top.
     */
    @Subscribe
    public void onEvent(UpdateDailyEvent event) {
        showFeedPage(POSITION_TEA);
        Fragment fragment = getFeedFragment(POSITION_TEA);
        if (fragment instanceof TeaFeedFragment) {
            ((TeaFeedFragment) fragment).scrollToTeaTop();
        }
    }

    /**
     * The refresh row of the recommendation list was tapped.
     */
    @Subscribe
    public void onEvent(RecommendRefreshEvent event) {
        Fragment fragment = getFeedFragment(POSITION_RECOMMEND);
        if (fragment instanceof RecommendFeedFragment && fragment.getView() != null) {
            ((RecommendFeedFragment) fragment).refreshRecommendEvent();
        }
    }
}
