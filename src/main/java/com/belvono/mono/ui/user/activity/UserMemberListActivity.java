/*
 * Shows a paged, pull-to-refresh list of users: the followers or followings of a user, or the
 * members of a group or campaign. onCreate reads the intent extras to settle a user id and a mode
 * value, turns them into a relative request path, and then starts fetchMemberList. Pages are
 * chained through the server's 'start' cursor kept in mStart; the endless scroll listener asks for
 * later pages and pull-to-refresh reloads from the first. mFollowList is the one list shared by
 * the adapter, row clicks and the admin actions. When a Group was passed, a long press by a group
 * master opens an admin menu whose callbacks confirm in a dialog and then promote, demote or expel
 * the pressed member.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserMemberResponse;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.group.fragment.GroupAdminMenuFragment;
import com.belvono.mono.ui.group.fragment.GroupAdminMenuItemClickListener;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserMemberListActivity extends BaseActivity implements
        PullToRefreshView.OnRefreshListener,
        AdapterView.OnItemClickListener,
        GroupAdminMenuItemClickListener{

    /**
     * Both follow modes are negative, so they stay apart from group or campaign ids, which the
     * code only takes as ids when they are greater than zero.
     */
    public static final int TYPE_MEMBER_FOLLOW_YOU = -99;
    public static final int TYPE_MEMBER_YOU_FOLLOW = -98;
    /**
     * Intent extra key for the mode value; it is also used as the key for a group or campaign id.
     */
    public static final String TYPE_MEMBER = "type_member";

    @BindView(R.id.root_view)
    FrameLayout mRootView;
    @BindView(R.id.user_feed)
    ListView mUserFollowedListView;
    @BindView(R.id.pull_to_refresh)
    PullToRefreshView mPullToRefreshView;
    @BindView(R.id.feed_list_title)
    TextView mFollowedTitle;

    /**
     * True only when no user_id extra was given and the logged-in user was found; it only changes
     * the title wording.
     */
    public boolean mIsSelf;
    private List<User> mFollowList = new ArrayList<>();
    private FollowAdapter mListAdapter;
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * Relative path set by initRequestUrlWithType; it stays null when the mode matches none of its
     * branches.
     */
    private String mRequestUrl;
    /**
     * Holds TYPE_MEMBER_FOLLOW_YOU, TYPE_MEMBER_YOU_FOLLOW, a positive group or campaign id, or -1
     * when the extra is absent.
     */
    private int mMemberTypeOrGroupId;
    /**
     * Cursor from the last response; it is sent back only on load-more requests.
     */
    private String mStart;
    /**
     * Set while a request is in flight so the scroll listener does not start a second page load on
     * top of it.
     */
    private boolean isLoading;
    private String mUserId;

    private Group mGroup;
    private String mType;
    /**
     * Member from the last long press; the admin dialogs and requests all act on this field, so it
     * must be set before any menu callback runs.
     */
    private User mClickedUser;

    private AppUserContext appUserContext;

    /**
     * Follow list for the logged-in user, because no user_id extra is set and onCreate then falls
     * back to the current user.
     */
    public static void launchUserFollowActivity(Activity context,String type,int memberType){
        Intent intent=new Intent(context, UserMemberListActivity.class);
        intent.putExtra("type",type);
        intent.putExtra(TYPE_MEMBER, memberType);
        context.startActivity(intent);
        BaseActivity.pushInActivity(context);
    }

    /**
     * Follow list for another user; a non-empty userId makes mIsSelf false.
     */
    public static void launchUserFollowActivity(Activity context, int memberType, String userId) {
        Intent intent=new Intent(context, UserMemberListActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra(TYPE_MEMBER, memberType);
        context.startActivity(intent);
        BaseActivity.pushInActivity(context);
    }

    /**
     * Member list of a group or campaign. activityName must be "group" or "campaign" to select a
     * path. The mode extra is left out, so it reads as -1 and is then replaced by group.id. The
     * cast requires context to be an Activity.
     */
    public static void launchUserFollowActivity(Context context, String activityName, Group group) {
        Intent intent = new Intent(context, UserMemberListActivity.class);
        intent.putExtra("type", activityName);
        intent.putExtra("group", group);
        context.startActivity(intent);
        BaseActivity.pushInActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_entity_list);
        ButterKnife.bind(this);

        // An empty or missing user_id means the logged-in user; if nobody is logged in, mUserId
        // stays null.
        String userMemberId = getIntent().getStringExtra("user_id");
        appUserContext = AppUserContext.sharedContext();
        if(TextUtils.isEmpty(userMemberId)) {
            if (appUserContext != null && appUserContext.user() != null) {
                mUserId = appUserContext.user().user_id;
                mIsSelf = true;
            }
        }else{
            mIsSelf=false;
            mUserId=userMemberId;
        }

        mMemberTypeOrGroupId = getIntent().getIntExtra(TYPE_MEMBER, -1);
        mGroup = (Group) getIntent().getSerializableExtra("group");
        // A passed Group replaces the mode with its id, so a group list takes the positive-id
        // branch everywhere.
        if (mGroup != null) {
            mMemberTypeOrGroupId = mGroup.id;
        }
        mType = getIntent().getStringExtra("type");

        // The path has to exist before the first fetch, since fetchMemberList hands mRequestUrl to
        // the API as it is.
        initRequestUrlWithType();
        ViewUtil.showMONOLoadingView(this,mRootView,getResources().getColor(R.color.loading_color_gray));
        // The result comes back through the main-thread scheduler, so it runs only after onCreate
        // returns and initView has created the adapter and scroll listener that the callback uses.
        fetchMemberList(false);

        initView();
    }

    private void fetchMemberList(final boolean loadMore) {
        // Skips the request when there is neither a user id nor a positive group id, for example a
        // follow list opened with nobody logged in.
        if (TextUtils.isEmpty(mUserId) && !(mMemberTypeOrGroupId > 0)) {
            return;
        }

        isLoading = true;
        // A refresh, or a load-more that has no cursor yet, sends null and so asks for the first
        // page.
        String start = (loadMore && !TextUtils.isEmpty(mStart)) ? mStart : null;
        ApiClient.init().userMember(mRequestUrl, start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (UserMemberResponse userMember) -> {
                            isLoading = false;
                            ViewUtil.stopMONOLoadingView(mRootView);
                            mPullToRefreshView.setRefreshing(false);
                            // The cursor is stored even when the page turns out to be empty.
                            mStart = userMember.start;

                            // Group and campaign responses carry their entries in members, and
                            // follow responses carry them in users.
                            List<User> entityData;
                            if(mMemberTypeOrGroupId>0) {
                                entityData=userMember.members;
                            }else{
                                entityData=userMember.users;
                            }
                            // An empty or null page leaves the shown list as it is and turns
                            // paging off through canLoadMore.
                            if (entityData != null && entityData.size() > 0) {
                                // A first-page result replaces the list and resets the listener's
                                // paging state; a load-more result is appended.
                                if (!loadMore) {
                                    mFollowList.clear();
                                    mEndlessScrollListener.resetOnRefresh();
                                }
                                mFollowList.addAll(entityData);
                                mListAdapter.notifyDataSetChanged();
                            }else{
                                mEndlessScrollListener.canLoadMore=false;
                            }
                        },
                        throwable -> {
                            // On failure only the loading indicators and the flag are cleared; the
                            // list, cursor and canLoadMore keep their values, so a later scroll or
                            // pull can try again.
                            ViewUtil.stopMONOLoadingView(mRootView);
                            isLoading = false;
                            mPullToRefreshView.setRefreshing(false);
                        }
                );
    }

    /**
     * Maps the mode to a path. For example, mode -99 with user "7" gives "people/7/followers/",
     * and group id 42 with type "group" gives "group/42/members/".
     */
    private void initRequestUrlWithType() {
        if(mMemberTypeOrGroupId==TYPE_MEMBER_FOLLOW_YOU){
            mRequestUrl=String.format("people/%s/followers/",mUserId);
        }else if(mMemberTypeOrGroupId==TYPE_MEMBER_YOU_FOLLOW){
            mRequestUrl=String.format("people/%s/followings/",mUserId);
        }else if(mMemberTypeOrGroupId > 0){
            // For a positive id, mType has to be non-null because equals is called on it.
            if(mType.equals("group")){
                mRequestUrl=String.format("group/%s/members/",mMemberTypeOrGroupId);
            }else if(mType.equals("campaign")){
                mRequestUrl=String.format("campaign/%s/members/",mMemberTypeOrGroupId);
            }
        }
    }

    private void initView(){
        mUserFollowedListView.setDividerHeight(1);
        mUserFollowedListView.setClipToPadding(true);
        mUserFollowedListView.setPadding(0, 0, 0, 0);
        mPullToRefreshView.setOnRefreshListener(this);

        String title;
        // For the two follow modes, mIsSelf picks between the wording for the viewer's own lists
        // and the wording for another user's; every other mode gets the member-list title.
        if(mMemberTypeOrGroupId==TYPE_MEMBER_FOLLOW_YOU){
            if (mIsSelf) {
                title = "关注你的人";
            } else {
                title = "关注TA的人";
            }
        }else if(mMemberTypeOrGroupId==TYPE_MEMBER_YOU_FOLLOW){
            if (mIsSelf) {
                title = "你关注的人";
            } else {
                title = "TA关注的人";
            }
        }else{
            title = "成员列表";
        }
        mFollowedTitle.setText(title);

        mListAdapter=new FollowAdapter();
        mUserFollowedListView.setAdapter(mListAdapter);
        // The page and count arguments are ignored; paging goes only by the mStart cursor, and
        // isLoading keeps requests from overlapping.
        mEndlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!isLoading ){
                    fetchMemberList(true);
                }
            }
        };
        mUserFollowedListView.setOnScrollListener(mEndlessScrollListener);
        mUserFollowedListView.setOnItemClickListener(this);
        // The admin long press exists only for group or campaign lists opened with a Group.
        if (mGroup != null) {
            mUserFollowedListView.setOnItemLongClickListener((parent, view, position, id) -> {
                // Anonymous users are sent to log in instead of getting the menu.
                if (appUserContext.isAnonymityUser()) {
                    LoginActivity.launchLoginActivity(UserMemberListActivity.this);
                } else {
                    mClickedUser = mFollowList.get(position);
                    // Only a master of the group gets the menu, and never for another master;
                    // whether the pressed member is already an admin is looked up by user_id and
                    // passed along.
                    if (mGroup.isMaster(appUserContext.user()) &&
                            !mGroup.isMaster(mClickedUser)) {
                        GroupAdminMenuFragment.show(getSupportFragmentManager(),
                                UserMemberListActivity.this, mGroup.isAdmin(mClickedUser.user_id));
                    }
                }

                // Returning true consumes the long press, so the normal row click does not also
                // open the timeline.
                return true;
            });
        }
    }

    /**
     * Reads straight from mFollowList; any change to that list needs notifyDataSetChanged before
     * the ListView sees it.
     */
    class FollowAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mFollowList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFollowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * List.remove(Object) matches by equals, so the removal depends on how User defines
         * equality; a null user is ignored.
         */
        public void removeUser(User user) {
            if (user != null) {
                mFollowList.remove(user);

                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final User User = mFollowList.get(position);
            ViewHolder holder;
            // Rows are recycled; a holder is created only for a new view and reused through its
            // tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_meow_info_bar_author, null);
                // Adds 10dp above and below each row.
                convertView.setPadding(0, ViewUtil.dpToPx(10), 0, ViewUtil.dpToPx(10));

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (User != null) {
                ImageLoaderHelper.loadAvatarImage(User.avatar_url, holder.mUserAvatar);
                holder.mUserName.setText(User.name);
                holder.mUserInfo.setText(User.getUserInfo());
            }
            // The layout has a time view, and this list hides it on every bind.
            holder.mTimeLayout.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Caches the row's child views, bound by ButterKnife once per inflated row.
     */
    static class ViewHolder {
        @BindView(R.id.user_avatar)
        ImageView mUserAvatar;
        @BindView(R.id.user_name)
        TextView mUserName;
        @BindView(R.id.user_info)
        TextView mUserInfo;
        @BindView(R.id.time)
        TextView mTimeLayout;

        public ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View view){
        // Ends the screen and then runs the BaseActivity exit transition.
        finish();
        popOutActivity(UserMemberListActivity.this);
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and reloads from the first page, which replaces the list if the page
        // is not empty.
        mPullToRefreshView.setRefreshing(true);
        fetchMemberList(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the timeline of the tapped user; position indexes mFollowList directly.
        UserLineActivity.launchUserLine(UserMemberListActivity.this, mFollowList.get(position));
    }

    //GroupAdminMenuItemClickListener
    @Override
    public void onPromoteUser() {
        // Runs from the admin menu; the request starts only after the user confirms, and
        // cancelling does nothing.
        new AlertDialog.Builder(UserMemberListActivity.this)
                .setMessage("确定要将" + mClickedUser.name + "设为管理员吗？")
                .setPositiveButton("确定", (DialogInterface dialog, int which) -> promoteUser())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * On success the user id is added to the local Group's admin_list, so the next long press sees
     * the new role without a reload. A failure code and a network error show the same failure tip.
     */
    private void promoteUser() {
        ApiClient.init().promoteUser(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if (resultCode.isSuccess()) {
                                showTips("添加管理员成功");
                                mGroup.admin_list.add(mClickedUser.user_id);
                            } else {
                                showTips("添加管理员失败");
                            }
                        },
                        throwable -> showTips("添加管理员失败")
                );
    }

    @Override
    public void onDemoteUser() {
        // Same confirm-then-request flow as promotion, for removing admin rights.
        new AlertDialog.Builder(UserMemberListActivity.this)
                .setMessage("确定要将" + mClickedUser.name + "撤销管理员吗？")
                .setPositiveButton("确定", (DialogInterface dialog, int which) -> demoteUser())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * On success the id is removed from the local admin_list; remove(Object) takes out one
     * matching entry, if there is one.
     */
    private void demoteUser() {
        ApiClient.init().demoteUserManager(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if (resultCode.isSuccess()) {
                                showTips("撤销管理员成功");
                                mGroup.admin_list.remove(mClickedUser.user_id);
                            } else {
                                showTips("撤销管理员失败");
                            }
                        },
                        throwable -> showTips("撤销管理员失败")
                );
    }

    @Override
    public void onExpelUser() {
        // Confirms before removing the member from the group.
        new AlertDialog.Builder(UserMemberListActivity.this)
                .setMessage("确定要将" + mClickedUser.name + "踢出站吗？")
                .setPositiveButton("确定", (DialogInterface dialog, int which) -> expelUser())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Expelling changes only the shown list; the member list is not fetched again.
     */
    private void expelUser() {
        ApiClient.init().expelUser(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResultCode resultCode) -> {
                            if (resultCode.isSuccess()) {
                                showTips("踢出成功");
                                // Removes the member from mFollowList through the adapter, which
                                // also redraws the rows.
                                mListAdapter.removeUser(mClickedUser);
                            } else {
                                showTips("踢出失败");
                            }
                        },
                        throwable -> showTips("踢出失败")
                );
    }

}
