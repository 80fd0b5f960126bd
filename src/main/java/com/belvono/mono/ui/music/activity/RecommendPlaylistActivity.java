/*
 * Shows a vertical list of recommended playlists fetched from the API. onCreate sets the layout
 * and binds the views, then initView attaches the adapter, shows a loading view and starts the
 * request. The response arrives on the main thread, where the loading view is stopped and any
 * non-empty result goes to the adapter. The subscription is kept so that onDestroy can cancel a
 * pending request.
 */
package com.belvono.mono.ui.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.music.adapter.RecommendPlaylistAdapter;
import com.belvono.mono.util.ViewUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecommendPlaylistActivity extends BaseActivity {

    RecyclerView mRecycler;
    private RecommendPlaylistAdapter mAdapter;
    private Subscription mSubscription;

    public static void launchRecommendPlaylist(Context context) {
        Intent intent = new Intent(context, RecommendPlaylistActivity.class);
        context.startActivity(intent);
        // pushInActivity takes an Activity, so it is skipped for other contexts such as an
        // application context.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_playlist);
        // This must come after setContentView, because binding looks up mRecycler and the back
        // button in the inflated layout.
        ButterKnife.bind(this);
        ViewUtil.showStatusBarColor(this, R.color.black);
        initView();
    }

    private void initView() {
        mAdapter = new RecommendPlaylistAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(manager);
        mRecycler.setAdapter(mAdapter);
        ViewUtil.showMONOLoadingViewStyle2(this);
        fetchRecommendListData();
    }

    private void fetchRecommendListData() {
        mSubscription = ApiClient.init().getRecommendPlaylist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    ViewUtil.stopMONOLoadingView(this);
                    // A null or empty response leaves the adapter's current rows unchanged, though
                    // the loading view is still stopped.
                    if (data != null && data.size() > 0) {
                        mAdapter.setListData(data);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(RecommendPlaylistActivity.this);
                }));
    }

    public void onClick() {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished request so that its callbacks don't reach the destroyed activity.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
