/*
 * Shows the user's closed or muted campaigns in a list. Launching starts the screen, and onCreate
 * sets the layout and binds views. initView then attaches an empty adapter and fetches the
 * campaigns once. The request runs on the IO scheduler and delivers its result on the main thread,
 * where a non-empty result becomes the adapter's data. The only click handler goes back.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.CampaignListAdapter;
import com.belvono.mono.util.ViewUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MuteCampaignActivity extends BaseActivity {

    public static void launchMuteCampaignActivity(Context context) {
        Intent intent = new Intent(context, MuteCampaignActivity.class);
        context.startActivity(intent);
        // The transition helper needs an Activity, so a plain Context such as an application
        // context starts the screen without it.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    private CampaignListAdapter mCampaignListAdapter;

    /**
     * Package-private so the binding class can assign it; it stays null until ButterKnife.bind
     * runs.
     */
    ListView muteCampaignList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_campaign);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        // Binding must come after setContentView and before initView, because initView uses
        // muteCampaignList immediately.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mCampaignListAdapter = new CampaignListAdapter();
        muteCampaignList.setAdapter(mCampaignListAdapter);
        fetchMutedCampaigns();
    }

    private void fetchMutedCampaigns() {
        ApiClient.init()
                .myClosedMutedCampaigns()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaigns -> {
            // A null or empty response leaves the adapter's current contents untouched instead of
            // clearing it.
            if (campaigns != null && campaigns.size() > 0) {
                mCampaignListAdapter.setData(campaigns);
            }
        }, new ErrorHandlerProxy(throwable -> Log.e("mute_campaign", "fetchMutedCampaigns: failure")));
    }

    public void onClick(View view) {
        onBackPressed();
    }
}
