/*
 * Shows the signed-in user's own tab: a header with profile details and counters, a horizontal
 * list of bought magazines, and a paged personal feed in a ListView, or a login panel when the
 * user is anonymous. onCreateView inflates the view once and caches it, builds the header, the
 * scroll listener, the login-dependent layout and the click listeners, then fetches the profile,
 * the first feed page and the magazines. The feed pages through the mStart cursor, the isLoading
 * flag and the scroll listener's canLoadMore. Magazines page through mMagazineNextStart and
 * mMagazineLoading. EventBus events switch the tab between signed-in and signed-out states, show a
 * tip after a post, and drop deleted moments.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.SettingActivity;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.MagazineExploreItem;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserProfile;
import com.belvono.mono.model.event.MomentEvent;
import com.belvono.mono.model.event.PostPersonMeowEvent;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.common.helper.NotificationCount;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.common.listener.RecyclerEndlessScrollListener;
import com.belvono.mono.ui.manager.NoticeUpdateManager;
import com.belvono.mono.ui.tabMono.activity.FadeTabMonoActivity;
import com.belvono.mono.ui.tabMono.activity.TopicFeedActivity;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.tabMono.activity.UserNoticeActivity;
import com.belvono.mono.ui.tabMono.adapter.MagazineAdapter;
import com.belvono.mono.ui.tabMono.adapter.UserTabListAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.UserGroupView;
import com.belvono.mono.ui.ugc.CreateDailyMeowActivity;
import com.belvono.mono.ui.ugc.CreateNormalMeowActivity;
import com.belvono.mono.ui.ugc.CreatePicsMeowActivity;
import com.belvono.mono.ui.ugc.UserAlbumPhotoPickerActivity;
import com.belvono.mono.ui.user.activity.BindPhoneActivity;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.belvono.mono.ui.user.activity.FindFriendActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.UserCollectActivity;
import com.belvono.mono.ui.user.activity.UserMemberListActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the host activity's scroll hook (scrollToTop), pull-to-refresh, one shared click
 * handler for every button, and the notice-count callbacks.
 */
public class UserTabFragment extends BaseFragment implements FadeTabMonoActivity.OnFragmentListViewScrollListener,
        PullToRefreshView.OnRefreshListener,
        View.OnClickListener, NoticeUpdateManager.UpdateListener {

    /**
     * App Data
     */
    private AppUserContext mAppUserContext;
    /**
     * Feed paging cursor taken from the last feed response; when it is null or empty, load-more
     * requests return at once.
     */
    private String mStart;
    /**
     * True while a feed request is in flight; onLoadMore checks it so scrolling cannot start a
     * second overlapping request.
     */
    private boolean isLoading;
    /**
     * Scroll distance in pixels over which the black top-bar background fades from transparent to
     * opaque.
     */
    private int mScrollAlphaHeight;

    /**
     * Kept so feed responses can reset it on a fresh first page or stop paging by clearing
     * canLoadMore.
     */
    private EndlessScrollListener mEndlessScrollListener;

    /**
     * Cached root view; a later onCreateView returns it as is, keeping bound views and loaded data
     * without fetching again.
     */
    private View mTabRootView;

    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefreshView;

    @BindView(R.id.user_tab_head_layout)
    RelativeLayout mHeadLayout;

    @BindView(R.id.user_tab_list_view)
    ListView mUserTabListView;

    @BindView(R.id.user_tab_user_unlogin_layout)
    RelativeLayout mUserUnLoginLayout;

    @BindView(R.id.login)
    TextView loginButton;

    @BindView(R.id.btn_login_setting)
    ImageView loginSettingButton;

    @BindView(R.id.btn_setting)
    ImageView mSettingButton;

    @BindView(R.id.hidden_black_background)
    View mHiddenBlackBackground;

    @BindView(R.id.btn_user)
    ImageView mFindUserButton;

    @BindView(R.id.btn_phone)
    ImageView mBindPhoneButton;

    @BindView(R.id.phone_dot)
    ImageView mBindPhoneDot;

    @BindView(R.id.user_name)
    TextView mUserNameTextView;

    /**
     * Header row of the feed list; its getTop() drives the fade, and it is removed and rebuilt on
     * sign-out.
     */
    private View mHeaderView;

    ImageView mUserAvatarImageView;
    TextView mUserFollowNumberTextView;
    TextView mUserLocationInfoTextView;
    TextView mUserFollowersNumberTextView;
    TextView mUserSelfDescriptionTextView;
    TextView mUserPersonalMessageCount;
    private LinearLayout mMasterGroupLayout;
    private LinearLayout mMasterGroupContainer;
    ImageView mEditUserInfoButton;
    private ImageView mSmallUserAvatar;
    private TextView mCollectCount;
    private TextView mNoticeUpdateNum;
    private TextView mTopicGroupNum;
    private View mTopicGroupLayout;
    /**
     * Placeholder footer shown only when the first feed page is empty; created lazily and reused.
     */
    private View mBlankFeedFooterView;
    // 买过的杂志
    private View mMagazineLayout;
    private RecyclerView mMagazineRecyclerView;
    private MagazineAdapter mMagazineAdapter;
    /**
     * Cursor for the bought-magazine list; starts at 0 and goes back to 0 on sign-out.
     */
    private int mMagazineNextStart;
    /**
     * Guards fetchUserMagazine against parallel requests; cleared on both success and error.
     */
    private boolean mMagazineLoading;

    private UserTabListAdapter mUserTabListAdapter;

    /**
     * Gender codes matched in getUserSimpleInfo; any other value adds no gender text.
     */
    private static final int GENDER_MEN = 1;
    private static final int GENDER_WOMEN = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so the onEvent handlers below receive events for
        // the whole fragment lifetime, not only while the view is visible.
        EventBus.getDefault().register(this);
        // Value depends on screen density
        mScrollAlphaHeight = ViewUtil.dpToPx(150);
        mAppUserContext = AppUserContext.sharedContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view skips binding, listener setup and every fetch below.
        if (mTabRootView != null)
            return mTabRootView;

        mTabRootView = inflater.inflate(R.layout.fragment_user_tab_layout, null);
        ButterKnife.bind(UserTabFragment.this, mTabRootView);

        // Custom Views
        initHeaderView();
        // Must run after initHeaderView, because the scroll listener reads mHeaderView.getTop() on
        // every scroll.
        initScrollHeadViewAction();
        initUserProfileView();
        initClickListener();
        // Only a signed-in user triggers fetches; passing true lets a cached profile be shown
        // without a network call.
        if (mAppUserContext != null && !mAppUserContext.isAnonymityUser()) {
            fetchUserProfileInfo(true);
            fetchUserPersonalFeed(false);
            fetchUserMagazine();
        }

        return mTabRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Log
        try {
            // The page-start event is logged only when the host's current tab index is 3; a host
            // that is not FadeTabMonoActivity throws ClassCastException, which is caught and
            // printed.
            if (((FadeTabMonoActivity) getActivity()).getCurrentTabPosition() == 3)
                EventLogging.onPageStart("MineTab");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAppUserContext != null && !mAppUserContext.isAnonymityUser()) {
            // Refreshes the private-message badge on every resume, then registers for notice
            // counts and asks for an update, whose result comes back through onNoticeUpdated or
            // onNoticeUpdateFailed.
            setPostCount();

            NoticeUpdateManager.instance().addListener(this);
            NoticeUpdateManager.instance().update();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Log
        try {
            // Mirrors onResume, so start and end events are logged under the same tab-index check.
            if (((FadeTabMonoActivity) getActivity()).getCurrentTabPosition() == 3)
                EventLogging.onPageEnd("MineTab");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Init
     */
    public void initHeaderView() {
        // Builds a new header view and looks up its children. On sign-out it is called again,
        // which also creates a new empty UserTabListAdapter, so the old feed items go away with
        // the old header.
        mHeaderView = View.inflate(getContext(), R.layout.view_user_tab_header, null);

        mUserAvatarImageView = ButterKnife.findById(mHeaderView, R.id.user_avatar);
        mEditUserInfoButton = ButterKnife.findById(mHeaderView, R.id.edit_user_info);
        mUserFollowNumberTextView = ButterKnife.findById(mHeaderView, R.id.user_follow);
        mUserLocationInfoTextView = ButterKnife.findById(mHeaderView, R.id.user_location);
        mUserFollowersNumberTextView = ButterKnife.findById(mHeaderView, R.id.user_follower);
        mUserSelfDescriptionTextView = ButterKnife.findById(mHeaderView, R.id.user_self_description);
        mUserPersonalMessageCount = ButterKnife.findById(mHeaderView, R.id.user_personal_message_count);
        mMasterGroupLayout = ButterKnife.findById(mHeaderView, R.id.master_group_layout);
        mMasterGroupContainer = ButterKnife.findById(mHeaderView, R.id.master_group_container);
        mSmallUserAvatar = ButterKnife.findById(mHeaderView, R.id.user_avatar_small);
        mCollectCount = ButterKnife.findById(mHeaderView, R.id.collect_count);
        mNoticeUpdateNum = ButterKnife.findById(mHeaderView, R.id.special_update_num);
        mTopicGroupNum = ButterKnife.findById(mHeaderView, R.id.topic_group_num);
        // 买过的杂志
        mMagazineLayout = ButterKnife.findById(mHeaderView, R.id.mine_buy_magazine);
        mMagazineRecyclerView = ButterKnife.findById(mHeaderView, R.id.mine_magazine_recycler);
        // Adapter changes do not resize the horizontal magazine strip, so RecyclerView can skip
        // relayout of the strip itself.
        mMagazineRecyclerView.setHasFixedSize(true);
        LinearLayoutManager magazineRecyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMagazineRecyclerView.setLayoutManager(magazineRecyclerLayoutManager);
        mMagazineRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds an 8dp gap to the right of every magazine cover.
                outRect.right = ViewUtil.dpToPx(8);
            }
        });
        mMagazineAdapter = new MagazineAdapter(true);
        mMagazineRecyclerView.setAdapter(mMagazineAdapter);
        // Loads the next magazine page when the strip nears its end; repeated triggers are dropped
        // by the mMagazineLoading guard.
        mMagazineRecyclerView.addOnScrollListener(new RecyclerEndlessScrollListener(magazineRecyclerLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                fetchUserMagazine();
            }

        });

        RelativeLayout createUserMeowButton = ButterKnife.findById(mHeaderView, R.id.btn_create_user_meow);
        View userAvatarLayout = ButterKnife.findById(mHeaderView, R.id.avatar_layout);
        View userFollowLayout = ButterKnife.findById(mHeaderView, R.id.you_follow_layout);
        View userFollowerLayout = ButterKnife.findById(mHeaderView, R.id.follow_you_layout);
        View createUserAlbumLayout = ButterKnife.findById(mHeaderView, R.id.user_personal_album);
        View userPersonalLayout = ButterKnife.findById(mHeaderView, R.id.user_personal_message);
        View userCollectLayout = ButterKnife.findById(mHeaderView, R.id.user_collect_layout);
        View userNoticeLayout = ButterKnife.findById(mHeaderView, R.id.user_notice_layout);
        mTopicGroupLayout = ButterKnife.findById(mHeaderView, R.id.topic_group_layout);

        // Every header control routes to onClick, which tells them apart by view id.
        userAvatarLayout.setOnClickListener(this);
        userFollowLayout.setOnClickListener(this);
        userFollowerLayout.setOnClickListener(this);
        createUserAlbumLayout.setOnClickListener(this);
        userPersonalLayout.setOnClickListener(this);
        userCollectLayout.setOnClickListener(this);
        userNoticeLayout.setOnClickListener(this);
        createUserMeowButton.setOnClickListener(this);
        mTopicGroupLayout.setOnClickListener(this);

        mEditUserInfoButton.setOnClickListener(this);

        // The header is added before the adapter is set, so it sits at list position 0 above the
        // feed items.
        mUserTabListView.addHeaderView(mHeaderView);

        mUserTabListAdapter = new UserTabListAdapter(getContext());
        mUserTabListView.setAdapter(mUserTabListAdapter);
    }

    private void initScrollHeadViewAction() {
        // Each call installs a brand-new listener and replaces mEndlessScrollListener, so paging
        // state lives on whichever listener was set last.
        mUserTabListView.setOnScrollListener(getScrollListener());
    }

    private EndlessScrollListener getScrollListener() {
        // Dead zone in pixels at both ends of the fade range, so small scrolls near the top keep
        // the background fully transparent.
        final int scrollAlphaCorrectHight = 50;
        mEndlessScrollListener = new EndlessScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Positive number of pixels the header has scrolled above the top of the list.
                int currentTop = -mHeaderView.getTop();
                // Alpha changes only while the header row is the first visible item; after it
                // scrolls out, the last value stays. With a 150dp range of 300px: currentTop 40
                // gives 0, 150 gives 0.5, and 260 gives 1, since it is past 300 − 50.
                if (firstVisibleItem == 0) {
                    float alpha;
                    if (currentTop < mScrollAlphaHeight - scrollAlphaCorrectHight) {
                        if (currentTop <= scrollAlphaCorrectHight)
                            alpha = 0;
                        else
                            alpha = currentTop * 1.0f / mScrollAlphaHeight;
                    } else {
                        alpha = 1;
                    }
                    mHiddenBlackBackground.setAlpha(alpha);
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Does nothing while a request is in flight or after an empty page has cleared
                // canLoadMore.
                if (!isLoading && canLoadMore) {
                    fetchUserPersonalFeed(true);
                }
            }
        };

        return mEndlessScrollListener;
    }

    /**
     * Init View Layout
     */
    private void initUserProfileView() {
        // Pull-to-refresh starts 65dp down, below the overlaid top bar.
        mPullToRefreshView.setInitTopOffset(ViewUtil.dpToPx(65));
        if (mAppUserContext != null) {
            // Anonymous users see only the login panel and the setting button stops taking clicks;
            // signed-in users see the refreshable list.
            if (mAppUserContext.isAnonymityUser()) {
                // User not login
                mSettingButton.setClickable(false);
                mUserUnLoginLayout.setVisibility(View.VISIBLE);
                mPullToRefreshView.setVisibility(View.GONE);
            } else {
                // User has login
                mSettingButton.setClickable(true);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                mUserUnLoginLayout.setVisibility(View.GONE);
                User user = mAppUserContext.user();
                if (user != null) {
                    // The phone dot and the bind-phone button show only while no phone is bound.
                    int visibleInt = user.phone_bound ? View.GONE : View.VISIBLE;
                    mBindPhoneDot.setVisibility(visibleInt);
                    mBindPhoneButton.setVisibility(visibleInt);
                }
            }
        }
    }

    /**
     * Fetch user profile info
     */
    private void fetchUserProfileInfo(final boolean autoRefresh) {
        // With autoRefresh true, a cached profile is used as is; with false, a profile flagged
        // isCache is skipped and the network result is used instead.
        final AppPageCachePreference pageCachePreference = AppPageCachePreference.sharedContext();
        // first() takes the first item that passes the filter, so concat never subscribes to the
        // network call once the cache item is taken. The cache read runs at once on the calling
        // thread, because Observable.just gets an evaluated value. If no item passes, first()
        // signals an error, which ends up in the error handler below.
        Observable.concat(
                Observable.just(pageCachePreference.getUserProfileCache()),
                ApiClient.init().userProfileInfo(mAppUserContext.user().user_id)
        )
                .first(userProfile -> userProfile != null && (autoRefresh || !userProfile.isCache))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        userProfile -> {
                            // 停止刷新
                            mPullToRefreshView.setRefreshing(false);
                            updateUserProfileInfo(userProfile);
                            // Whatever was shown, cached or fresh, is written back as the new
                            // profile cache.
                            pageCachePreference.saveUserProfileCache(userProfile);
                        },
                        new ErrorHandlerProxy(throwable -> {
                            // 停止刷新
                            mPullToRefreshView.setRefreshing(false);
                        })
                );
    }

    private void fetchUserPersonalFeed(final boolean loadMore) {
        // A load-more without a cursor means the last page was already reached.
        if (loadMore && TextUtils.isEmpty(mStart)) {
            return;
        }

        isLoading = true;
        // A first-page request passes a null cursor and loads from the beginning.
        ApiClient.init().userFeed(loadMore ? mStart : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        userFeedResponse -> {
                            mPullToRefreshView.setRefreshing(false);
                            isLoading = false;
                            if (userFeedResponse != null) {
                                // The cursor is overwritten by every successful response, even one
                                // with no items.
                                mStart = userFeedResponse.start;
                                // 增加 feed
                                List<Entity> feeds = userFeedResponse.data;
                                // 空间空的时候显示提示
                                if (feeds != null && feeds.size() > 0) {

                                    // A first page with items resets the scroll listener, removes
                                    // the blank footer and clears the adapter before the new items
                                    // go in.
                                    if (!loadMore) {
                                        mEndlessScrollListener.resetOnRefresh();
                                        if (mUserTabListView.getFooterViewsCount() > 0 && mBlankFeedFooterView != null) {
                                            mUserTabListView.removeFooterView(mBlankFeedFooterView);
                                        }

                                        mUserTabListAdapter.clear();
                                    }
                                    mUserTabListAdapter.setData(feeds);
                                } else {
                                    // An empty page stops further paging. On a first page, the
                                    // blank footer is added only when the list has no footer yet,
                                    // so repeated refreshes never stack it.
                                    mEndlessScrollListener.canLoadMore = false;

                                    if (!loadMore && mUserTabListView.getFooterViewsCount() <= 0) {
                                        if (mBlankFeedFooterView == null) {
                                            mBlankFeedFooterView = View.inflate(getContext(), R.layout.view_user_blank_feed_footer_view, null);
                                        }
                                        mUserTabListView.addFooterView(mBlankFeedFooterView);
                                    }
                                }
                            }

                            // 更新 feed 消息提示
                            if (getActivity() != null && getActivity() instanceof FadeTabMonoActivity) {
                                ((FadeTabMonoActivity) getActivity()).updateUserFeedDot();
                            }
                        },
                        new ErrorHandlerProxy(throwable -> {
                            // 停止刷新
                            mPullToRefreshView.setRefreshing(false);
                            Log.e("user_tab", "fetchUserPersonalFeed: failure");
                            EventLogging.reportError(getContext(), "广播feed" + throwable.toString());

                            // Clearing the flag lets the next scroll retry; mStart is unchanged,
                            // so the retry asks for the same page.
                            isLoading = false;
                        })
                );
    }

    private void fetchUserMagazine() {
        if (mMagazineLoading) {
            return;
        }

        mMagazineLoading = true;
        // Requests the page that starts at the saved cursor; the first call uses 0.
        ApiClient.getMagazineService().getMineMagazine(mMagazineNextStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only r == 0 is handled as success; any other code leaves the cursor
                    // unchanged, so the next scroll requests the same page again.
                    if (response.r == 0) {
                        mMagazineNextStart = response.next_start;
                        List<Magazine> magazineData = response.magazine_list;
                        List<MagazineExploreItem> entityList = new ArrayList<>();
                        // Each magazine is wrapped with its index within this page, which starts
                        // at 0 again for every page.
                        for (int index = 0; index < magazineData.size(); index++) {
                            entityList.add(new MagazineExploreItem(index, magazineData.get(index)));
                        }
                        // The section is made visible once items exist but is never hidden here,
                        // so an empty later page leaves it as it was.
                        if (!entityList.isEmpty()) {
                            mMagazineAdapter.updateDataList(entityList);
                            if (mMagazineAdapter.getItemCount() > 0) {
                                mMagazineLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mMagazineLoading = false;
                }, throwable -> {
                    throwable.printStackTrace();
                    mMagazineLoading = false;
                });
    }

    /**
     * Update user profile
     */
    private void updateUserProfileInfo(UserProfile userProfile) {
        // Null-safe at each level; fields the profile lacks keep what the views already show.
        if (userProfile != null) {
            User userInfo = userProfile.user_info;
            if (userInfo != null) {
                // An empty avatar URL leaves the previously loaded large and small avatars in
                // place.
                if (userInfo.avatar_url != null && userInfo.avatar_url.length() > 0) {
                    ImageLoaderHelper.loadAvatarImage(userInfo.avatar_url, mUserAvatarImageView);
                    ImageLoaderHelper.loadAvatarImage(userInfo.avatar_url, mSmallUserAvatar);
                }

                mUserNameTextView.setText(userInfo.name);

                String userSimpleInfoText = getUserSimpleInfo(userInfo);

                if (userSimpleInfoText != null) {
                    mUserLocationInfoTextView.setText(userSimpleInfoText);
                }

                // Update User Following and follower
                final int followingNumber = userInfo.following_num >= 0 ? userInfo.following_num : 0;
                final int followNumber = userInfo.follower_num >= 0 ? userInfo.follower_num : 0;
                // Negative counts are clamped to 0 just above; Locale.CHINA fixes the digit format
                // whatever the device locale is.
                mUserFollowNumberTextView.setText(String.format(
                        Locale.CHINA, "%d", followingNumber));
                mUserFollowersNumberTextView.setText(String.format(
                        Locale.CHINA, "%d", followNumber));

                mUserSelfDescriptionTextView.setText(userInfo.self_description);

                // Only a non-cached profile updates the stored social counts and the bind-phone
                // controls, so stale cached data never overwrites them.
                if (!userProfile.isCache) {
                    mAppUserContext.updateUserSocialRelationship(userInfo);
                    int visibleInt = userInfo.phone_bound ? View.GONE : View.VISIBLE;
                    mBindPhoneDot.setVisibility(visibleInt);
                    mBindPhoneButton.setVisibility(visibleInt);
                }
            }

            // Update master group
            List<Group> masterGroups = userProfile.mastered_groups;
            // The container is emptied before views are added, so repeated updates do not
            // duplicate group views.
            if (masterGroups != null && masterGroups.size() > 0) {
                mMasterGroupLayout.setVisibility(View.VISIBLE);
                mMasterGroupContainer.removeAllViews();
                for (Group masterGroup : masterGroups) {
                    UserGroupView userGroupView = new UserGroupView(getContext(), masterGroup);
                    mMasterGroupContainer.addView(userGroupView);
                }
            } else {
                mMasterGroupLayout.setVisibility(View.GONE);
            }

            // 收藏数目
            int favNum = userProfile.fav_num;
            // The favourite badge hides at 0 and is capped in text: 12 shows "12", 150 shows
            // "99+".
            mCollectCount.setVisibility(favNum > 0 ? View.VISIBLE : View.GONE);
            if (favNum > 0)
                mCollectCount.setText(favNum > 99 ? "99+" : String.valueOf(favNum));

            int topicGroupNum = userProfile.joined_topic_group_num;
            // The topic-group row is hidden and its text cleared when the user has joined none.
            if (topicGroupNum > 0) {
                mTopicGroupLayout.setVisibility(View.VISIBLE);
                mTopicGroupNum.setText(String.valueOf(topicGroupNum));
            } else {
                mTopicGroupLayout.setVisibility(View.GONE);
                mTopicGroupNum.setText(null);
            }
        }
    }

    private String getUserSimpleInfo(User user) {
        // Joins area, gender and horoscope, adding "·" after each part present, then drops the
        // last "·" and returns "" when nothing was added. For example, area "A市", gender 2 and
        // horoscope 0 give "A·", then "A·女生·", then "A·女生".
        StringBuilder builder = new StringBuilder();

        // 地区信息
        if (user.coordinate != null) {
            String areaName = user.coordinate.area_name;
            if (!TextUtils.isEmpty(areaName)) {
                // A trailing 市 is cut from the area name before the separator is added.
                if (areaName.endsWith("市")) {
                    builder.append(areaName.substring(0, areaName.length() - 1));
                } else {
                    builder.append(areaName);
                }
                builder.append("·");
            }
        }

        // 性别
        int gender = user.gender;
        switch (gender) {
            case GENDER_MEN:
                builder.append("男生");
                builder.append("·");
                break;
            case GENDER_WOMEN:
                builder.append("女生");
                builder.append("·");
                break;
        }

        // 星座
        if (user.horoscope != 0) {
            // A horoscope code of 0 means none and adds nothing.
            builder.append(user.getUserHoroscope());
            builder.append("·");
        }

        // 去除最后一个"·"
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    private void setPostCount() {
        // Header views do not exist until initHeaderView runs, so an early call does nothing.
        if (mUserPersonalMessageCount == null) {
            return;
        }

        int conversationCount = NotificationCount.getInstance().getConversationNotificationCount();
        // Unlike favourites, the message badge caps at plain 99 with no plus sign, so 150 shows
        // "99".
        if (conversationCount > 0) {
            mUserPersonalMessageCount.setText(String.format(Locale.CHINA, "%d",
                    conversationCount > 99 ? 99 : conversationCount));
            mUserPersonalMessageCount.setVisibility(View.VISIBLE);
        } else {
            mUserPersonalMessageCount.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh logic
     */
    @Override
    public void onRefresh() {
        // Anonymous users only get the spinner stopped, since there is nothing to fetch.
        if (mAppUserContext.isAnonymityUser()) {
            mPullToRefreshView.setRefreshing(false);
        } else {
            mPullToRefreshView.setRefreshing(true);
            // false skips a cached profile, so a pull always asks the network.
            fetchUserProfileInfo(false);
            // The feed reload runs 500ms after the profile request; both callbacks stop the
            // spinner, whichever finishes first.
            new Handler().postDelayed(() -> fetchUserPersonalFeed(false), 500);
        }
    }

    /**
     * Click Event Handler
     */
    private void initClickListener() {
        mPullToRefreshView.setOnRefreshListener(this);

        // Android's setOnClickListener marks the view clickable even when given null, so taps on
        // the head bar are taken there and do nothing instead of reaching views underneath.
        mHeadLayout.setOnClickListener(null);

        loginButton.setOnClickListener(this);
        loginSettingButton.setOnClickListener(this);
        mSettingButton.setOnClickListener(this);
        mFindUserButton.setOnClickListener(this);
        mBindPhoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
            case R.id.btn_login_setting:
                SettingActivity.launchSettingActivity(getActivity());
                break;
            case R.id.btn_user:
                FindFriendActivity.launchFindUserFriendActivity(getContext());
                break;
            case R.id.btn_phone:
                BindPhoneActivity.launchBindPhoneActivity(getContext());
                break;
            case R.id.login:
                // The login button acts only while the user is still anonymous.
                if (mAppUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(getActivity());
                }
                break;
            case R.id.edit_user_info:
                EditUserInfoActivity.launchEditUserInfoActivity(getActivity(), false);
                break;
            case R.id.avatar_layout:
                UserLineActivity.launchUserLine(getContext(), mAppUserContext.user());
                break;
            case R.id.you_follow_layout:
                UserMemberListActivity.launchUserFollowActivity(getActivity(),
                        "follow",
                        UserMemberListActivity.TYPE_MEMBER_YOU_FOLLOW);
                break;
            case R.id.follow_you_layout:
                UserMemberListActivity.launchUserFollowActivity(getActivity(),
                        "follow",
                        UserMemberListActivity.TYPE_MEMBER_FOLLOW_YOU);
                break;
            case R.id.user_personal_album:
                // The album opens only when a non-empty user id is available.
                if (mAppUserContext != null &&
                        mAppUserContext.user() != null &&
                        !TextUtils.isEmpty(mAppUserContext.user().user_id)) {
                    UserAlbumPhotoPickerActivity.launchUserAlbumPhotoPickerActivity(getContext(), mAppUserContext.user().user_id);
                }
                break;
            case R.id.user_personal_message:
                // Private messages only show a toast saying the feature is suspended for now.
                ToastUtil.showMessage(getActivity(), "该功能暂时暂停服务");
                break;
            case R.id.user_collect_layout:
                UserCollectActivity.launchUserCollectActivity(getActivity());
                break;
            case R.id.user_notice_layout:
                UserNoticeActivity.launchUserNoticeActivity(getActivity());
                break;
            case R.id.btn_create_user_meow:
                showCreatePersonalMeowDialog();
                break;
            case R.id.topic_group_layout:
                TopicFeedActivity.launchTopicFeedActivity(getContext(), "mine_following");
                break;
        }
    }

    private void showCreatePersonalMeowDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                .setItems(new String[]{"日签", "海报", "图文"}, (dialog, which) -> {
                    // Item positions 0, 1 and 2 match the three labels in order, each opening its
                    // own creation screen with the "personal" source.
                    if (which == 0) {
                        CreateDailyMeowActivity.createDailyMeow(getContext(), -1, "personal", -1);
                    } else if (which == 1) {
                        CreateNormalMeowActivity.createNormalMeow(getContext(), -1, "personal", -1);
                    } else if (which == 2) {
                        CreatePicsMeowActivity.createPicsMeow(getContext(), -1, "personal", "图文", -1, true);
                    }
                }).create();

        alertDialog.show();
        // The 280dp width is set after show() so it overrides the window size the dialog sets
        // while showing.
        alertDialog.getWindow().setLayout(ViewUtil.dpToPx(280), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * EventBus event on user change
     */
    @Subscribe
    public void onEvent(AppUserContext.UserEvent userEvent) {
        User user = userEvent.getUser();
        // A null or anonymous user counts as signed out: the login panel shows, the cursors and
        // loading flag reset, and the header is rebuilt with a new empty adapter.
        if (user == null || user.is_anonymous) {
            mSettingButton.setClickable(false);
            mUserUnLoginLayout.setVisibility(View.VISIBLE);
            // Clear user login info
            mPullToRefreshView.setVisibility(View.GONE);
            mStart = null;
            isLoading = false;
            mMagazineNextStart = 0;
            // The old header is removed first because initHeaderView adds a fresh one to the same
            // list.
            mUserTabListView.removeHeaderView(mHeaderView);
            initHeaderView();
        } else {
            mSettingButton.setClickable(true);
            mUserUnLoginLayout.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
            // Fetch user info
            fetchUserProfileInfo(false);
            // On sign-in the profile is fetched with false so the network data wins over any
            // cache, and a new scroll listener replaces the old one, restarting paging.
            fetchUserPersonalFeed(false);
            fetchUserMagazine();
            initScrollHeadViewAction();
            int visibleInt = user.phone_bound ? View.GONE : View.VISIBLE;
            mBindPhoneDot.setVisibility(visibleInt);
            mBindPhoneButton.setVisibility(visibleInt);
        }
    }

    @Subscribe
    public void onEvent(PostPersonMeowEvent postEvent) {
        // The success tip is shown after a 500ms delay.
        new Handler().postDelayed(() -> showTips("发布成功"), 500);
    }

    @Subscribe
    public void onEvent(MomentEvent momentEvent) {
        // Events with no moment id are ignored, and only delete events change the list.
        if (momentEvent == null) {
            return;
        }

        if (TextUtils.isEmpty(momentEvent.moment_id)) {
            return;
        }

        if (momentEvent.type == MomentEvent.DELETE_MOMENT) {
            mUserTabListAdapter.findAndRemoveMoment(momentEvent.moment_id);
        }
    }

    @Override
    public void scrollToTop() {
        if (mUserTabListView == null)
            return;

        // Ignored while the fragment is not the visible tab.
        if (!getUserVisibleHint())
            return;

        // With a header, scrolling is needed whenever it has moved above the top; without one, it
        // is needed when the first visible row is past position 0.
        if ((mHeaderView != null ? mHeaderView.getTop() < 0
                : mUserTabListView.getFirstVisiblePosition() > 0)) {
            smoothScrollToPositionFromTop(mUserTabListView, 0);
            mHiddenBlackBackground.setAlpha(0);
            // After 200ms a fresh scroll listener is installed, so fades and paging start from the
            // top again.
            new Handler().postDelayed(this::initScrollHeadViewAction, 200);
        } else {
            // Already at the top: a second tap shows the spinner and reloads the first feed page
            // 200ms later, and the feed callback stops the spinner.
            mPullToRefreshView.setRefreshing(true);
            new Handler().postDelayed(() -> fetchUserPersonalFeed(false), 200);
        }
    }

    @Override
    public void onNoticeUpdated(int i) {
        // The notice badge hides at 0 or below and caps at 99, so 150 shows "99".
        if (i > 0) {
            mNoticeUpdateNum.setVisibility(View.VISIBLE);
            mNoticeUpdateNum.setText(String.format(Locale.CHINA, "%d", i > 99 ? 99 : i));
        } else {
            mNoticeUpdateNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoticeUpdateFailed() {
        // A failed update hides the badge instead of leaving an old count.
        mNoticeUpdateNum.setVisibility(View.GONE);
    }
}
