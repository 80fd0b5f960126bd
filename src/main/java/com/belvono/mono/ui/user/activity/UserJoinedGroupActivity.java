/*
 * Lists the groups a given user has joined, fetched by the user id in the launching intent, and
 * opens a group screen on tap. launchUserJoinedGroupActivity puts the id and the display name into
 * extras. onCreate binds views, starts the request, then sets the title and the adapter. While the
 * request runs, a loading view covers mRootView, and it is removed on both success and failure.
 * Results arrive on the main thread in mUserJoinedGroupList, which the adapter and the click
 * handler share. onDestroy cancels a pending request.
 */
package com.belvono.mono.ui.user.activity;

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

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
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

public class UserJoinedGroupActivity extends BaseActivity
        implements RecyclerItemClickListener.OnItemClickListener{

    /**
     * These are the intent extra keys written by the launcher and read back in
     * fetchUserJoinedGroup and initView.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";

    private List<Group> mUserJoinedGroupList = new ArrayList<>();
    private RecyclerView.Adapter mJoinedGroupAdapter;
    private Subscription mJoinedGroupSubscription;

    FrameLayout mRootView;
    TextView mJoinedGroupTitle;
    RecyclerView mJoinedGroupRecyclerView;

    /**
     * userName only affects the title. A null or empty userId makes the screen skip the request
     * and stay empty.
     */
    public static void launchUserJoinedGroupActivity(Activity activity, String userId, String userName){
        Intent intent = new Intent(activity, UserJoinedGroupActivity.class);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(USER_NAME, userName);
        activity.startActivity(intent);
        pushInActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);

        ButterKnife.bind(this);

        fetchUserJoinedGroup();
        initView();
    }

    private void fetchUserJoinedGroup(){
        String userId = getIntent().getStringExtra(USER_ID);
        // Without an id, no request is made and no loading view appears, so
        // mJoinedGroupSubscription stays null.
        if (!TextUtils.isEmpty(userId)){
            // mRootView is already bound at this point because ButterKnife.bind ran earlier in
            // onCreate.
            ViewUtil.showMONOLoadingView(this, mRootView, getResources().getColor(R.color.loading_color_gray));
            // Success and error both stop the loading view first. The error path does nothing
            // else, so the list is left unchanged.
            mJoinedGroupSubscription = ApiClient.init().myGroups(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(userGroups -> {
                                ViewUtil.stopMONOLoadingView(mRootView);
                                onReceiveJoinedGroupResponse(userGroups);
                            },
                            new ErrorHandlerProxy(throwable -> {
                                ViewUtil.stopMONOLoadingView(mRootView);
                            }));
        }
    }

    private void onReceiveJoinedGroupResponse(UserGroups userGroups){
        if (userGroups != null) {
            List<Group> groups = userGroups.group_list;
            // A null or empty group_list keeps the previous rows instead of clearing them.
            if (groups != null && groups.size() > 0) {
                mUserJoinedGroupList.clear();
                mUserJoinedGroupList.addAll(groups);

                mJoinedGroupAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(){
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        String userName = getIntent().getStringExtra(USER_NAME);
        // With no name, the fixed first-person title is used. Otherwise the name fills the %s, so
        // a name of "Ann" becomes "Ann" followed by the same suffix.
        if (TextUtils.isEmpty(userName)){
            mJoinedGroupTitle.setText("我关注的站");
        }else {
            mJoinedGroupTitle.setText(String.format("%s关注的站", userName));
        }

        mJoinedGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are inflated with a null parent, so the item root's XML layout params are not
        // applied.
        mJoinedGroupAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = View.inflate(parent.getContext(), R.layout.view_item_hot_group, null);
                // The holder receives the parent's context along with the inflated row.
                return new HotAndNewGroupViewHolder(parent.getContext(), view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                HotAndNewGroupViewHolder hotAndNewGroupViewHolder = (HotAndNewGroupViewHolder)holder;
                hotAndNewGroupViewHolder.bindData(mUserJoinedGroupList.get(position));
            }

            @Override
            public int getItemCount() {
                return mUserJoinedGroupList.size();
            }
        };

        mJoinedGroupRecyclerView.setAdapter(mJoinedGroupAdapter);
        mJoinedGroupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    @Override
    protected void onDestroy() {
        if (mJoinedGroupSubscription != null) {
            mJoinedGroupSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void onBackClick(View view){
        finish();
        popOutActivity(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores taps until groups have loaded. position indexes the same list the adapter
        // displays.
        if (mUserJoinedGroupList != null && mUserJoinedGroupList.size() > 0){

            // Passes the row's Group to MONORouter along with the literal "other" as the third
            // argument.
            MONORouter.startGroupActivity(this, mUserJoinedGroupList.get(position), "other");
        }
    }
}
