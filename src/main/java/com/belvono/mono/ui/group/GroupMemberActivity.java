/*
 * Shows a group's admins and members in a pinned-header expandable list, loading more members as
 * the user scrolls, and lets the group master promote, demote or expel a long-pressed user after a
 * confirmation dialog. The group arrives as the "group" intent extra set by
 * launchGroupMemberActivity, and its id keys every API call. fetchGroupMemberData loads the first
 * page with a null cursor and loadMore passes mStart, the cursor from the last response; both feed
 * onReceiveGroupMemberResponse, with isLoading keeping scroll-triggered loads from overlapping.
 * Each click callback stores mClickedUser, which the later menu and dialog actions read, so they
 * act on the most recently clicked user.
 */
package com.belvono.mono.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.GroupMember;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.group.adapter.GroupMemberAdapter;
import com.belvono.mono.ui.group.fragment.GroupAdminMenuFragment;
import com.belvono.mono.ui.group.fragment.GroupAdminMenuItemClickListener;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupMemberActivity extends BaseActivity implements GroupAdminMenuItemClickListener, GroupMemberClickListener, View.OnClickListener {
    private Group mGroup;
    /**
     * Set true before each member request and cleared on both success and error, so onLoadMore
     * stays idle while a request is in flight.
     */
    private boolean isLoading;
    /**
     * Paging cursor taken from the latest response; it is null until the first response arrives.
     */
    private String mStart;

    @BindView(R.id.btn_back)
    ImageView btnBack;

    @BindView(R.id.group_member_list)
    PinnedHeaderExpandableListView mGroupMemberList;

    private GroupMemberAdapter mMemberAdapter;
    private EndlessScrollListener mScrollListener;
    private AppUserContext appUserContext;

    /**
     * Last user tapped or long-pressed; promote, demote and expel all read it when their dialog is
     * confirmed.
     */
    private User mClickedUser;

    /**
     * The group travels as a Serializable extra and is read back with getSerializableExtra in
     * initView.
     */
    public static void launchGroupMemberActivity(Context context, Group group) {
        Intent i = new Intent(context, GroupMemberActivity.class);
        i.putExtra("group", group);
        context.startActivity(i);

        // pushInActivity runs only for an Activity context; any other context just starts the
        // activity.
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    private void initView() {
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        // Read before the first fetch because fetchGroupMemberData dereferences mGroup.id
        // immediately.
        mGroup = (Group) getIntent().getSerializableExtra("group");

        appUserContext = AppUserContext.sharedContext();

        mMemberAdapter = new GroupMemberAdapter(GroupMemberActivity.this);
        mMemberAdapter.setGroupMemberClickListener(this);

        mScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // canLoadMore is turned off by onReceiveGroupMemberResponse once a page comes back
                // with no members, ending further paging.
                if (isLoading || canLoadMore == false) {
                    return;
                }
                loadMore();
            }
        };

        mGroupMemberList.setOnScrollListener(mScrollListener);
        mGroupMemberList.setAdapter(mMemberAdapter);

        // Consume group clicks so the sections cannot be collapsed
        mGroupMemberList.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Runs after the adapter and scroll listener exist, because the response handler updates
        // both.
        fetchGroupMemberData();

        btnBack.setOnClickListener(this);
    }

    private void fetchGroupMemberData() {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);

        // A null cursor asks for the first page; loadMore passes mStart instead.
        ApiClient.init().groupMember(mGroup.id, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupMember -> {
                    // Both outcomes stop the loading view and clear isLoading, so a failed first
                    // load still leaves scrolling able to trigger loadMore.
                    onReceiveGroupMemberResponse(groupMember, false);
                    ViewUtil.stopMONOLoadingView(GroupMemberActivity.this);
                    isLoading = false;
                }, new ErrorHandlerProxy(throwable -> {
                    isLoading = false;
                    ViewUtil.stopMONOLoadingView(GroupMemberActivity.this);
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    private void loadMore() {
        isLoading = true;
        // Continues from the cursor stored by the previous response.
        ApiClient.init().groupMember(mGroup.id, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupMember -> {
                    onReceiveGroupMemberResponse(groupMember, true);
                    isLoading = false;
                }, new ErrorHandlerProxy(throwable -> {
                    // Errors only reset isLoading and canLoadMore is left unchanged, so a later
                    // scroll can try the same page again.
                    isLoading = false;
                }));
    }

    private void onReceiveGroupMemberResponse(GroupMember groupMember, boolean isLoadMore) {
        // A null response changes nothing here; the caller still clears isLoading.
        if (groupMember == null) {
            return;
        }

        if (!isLoadMore) {
            // When the first page has no admins, the group master alone is shown as the admin
            // section.
            if (groupMember.admins == null || groupMember.admins.isEmpty()) {
                groupMember.admins = new ArrayList<>();
                groupMember.admins.add(0, mGroup.master_info);
            }

            // The first page replaces all adapter data, while later pages only append members.
            mMemberAdapter.setData(groupMember.admins, groupMember.members);
            mMemberAdapter.notifyDataSetChanged();
        } else {
            mMemberAdapter.addMemberData(groupMember.members);
            mMemberAdapter.notifyDataSetChanged();
        }

        mStart = groupMember.start;

        if (mGroupMemberList != null) {
            // Every section is expanded again after each update; combined with the consumed group
            // clicks, the list always stays fully expanded.
            for (int i = 0, count = mMemberAdapter.getGroupCount(); i < count; i++) {
                mGroupMemberList.expandGroup(i);
            }
        }

        // A page with no members ends paging, including a first page with no members; any page
        // with members leaves paging enabled.
        if (groupMember.members == null || groupMember.members.isEmpty()) {
            mScrollListener.canLoadMore = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        ButterKnife.bind(this);

        initView();
    }

    @Override
    public void onPromoteUser() {
        // Only the positive button calls promoteUser; the negative button just dismisses the
        // dialog.
        new AlertDialog.Builder(GroupMemberActivity.this).setMessage("确定要将" + mClickedUser.name + "设为管理员吗？").setPositiveButton("确定", (dialog, which) -> {
            promoteUser();
        }).setNegativeButton("取消", null).show();
    }

    private void promoteUser() {
        ApiClient.init().promoteUser(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        showTips("添加管理员成功");
                        // The adapter is updated locally on success without reloading the list,
                        // and on failure it is left untouched.
                        mMemberAdapter.addAdmin(mClickedUser);
                    } else {
                        showTips("添加管理员失败");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("添加管理员失败");
                }));
    }

    @Override
    public void onDemoteUser() {
        new AlertDialog.Builder(GroupMemberActivity.this).setMessage("确定要将" + mClickedUser.name + "撤销管理员吗？").setPositiveButton("确定", (dialog, which) -> {
            demoteUser();
        }).setNegativeButton("取消", null).show();
    }

    private void demoteUser() {
        ApiClient.init().demoteUserManager(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        showTips("撤销管理员成功");
                        // Mirrors promoteUser: the user is removed from the admin section only
                        // when the server reports success.
                        mMemberAdapter.removeAdmin(mClickedUser);
                    } else {
                        showTips("撤销管理员失败");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("撤销管理员失败");
                }));
    }

    @Override
    public void onExpelUser() {
        new AlertDialog.Builder(GroupMemberActivity.this).setMessage("确定要将" + mClickedUser.name + "踢出站吗？").setPositiveButton("确定", (dialog, which) -> {
            expelUser();
        }).setNegativeButton("取消", null).show();
    }

    private void expelUser() {
        ApiClient.init().expelUser(mGroup.id, mClickedUser.user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    if (resultCode.isSuccess()) {
                        showTips("踢出成功");
                        // The expelled user is removed from the adapter only on a successful
                        // result.
                        mMemberAdapter.removeMember(mClickedUser);
                    } else {
                        showTips("踢出失败");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("踢出失败");
                }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
            // After finish, popOutActivity is called, paired with the pushInActivity call made at
            // launch.
            popOutActivity(this);
        }
    }

    @Override
    public void onMemberClick(User user) {
        // A short tap also records the user, so mClickedUser always reflects the latest
        // interaction.
        mClickedUser = user;
        UserLineActivity.launchUserLine(GroupMemberActivity.this, user);
    }

    @Override
    public void onMemberLongClick(User user) {
        mClickedUser = user;
        // Anonymous viewers are sent to login; a viewer who is not the group master, or a long
        // press on the master, leads to no action; only in the remaining case does the menu open.
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(GroupMemberActivity.this);
        } else if (!mGroup.isMaster(appUserContext.user())) {

        } else if (mGroup.isMaster(user)) {

        } else {
            // The false flag opens the admin menu for a regular member.
            GroupAdminMenuFragment.show(getSupportFragmentManager(), GroupMemberActivity.this, false);
        }
    }

    @Override
    public void onAdminLongClick(User user) {
        mClickedUser = user;
        if (appUserContext.isAnonymityUser()) {
            LoginActivity.launchLoginActivity(GroupMemberActivity.this);
        } else if (!mGroup.isMaster(appUserContext.user())) {

        } else if (mGroup.isMaster(user)) {

        } else {
            // The true flag opens the admin menu for an existing admin.
            GroupAdminMenuFragment.show(getSupportFragmentManager(), GroupMemberActivity.this, true);
        }
    }
}
