/*
 * Lists the entities of a hot meow collection whose int id and title arrive as intent extras.
 * onCreate binds the views, sets the title and adapter, and fetches the data once. On success the
 * result's entity_list fills FeedListAdapter, and a failure only stops the loading view and logs
 * an event. The subscription is kept so that onDestroy can cancel a pending request before the
 * screen's views go away.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.adapter.FeedListAdapter;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotMeowListActivity extends BaseActivity implements View.OnClickListener{

    ImageView mBtnBack;
    TextView mTitle;
    LinearLayout mRootView;
    ScrollToGoneListView mMeowList;

    private FeedListAdapter mListAdapter;
    private int mId;
    private Mod mMod;
    private Subscription mSubscription;

    /**
     * Packs the collection id under "id" and the title under "detail_name", then applies the
     * push-in transition when the caller is an Activity.
     */
    public static void launchHotMeowListActivity(Context context, String detailName, int id) {
        final Intent intent = new Intent(context, HotMeowListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("detail_name", detailName);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_meow);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // A missing id becomes -1 and is passed to the API unchanged.
        mId = getIntent().getIntExtra("id", -1);
        final String detailName = getIntent().getStringExtra("detail_name");
        // With no detail name, the title keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(detailName)) {
            mTitle.setText(detailName);
        }

        mListAdapter = new FeedListAdapter();
        mMeowList.setAdapter(mListAdapter);
        // Only rows that are BaseMeowView instances react; each handles its own click through
        // onItemViewClick.
        mMeowList.setOnItemClickListener((parent, view, position, id) -> {
            if (view instanceof BaseMeowView) {
                ((BaseMeowView) view).onItemViewClick();
            }
        });
        fetchHotMeowListData();
        mBtnBack.setOnClickListener(this);
    }

    private void fetchHotMeowListData() {
        ViewUtil.showMONOLoadingViewStyle2(this);
        // Stored so that onDestroy can unsubscribe if the screen closes before the response
        // arrives.
        mSubscription = ApiClient.init().hotMeowListData(mId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mod -> {
                    ViewUtil.stopMONOLoadingView(HotMeowListActivity.this);
                    mMod = mod;
                    // A null result leaves the adapter as it was, so the list stays empty.
                    if (mMod != null) {
                        mListAdapter.setData(mMod.entity_list);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    ViewUtil.stopMONOLoadingView(HotMeowListActivity.this);
                    // Errors are logged as JSON failures with the throwable's text; no retry
                    // control is shown.
                    EventLogging.reportJsonFailed(HotMeowListActivity.this, throwable.toString());
                }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy stops the callback from touching the loading view
        // or adapter after the activity is gone.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen with the
        // default transition.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
