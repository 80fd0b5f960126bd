/*
 * Shows the groups a given user has joined in a vertical list, with the user's name in the title.
 * The launcher passes the user id and name as intent extras. onCreate binds the views, starts a
 * background request on the io scheduler and builds the adapter. The response replaces the
 * contents of mUserJoinedGroupList, which the adapter and the item-click handler both read by
 * position. The request's Subscription is kept so that onDestroy can cancel it.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.UserGroups;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.holder.HotAndNewGroupViewHolder;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserJoinedGroupActivity extends BaseActivity implements RecyclerItemClickListener.OnItemClickListener {
    public static final String USER_NAME = "user_name";
    public static final String USER_ID = "user_id";

    public static void launchUserJoinedGroupActivity(Activity context, String userId, String userName) {
        Intent intent = new Intent(context, UserJoinedGroupActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(USER_NAME, userName);
        context.startActivity(intent);
        pushInActivity(context);
    }

    @Bind(R.id.root_view)
    FrameLayout mRootView;

    @Bind(R.id.feed_list_title)
    TextView mJoinedGroupTitle;

    @Bind(R.id.more_detail_recyclerview)
    RecyclerView mJoinedGroupRecyclerView;

    private RecyclerView.Adapter mJoinedGroupAdapter;

    /**
     * The list object is never replaced, only cleared and refilled, so the adapter's reads always
     * see the current contents.
     */
    private List<Group> mUserJoinedGroupList = new ArrayList<>();

    private Subscription mJoinedGroupSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);
        ButterKnife.bind(this);

        // The fetch starts before initView creates the adapter, but results are delivered on the
        // main thread and cannot run until onCreate returns, so mJoinedGroupAdapter is set by the
        // time the response handler uses it.
        fetchUserJoinedGroup();
        initView();
    }

    private void fetchUserJoinedGroup() {
        // With no user id, the method returns without a request or a loading view.
        String userId = getIntent().getStringExtra(USER_ID);
        if (TextUtils.isEmpty(userId))
            return;

        ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));
        // Both the success and error paths hide the loading view. An error is otherwise dropped,
        // so the list stays empty.
        mJoinedGroupSubscription = ApiClient.init().myGroups(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userGroups -> {
                    ViewUtil.stopMONOLoadingView(mRootView);
                    onReceiveJoinedGroupResponse(userGroups);
                }, throwable -> {
                    ViewUtil.stopMONOLoadingView(mRootView);
                });
    }

    private void onReceiveJoinedGroupResponse(UserGroups userGroups) {
        if (userGroups == null)
            return;

        List<Group> groupList = userGroups.group_list;
        // A null or empty group list returns before clear, so rows already shown stay in place.
        if (groupList == null || groupList.size() <= 0)
            return;

        mUserJoinedGroupList.clear();
        mUserJoinedGroupList.addAll(groupList);
        mJoinedGroupAdapter.notifyDataSetChanged();
    }

    private void initView() {
        ViewUtil.showStatusBarTint(this);

        String userName = getIntent().getStringExtra(USER_NAME);
        if (TextUtils.isEmpty(userName)) {
            mJoinedGroupTitle.setText("我关注的站");
        } else {
            // The user name fills the %s slot. For example, the name "Ann" becomes a title that
            // begins with "Ann".
            mJoinedGroupTitle.setText(String.format("%s关注的站", userName));
        }
        // A LinearLayoutManager with no other settings lays the rows out vertically.
        mJoinedGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mJoinedGroupAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = View.inflate(parent.getContext(), R.layout.view_item_hot_group, null);
                // Every holder is created as a HotAndNewGroupViewHolder, which makes the cast in
                // onBindViewHolder hold.
                return new HotAndNewGroupViewHolder(parent.getContext(), view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((HotAndNewGroupViewHolder)holder).bindData(mUserJoinedGroupList.get(position));
            }

            @Override
            public int getItemCount() {
                return mUserJoinedGroupList.size();
            }
        };
        mJoinedGroupRecyclerView.setAdapter(mJoinedGroupAdapter);
        // This activity is passed as the click callback, so taps on rows reach onItemClick.
        mJoinedGroupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    @Override
    protected void onDestroy() {
        // The subscription is null when the user id was empty, because the fetch returned before
        // subscribing.
        if (mJoinedGroupSubscription != null)
            mJoinedGroupSubscription.unsubscribe();
        super.onDestroy();
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View view) {
        finish();
        popOutActivity(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // This guard skips taps while the list is still empty. Otherwise the position indexes the
        // same list the adapter draws.
        if (mUserJoinedGroupList == null || mUserJoinedGroupList.size() <= 0)
            return;

        Group group = mUserJoinedGroupList.get(position);
        // The tapped Group is handed to the router together with the fixed label "other".
        MONORouter.startGroupActivity(this, group, "other");
    }
}
