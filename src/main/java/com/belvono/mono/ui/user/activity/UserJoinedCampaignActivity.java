/*
 * Shows the campaigns returned by myCampaigns in a vertical list and opens a campaign's detail
 * screen on tap. onCreate binds views, starts the request and then builds the adapter. The request
 * runs on an IO thread and delivers its result on the main thread. That result replaces the
 * contents of mUserJoinedCampaignList, the list the adapter reads. The subscription is kept so
 * that onDestroy can cancel a request still in flight.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Campaign;
import com.belvono.mono.model.UserCampaigns;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.campaign.CampaignContentActivity;
import com.belvono.mono.ui.tabMono.holder.HotCampaignViewHolder;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserJoinedCampaignActivity extends BaseActivity
        implements RecyclerItemClickListener.OnItemClickListener{

    /**
     * This list backs both the adapter and onItemClick. Its contents are replaced in place and the
     * field is never reassigned, so the adapter always reads the same instance.
     */
    private List<Campaign> mUserJoinedCampaignList = new ArrayList<>();
    private RecyclerView.Adapter mJoinedCampaignAdapter;
    private Subscription mJoinedCampaignSubscription;

    FrameLayout mRootView;
    TextView mJoinedGroupTitle;
    RecyclerView mJoinedGroupRecyclerView;

    /**
     * Starts this screen from the caller and then runs pushInActivity on the caller, after
     * startActivity.
     */
    public static void launchUserJoinedCampaignActivity(Activity activity){
        Intent intent = new Intent(activity, UserJoinedCampaignActivity.class);
        activity.startActivity(intent);
        pushInActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_more_detail);

        ButterKnife.bind(this);

        // The fetch starts before initView creates the adapter. This works because
        // observeOn(mainThread) posts the result to the main looper, so it arrives only after
        // onCreate has returned and mJoinedCampaignAdapter exists.
        fetchUserJoinedGroup();
        initView();
    }

    private void fetchUserJoinedGroup(){
        // The error handler wrapped in ErrorHandlerProxy has an empty body, so a failed request
        // leaves the list as it was.
        mJoinedCampaignSubscription = ApiClient.init().myCampaigns()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userCampaigns -> onReceiveJoinedCampaignResponse(userCampaigns),
                        new ErrorHandlerProxy(throwable -> {
                        }));
    }

    private void onReceiveJoinedCampaignResponse(UserCampaigns userCampaigns){
        if (userCampaigns != null) {
            List<Campaign> campaigns = userCampaigns.campaign_list;
            // A null or empty campaign_list keeps whatever is already shown rather than clearing
            // it.
            if (campaigns != null && campaigns.size() > 0) {
                mUserJoinedCampaignList.clear();
                mUserJoinedCampaignList.addAll(campaigns);

                mJoinedCampaignAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(){
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        mJoinedGroupTitle.setText("我加入的活动");

        mJoinedGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mJoinedCampaignAdapter = new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating with a null parent means the layout params of the item's root view in
                // the XML are not applied.
                View view = View.inflate(parent.getContext(), R.layout.view_item_hot_campaign, null);
                return new HotCampaignViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                HotCampaignViewHolder hotCampaignViewHolder = (HotCampaignViewHolder)holder;
                hotCampaignViewHolder.bindCampaignData(mUserJoinedCampaignList.get(position));
            }

            @Override
            public int getItemCount() {
                return mUserJoinedCampaignList.size();
            }
        };

        mJoinedGroupRecyclerView.setAdapter(mJoinedCampaignAdapter);
        // RecyclerItemClickListener detects taps on rows and reports the touched position to this
        // activity's onItemClick.
        mJoinedGroupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    @Override
    protected void onDestroy() {
        // The subscription is null if the fetch never ran. Unsubscribing stops the result from
        // reaching the views of a destroyed activity.
        if (mJoinedCampaignSubscription != null) {
            mJoinedCampaignSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void onBackClick(View view){
        finish();
        popOutActivity(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores taps until data has arrived. position comes from the touch listener and indexes
        // the same list the adapter displays.
        if (mUserJoinedCampaignList != null && mUserJoinedCampaignList.size() > 0){
            Campaign campaign = mUserJoinedCampaignList.get(position);
            CampaignContentActivity.launchCampaignContentActivity(this, campaign);
        }
    }
}
