/*
 * Screen that lists a group's campaign applications and lets the user open the apply screen. The
 * Group arrives as a Serializable intent extra, and its id drives one request whose results fill a
 * RecyclerView through CampaignStatusAdapter. The list and the empty view are swapped by whether
 * any applications came back. The request's Subscription is kept so it can be cancelled when the
 * activity is destroyed.
 */
package com.belvono.mono.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.campaign.ApplyCampaignActivity;
import com.belvono.mono.ui.group.adapter.CampaignStatusAdapter;
import com.belvono.mono.util.ViewUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignStatusActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.back_button)
    ImageView          mBtnBack;

    @BindView(R.id.campaign_list)
    RecyclerView       mCampaignList;

    @BindView(R.id.apply_campaign)
    TextView           mBtnApply;

    @BindView(R.id.empty_view)
    LinearLayout       mEmptyView;

    private int mGroupId;
    private Group mGroup;

    private CampaignStatusAdapter mStatusAdapter;

    private Subscription mSubscription;

    /**
     * The group travels as a Serializable extra under the key "group"; pushInActivity runs only
     * when the caller is an Activity.
     */
    public static void launchCampaignStatusActivity(Context context, Group group) {
        Intent intent = new Intent(context, CampaignStatusActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_status);
        ButterKnife.bind(this);

        // If the extra is missing, mGroup stays null and mGroupId keeps its default of 0, which is
        // still sent to the server.
        mGroup = (Group) getIntent().getSerializableExtra("group");
        if(mGroup!=null){
            mGroupId = mGroup.id;
        }

        mBtnBack.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);

        mStatusAdapter = new CampaignStatusAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCampaignList.setLayoutManager(layoutManager);
        mCampaignList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 15 dp below every item, the last one included.
                outRect.bottom = ViewUtil.dpToPx(15);
            }
        });
        mCampaignList.setAdapter(mStatusAdapter);

        fetchCampaignData();
    }

    /**
     * Shows the loading view, then requests the status on the io scheduler and handles the reply
     * on the main thread; each outcome stops the loading view first.
     */
    private void fetchCampaignData() {
        ViewUtil.showMONOLoadingViewStyle2(this);

        mSubscription = ApiClient.init()
                .campaignApplicationStatus(mGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaignApplicationStatus -> {
                    ViewUtil.stopMONOLoadingView(this);
                    if(campaignApplicationStatus!=null){
                        // A null response and an empty or null list both show the empty view
                        // instead of the list.
                        if(campaignApplicationStatus.application_list!=null && campaignApplicationStatus.application_list.size()>0){
                            mStatusAdapter.setData(campaignApplicationStatus.application_list);
                            mCampaignList.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                        }else{
                            mCampaignList.setVisibility(View.GONE);
                            mEmptyView.setVisibility(View.VISIBLE);
                        }

                    }else{
                        mCampaignList.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(this);
                    // Network and other errors only show a tip and leave both views as they were.
                    showTips("加载失败，请检查网络是否正常");
                }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a late reply from touching views of a destroyed activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:{
                onBackPressed();
                break;
            }
            case R.id.apply_campaign:{
                // Without a group the apply button does nothing.
                if(mGroup!=null){
                    ApplyCampaignActivity.launchApplyCampaignActivity(this, mGroup);
                }
                break;
            }
        }
    }
}
