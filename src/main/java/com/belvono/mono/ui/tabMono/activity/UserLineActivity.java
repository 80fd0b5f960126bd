/*
 * Shows another user's profile page: a list header with the avatar, name, a city/gender/horoscope
 * line, follow counts, album and groups, above a paged list of that user's feed entries. The
 * target user arrives as JSON in the launch intent, and onCreate then starts two independent
 * requests, one for the profile that fills the header and one for the first feed page. Scrolling
 * near the end fetches further pages with the cursor from the previous response. The follow
 * button, the overflow menu (follow, share, report) and EventBus subscriptions all read and update
 * the shared follow state and the follow layout's visibility.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.CommonShareInfo;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserFeedResponse;
import com.belvono.mono.model.UserProfile;
import com.belvono.mono.model.event.MomentEvent;
import com.belvono.mono.model.request.FollowUserIds;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.share.ShareActivity;
import com.belvono.mono.ui.tabMono.adapter.UserTabListAdapter;
import com.belvono.mono.ui.tabMono.view.ExploreItemView;
import com.belvono.mono.ui.tabMono.view.UserAlbumView;
import com.belvono.mono.ui.ugc.UserAlbumPhotoPickerActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.UserJoinedGroupActivity;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserLineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value is the target User serialized to JSON with Gson; onCreate
     * parses it back.
     */
    public static final String USER = "user";

    /**
     * Serializes the user into the intent and starts the page. The push-in call runs only when the
     * caller is an Activity, so plain Contexts skip it, and a profile-view event is logged either
     * way.
     */
    public static void launchUserLine(Context context, User user) {
        Intent intent = new Intent(context, UserLineActivity.class);
        intent.putExtra(USER, new Gson().toJson(user));
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
        EventLogging.onEvent(context, "user_profile_view", "");
    }

    /**
     * Same as launchUserLine, but also sets the "btm" flag, which onCreate stores in mIsBackToMain
     * so that pressing back first routes to the app's default activity.
     */
    public static void launchUserLineBTM(Context context, User user) {
        Intent intent = new Intent(context, UserLineActivity.class);
        // onCreate reads the user as a JSON string extra
        intent.putExtra(USER, new Gson().toJson(user));
        intent.putExtra("btm", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
        EventLogging.onEvent(context, "user_profile_view", "");
    }

    /**
     * Starts as the user parsed from the intent and is replaced by profile.user_info once the
     * profile request succeeds, so it can become null if the response has no user_info.
     */
    private User user;
    /**
     * Set from profile.is_followed == 1 and flipped after each successful follow or unfollow
     * request; it picks the endpoint and the menu label.
     */
    private boolean mIsFollowed = false;
    private boolean mIsSelf;

    private ListView mListView;
    private EndlessScrollListener mScrollListener;
    /**
     * True while a feed request is in flight, so the scroll listener cannot start a second page
     * load at the same time.
     */
    private boolean mIsLoading = false;
    /**
     * Paging cursor taken from the last feed response; the first request sends null and loadMore
     * sends this value.
     */
    private String mStart;

    /**
     * Taken only from the intent and never updated from the profile response; every request and
     * click target uses it.
     */
    private String userID;

    private ImageView mUserAvatar;
    private TextView mUserName;
    private TextView mUserJoinedGroupTitle;
    private TextView mUserJoinedGroupNum;
    private TextView mUserArea;
    private TextView mUserFollowing;
    private TextView mUserFollower;
    private TextView mUserDesc;
    private UserAlbumView mUserAlbumView;
    private ExploreItemView mUserCreatedGroup;
    private RelativeLayout mFollowUserLayout;
    private TextView mFollowUserText;

    private UserTabListAdapter mListAdapter;

    private boolean mIsBackToMain;

    //自定义的性别常量
    private static final int GENDER_SECRET = 0;
    private static final int GENDER_MEN = 1;
    private static final int GENDER_WOMEN = 2;

    private AppUserContext appUserContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        appUserContext = AppUserContext.sharedContext();
        // If the extra is missing or parses to null, user and userID stay null. The album,
        // joined-group, share, report and follow actions then do nothing, because they check for
        // an empty id first.
        String userJson = getIntent().getStringExtra(USER);
        if (!TextUtils.isEmpty(userJson)) {
            User user = new Gson().fromJson(userJson, User.class);
            if (user != null) {
                this.user = user;
                userID = user.user_id;
            }
        }
        mIsBackToMain = getIntent().getBooleanExtra("btm", false);
        setContentView(R.layout.activity_user_line);

        ImageView mBtnMore = (ImageView) findViewById(R.id.btn_more);
        mBtnMore.setOnClickListener(this);

        mListAdapter = new UserTabListAdapter(this);
        mListView = (ListView) findViewById(R.id.user_line_list);
        mFollowUserLayout = (RelativeLayout) findViewById(R.id.follow_user_layout);

        mListAdapter.setSelfId(userID);
        // An anonymous app user is never treated as self. The anonymity check runs first, so the
        // current user's id is only compared when someone is logged in.
        mIsSelf = !appUserContext.isAnonymityUser() && userID != null && userID.equals(appUserContext.user().user_id);
        if (mIsSelf) {
            //self is useless for follow function
            mFollowUserLayout.setVisibility(View.GONE);
            mBtnMore.setVisibility(View.GONE);
        }

        mFollowUserText = (TextView) findViewById(R.id.follow_user_text);
        mFollowUserLayout.setOnClickListener(this);

        ImageView mBackButton = (ImageView) findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);

        //add header layout
        addUserHeaderView();

        // Asks for the next page only when no feed request is running. The listener itself is
        // switched off through canLoadMore when a page comes back empty or a later page fails.
        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!mIsLoading) {
                    loadMore();
                }
            }
        };
        mListView.setAdapter(mListAdapter);
        mListView.setBackgroundColor(0xffffff);
        mListView.setOnScrollListener(mScrollListener);

        // The two requests run in parallel, and each handles its own result independently.
        fetchUserProfileData();
        fetchUserPersonalFeed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "ProfilePage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "ProfilePage");
    }

    /**
     * Inflates the profile header, keeps references to the views that setHeaderViewData fills, and
     * wires the chat, album and joined-group clicks to this activity's onClick.
     */
    @SuppressWarnings("deprecation")
    private void addUserHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mHeaderView = inflater.inflate(R.layout.user_line_others_profile_header_layout, null);

        mUserName = ButterKnife.findById(mHeaderView, R.id.user_name);
        mUserAvatar = ButterKnife.findById(mHeaderView, R.id.user_avatar);

        ImageView btnChatWithSomeone = ButterKnife.findById(mHeaderView, R.id.chat_with_someone);
        btnChatWithSomeone.setOnClickListener(this);

        mUserArea = ButterKnife.findById(mHeaderView, R.id.user_area);
        mUserFollowing = ButterKnife.findById(mHeaderView, R.id.user_follow);
        mUserFollower = ButterKnife.findById(mHeaderView, R.id.user_follower);
        mUserDesc = ButterKnife.findById(mHeaderView, R.id.user_desc);
        mUserAlbumView = ButterKnife.findById(mHeaderView, R.id.view_user_album);
        mUserAlbumView.setOnClickListener(this);

        mUserCreatedGroup = ButterKnife.findById(mHeaderView, R.id.user_created_group);
        mUserCreatedGroup.setLookUpAllEnable(false);

        mUserJoinedGroupTitle = ButterKnife.findById(mHeaderView, R.id.join_group_title);
        mUserJoinedGroupNum = ButterKnife.findById(mHeaderView, R.id.user_joined_group_num);
        RelativeLayout layoutJoinedGroup = ButterKnife.findById(mHeaderView, R.id.user_joined_group);
        layoutJoinedGroup.setOnClickListener(this);

        mListView.addHeaderView(mHeaderView);
    }

    /**
     * Fills the header from the profile response. If user_info is null, the user-specific fields
     * are skipped, but the joined-group count, album and created groups are still applied. A null
     * profile changes nothing.
     */
    private void setHeaderViewData(UserProfile profile) {
        if (profile != null) {
            user = profile.user_info;
            if (user != null) {
                String avatarUrl = user.avatar_url;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageLoaderHelper.loadAvatarImage(user.avatar_url, mUserAvatar);
                } else {
                    ImageLoaderHelper.loadAvatarImage("drawable://2131231252", mUserAvatar);
                }

                mUserName.setText(user.name);

                // This must be set before initUserFollowView on the next call, which hides the
                // follow layout when the flag is true.
                mIsFollowed = profile.is_followed == 1;

                //follow layout display
                initUserFollowView(user);

                mUserJoinedGroupTitle.setText(String.format("%s关注的站", user.name));
                mUserCreatedGroup.setExploreItemBlackTitle(String.format("%s创建的站", user.name));

                String simpleInfo = getUserSimpleInfo(user);
                if (simpleInfo != null) {
                    mUserArea.setText(simpleInfo);
                }
                // A count of zero hides the label and leaves it without a click listener, so an
                // empty member list cannot be opened from it.
                if (user.follower_num > 0) {
                    mUserFollower.setVisibility(View.VISIBLE);
                    mUserFollower.setOnClickListener(this);
                    mUserFollower.setText(Html.fromHtml(String.format(getString(R.string.text_font_follow_format), user.follower_num, "关注TA")));
                } else {
                    mUserFollower.setVisibility(View.GONE);
                }
                if (user.following_num > 0) {
                    mUserFollowing.setVisibility(View.VISIBLE);
                    mUserFollowing.setOnClickListener(this);
                    mUserFollowing.setText(Html.fromHtml(String.format(getString(R.string.text_font_follow_format), user.following_num, "TA关注")));
                } else {
                    mUserFollowing.setVisibility(View.GONE);
                }

                mUserDesc.setText(user.self_description);
            }
            // This count is read from the profile, not from user_info, so it is shown even when
            // user_info is missing.
            mUserJoinedGroupNum.setText(String.valueOf(profile.joined_group_num));
            if (profile.album_pics != null) {
                mUserAlbumView.setUserAlbumData(profile.album_pics);
            }

            // Each created group is wrapped in an Entity with only its group field set, because
            // the explore view takes a list of Entities. A null or empty list hides the section.
            List<Group> targetUserCreatedGroups = profile.mastered_groups;
            if (targetUserCreatedGroups != null && targetUserCreatedGroups.size() > 0) {
                List<Entity> entities = new ArrayList<>();
                for (Group group : targetUserCreatedGroups) {
                    Entity entity = new Entity();
                    entity.group = group;
                    entities.add(entity);
                }
                mUserCreatedGroup.setVisibility(View.VISIBLE);
                mUserCreatedGroup.setDataList(entities);
            } else {
                mUserCreatedGroup.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 获取用户信息 使用·分隔开 城市·性别·星座
     * @param user 目标用户
     */
    private String getUserSimpleInfo(User user) {
        StringBuilder sBuilder = new StringBuilder();
        if (user.coordinate != null) {
            String city = user.coordinate.area_name;
            if (!TextUtils.isEmpty(city)) {
                // A single trailing "市" is dropped, so "北京市" shows as "北京".
                if (city.endsWith("市")) {
                    sBuilder.append(city.substring(0, city.length() - 1));
                } else {
                    sBuilder.append(city);
                }
                sBuilder.append("·");
            }
        }
        // Gender values other than the three constants, like GENDER_SECRET, add nothing to the
        // line.
        switch (user.gender) {
            case GENDER_SECRET:
                break;
            case GENDER_MEN:
                sBuilder.append("男生");
                sBuilder.append("·");
                break;
            case GENDER_WOMEN:
                sBuilder.append("女生");
                sBuilder.append("·");
                break;
        }
        if (user.horoscope != 0) {
            sBuilder.append(user.getUserHoroscope());
            sBuilder.append("·");
        }
        return sBuilder.length() > 0 ? sBuilder.substring(0, sBuilder.length() - 1) : "";
    }

    /**
     * 处理关注页面显示功能
     * @param user 目标用户
     */
    private void initUserFollowView(User user) {
        if (mIsFollowed || user.is_anonymous) {
            mFollowUserLayout.setVisibility(View.GONE);
        } else if (!mIsSelf) {
            //如果是自己时 不显示
            mFollowUserLayout.setVisibility(View.VISIBLE);
            mFollowUserText.setText(String.format("关注 %s", user.name));
        }
    }

    /**
     * Shows the loading overlay and removes it on both success and failure; a failure also shows a
     * network tip.
     */
    private void fetchUserProfileData() {
        ViewUtil.showMONOLoadingViewStyle2(this);
        ApiClient.init().userProfileInfo(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    setHeaderViewData(response);
                    ViewUtil.stopMONOLoadingView(this);
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(this);
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    /**
     * Requests the first feed page with a null cursor. A failure here only clears the loading
     * flag, so scrolling can still trigger loadMore later.
     */
    private void fetchUserPersonalFeed() {
        mIsLoading = true;
        ApiClient.init().userPersonalFeed(userID, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mIsLoading = false;
                    onReceiveUserFeedResponse(response, false);
                }, new ErrorHandlerProxy(throwable -> {
                    mIsLoading = false;
                }));
    }

    /**
     * The cursor is saved before the data is checked, so an empty page still overwrites it. A
     * first page with items clears the adapter before setting data, while a later page sets data
     * without clearing. An empty or null page stops further paging.
     */
    private void onReceiveUserFeedResponse(UserFeedResponse response, boolean isLoadMore) {
        mStart = response.start;
        List<Entity> feeds = response.data;
        if (feeds != null && feeds.size() > 0) {
            if (!isLoadMore) {
                mListAdapter.clear();
            }
            mListAdapter.setData(feeds);
            mListAdapter.notifyDataSetChanged();
        } else {
            mScrollListener.canLoadMore = false;
        }
    }

    /**
     * Fetches the page after mStart. A failure also turns off paging, so scrolling does not retry.
     */
    private void loadMore() {
        mIsLoading = true;
        ApiClient.init().userPersonalFeed(userID, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    mIsLoading = false;
                    onReceiveUserFeedResponse(response, true);
                }, new ErrorHandlerProxy(throwable -> {
                    mIsLoading = false;
                    mScrollListener.canLoadMore = false;
                }));
    }

    /**
     * Dispatches clicks from the top bar, the header and the follow layout by view id. The
     * follower and following entries open the member list of the viewed user with opposite list
     * types.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_more:
                showAlertDialog();
                break;
            case R.id.user_follow:
                //我关注的用户
                UserMemberListActivity.launchUserFollowActivity(this, UserMemberListActivity.TYPE_MEMBER_YOU_FOLLOW, userID);
                break;
            case R.id.user_follower:
                //关注我的用户
                UserMemberListActivity.launchUserFollowActivity(this, UserMemberListActivity.TYPE_MEMBER_FOLLOW_YOU, userID);
                break;
            case R.id.follow_user_layout:
                //关注用户
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(this);
                } else {
                    followUser();
                }
                break;
            case R.id.view_user_album:
                //用户相册
                if (!TextUtils.isEmpty(userID)) {
                    UserAlbumPhotoPickerActivity.launchUserAlbumPhotoPickerActivity(this, userID);
                }
                break;
            case R.id.user_joined_group:
                //该用户关注的站
                if (!TextUtils.isEmpty(userID)) {
                    UserJoinedGroupActivity.launchUserJoinedGroupActivity(this, userID, user != null ? user.name : null);
                }
                break;
            case R.id.chat_with_someone:
                // Chat is not wired to anything; it only shows a toast saying the feature is
                // paused.
                ToastUtil.showMessage(this, "该功能暂时暂停服务");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With the "btm" flag, the app's default activity is opened before the normal back
        // handling runs.
        if (mIsBackToMain) {
            MONORouter.backToAppDefaultActivity(this);
        }
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    public void showAlertDialog() {
        // A null user is treated like an anonymous one, so the menu never offers follow without a
        // loaded user. The follow label reflects the current mIsFollowed each time the menu opens.
        final boolean anonymous = user == null || user.is_anonymous;
        String[] items;
        if (anonymous) {
            items = new String[]{"推荐给其他人", "举报", "取消"};
        } else {
            items = new String[]{mIsFollowed ? "取消关注" : "关注", "推荐给其他人", "举报", "取消"};
        }

        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setCancelable(true)
                .setItems(items, (dialog1, which) -> {
                    // For example, with an anonymous target, tapping index 0 ("推荐给其他人") becomes 1
                    // and shares, while index 2 ("取消") becomes 3 and dismisses. For other users,
                    // index 0 is follow or unfollow.
                    int snum = which;
                    // anonymous users have no follow item, so indexes shift by one
                    if (anonymous) {
                        snum += 1;
                    }

                    switch (snum) {
                        case 0:
                            if (appUserContext.isAnonymityUser()) {
                                LoginActivity.launchLoginActivity(UserLineActivity.this);
                            } else {
                                followUser();
                            }
                            break;
                        case 1:
                            shareToOthers();
                            break;
                        case 2:
                            reportUser();
                            break;
                        case 3:
                            dialog1.dismiss();
                            break;
                    }
                }).create();
        dialog.show();
        // The size is applied after show(), giving the dialog a fixed width of 280 dp converted to
        // pixels.
        dialog.getWindow().setLayout(ViewUtil.dpToPx(280), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds share text whose title includes the user's name unless the user is anonymous. The
     * link is formatted with userID and the image is the avatar URL, which may be empty. It does
     * nothing without both a user and an id.
     */
    private void shareToOthers() {
        if (user == null || TextUtils.isEmpty(userID)) return;

        CommonShareInfo info = new CommonShareInfo();
        if (user.is_anonymous) {
            info.title = "快来MONO和我一起关注TA";
        } else {
            info.title = user.name + "也在MONO，快来和我一起关注TA";
        }
        info.desc = "用有趣的方式看世界，每天都有不同的好玩话题。";
        info.link = String.format(Locale.CHINA, "http://app.example/user/%s/share/", userID);
        info.shareImage = user.avatar_url;
        ShareActivity.launchCommonShare(this, info);
    }

    /**
     * Reports the viewed user as a user-type object. A toast appears only when the response
     * reports success, and failures are only logged.
     */
    private void reportUser() {
        if (TextUtils.isEmpty(userID)) {
            return;
        }

        ReportAction action = new ReportAction(userID, User.OBJECT_TYPE_USER);
        ApiClient.init().report(action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        ToastUtil.showMessage(this, "举报成功");
                    }
                }, new ErrorHandlerProxy(throwable -> Log.e("user_line", "ReportUser: failure")));
    }

    /**
     * The endpoint depends on the current follow state, so the same call both follows and
     * unfollows. On success the flag flips and the layout is refreshed: it hides after a follow
     * and shows again after an unfollow. A response with r == 1 shows the follow-limit tip.
     */
    private void followUser() {
        if (TextUtils.isEmpty(userID)) return;

        FollowUserIds ids = new FollowUserIds();
        List<String> targets = new ArrayList<>();
        targets.add(userID);
        ids.target_ids = targets;

        String endPoint = mIsFollowed ? "people/unfollow/" : "people/follow/";
        ApiClient.init().followUser(endPoint, ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        mIsFollowed = !mIsFollowed;
                        initUserFollowView(user);
                    } else if (response.r == 1){
                        showTips("关注失败，关注数已达上限");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    Log.e("user_line", "followUser: failure");
                }));
    }

    /**
     * Pairs with the register call in onCreate, so events stop arriving once the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AppUserContext.UserEvent event) {
        if (event.getUser() != null) {
            if (!event.getUser().user_id.equals(userID)) {
                mFollowUserLayout.setVisibility(View.VISIBLE);
            } else {
                mFollowUserLayout.setVisibility(View.GONE);
            }
        } else {
            if (user != null) {
                mFollowUserText.setText(String.format("关注 %s", user.name));
            }
            mFollowUserLayout.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(MomentEvent event) {
        if (event != null && !TextUtils.isEmpty(event.moment_id)) {
            int type = event.type;
            switch (type) {
                case MomentEvent.DELETE_MOMENT:
                    mListAdapter.findAndRemoveMoment(event.moment_id);
                    break;
            }
        }
    }
}
