/*
 * Lists the campaigns the user has joined. onCreate binds the views, starts an asynchronous
 * myCampaigns request, and sets up a recycler view whose inline adapter reads the shared
 * mUserJoinedCampaignList. When the response arrives, the list is replaced and the adapter is
 * notified. Tapping a row opens that campaign's content screen, and the pending request is
 * cancelled in onDestroy.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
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

public class UserJoinedCampaignActivity extends BaseActivity implements RecyclerItemClickListener.OnItemClickListener {
    @Bind(R.id.feed_list_title)
    TextView mJoinedGroupTitle;
    @Bind(R.id.root_view)
    FrameLayout mRootView;
    @Bind(R.id.more_detail_recyclerview)
    RecyclerView mJoinedGroupRecyclerView;
    private RecyclerView.Adapter mJoinedCampaignAdapter;

    /**
     * Shared by the adapter, the response handler and the click handler. It starts empty, so
     * getItemCount returns 0 until a response arrives.
     */
    private List<Campaign> mUserJoinedCampaignList = new ArrayList<>();

    private Subscription mJoinedCampaignSubscription;

    public static void launchUserJoinedCampaignActivity(Activity context) {
        Intent intent = new Intent(context, UserJoinedCampaignActivity.class);
        context.startActivity(intent);
        pushInActivity(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_more_detail);
        ButterKnife.bind(this);

        // The request can start before initView because results are posted to the main thread.
        // They cannot be handled until onCreate returns, and by then the adapter exists.
        fetchUserJoinedGroup();
        initView();
    }

    private void fetchUserJoinedGroup() {
        // The call runs on the IO scheduler and its result is observed on the main thread, so the
        // handler can touch views. Errors go to an empty handler, and the list stays as it was.
        mJoinedCampaignSubscription = ApiClient.init().myCampaigns()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userCampaigns -> this.onReceiveJoinedCampaignResponse(userCampaigns), throwable -> {
                });

    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from reaching the handler after the activity is
        // destroyed.
        if (mJoinedCampaignSubscription != null) {
            mJoinedCampaignSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    final void onReceiveJoinedCampaignResponse(UserCampaigns userCampaigns) {
        if (userCampaigns != null) {
            List<Campaign> campaignList = userCampaigns.campaign_list;
            // A null response, a null list or an empty list keeps the current items. Otherwise the
            // old items are cleared and replaced in the response's order, and then the whole
            // adapter is refreshed.
            if (campaignList != null && campaignList.size() > 0) {
                mUserJoinedCampaignList.clear();
                mUserJoinedCampaignList.addAll(campaignList);
                mJoinedCampaignAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        ViewUtil.showStatusBarTint(this);

        mJoinedGroupTitle.setText("我加入的活动");

        mJoinedGroupRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mJoinedCampaignAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Rows inflate view_item_hot_campaign and bind through HotCampaignViewHolder, so
                // they use the hot campaign row layout.
                View view = View.inflate(parent.getContext(), R.layout.view_item_hot_campaign, null);
                return new HotCampaignViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((HotCampaignViewHolder) holder).bindCampaignData(mUserJoinedCampaignList.get(position));
            }

            @Override
            public int getItemCount() {
                return mUserJoinedCampaignList.size();
            }
        };

        mJoinedGroupRecyclerView.setAdapter(mJoinedCampaignAdapter);
        // Row taps are detected by a touch listener on the recycler view, not by click listeners
        // on each row. They come back through onItemClick with the tapped position.
        mJoinedGroupRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
    }

    @OnClick(R.id.btn_back)
    public void onBackClick(View view) {
        // Finishes, then calls popOutActivity with this activity, pairing with the pushInActivity
        // call made at launch.
        finish();
        BaseActivity.popOutActivity(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The size check skips taps while the list is empty; a non-empty list is indexed by the
        // tapped position.
        if (mUserJoinedCampaignList != null && mUserJoinedCampaignList.size() > 0) {
            Campaign campaign = mUserJoinedCampaignList.get(position);
            CampaignContentActivity.launchCampaignContentActivity(this, campaign.id);
        }
    }
}
