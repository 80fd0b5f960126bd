/*
 * Shows a list of category sort info in a RecyclerView, fetched from ApiClient, with
 * pull-to-refresh and a reload button. onCreate binds the views, attaches a ClassifyModAdapter and
 * starts the first fetch. The refresh gesture and the reload button both call
 * fetchSortedGroupCategory again. Each successful response replaces the adapter's data. A failure
 * shows the reload button and a toast.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.ClassifyModAdapter;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassifyModActivity extends BaseActivity {
	RecyclerView mModRecyclerView;
	PullToRefreshView mPullToRefreshView;


	private ClassifyModAdapter mClassifyModAdapter;

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK only for non-Activity contexts, because Android needs a new task
	 * to start an activity from such a context; pushInActivity runs only when the caller is an
	 * Activity.
	 */
	public static void launchClassifyModActivity(Context context) {
		Intent intent = new Intent(context, ClassifyModActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (context instanceof Activity) {
			pushInActivity((Activity) context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_mod_layout);
		// Must run before the RecyclerView and refresh view are used below, because both fields
		// stay null until the binding fills them.
		ButterKnife.bind(this);
		ViewUtil.showStatusBarColor(this,R.color.main_bar_color);
		mClassifyModAdapter = new ClassifyModAdapter();
		mModRecyclerView.setHasFixedSize(true);
		mModRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mModRecyclerView.setAdapter(mClassifyModAdapter);

		fetchSortedGroupCategory(false);

		mPullToRefreshView.setOnRefreshListener(() -> fetchSortedGroupCategory(true));

		ViewUtil.setMONOReloadingListener(this, v-> fetchSortedGroupCategory(false));
	}

	/**
	 * With isRefresh true the pull-to-refresh spinner already shows progress, so the full-screen
	 * loading view is skipped. The request runs on the io scheduler and its result is delivered on
	 * the main thread.
	 */
	private void fetchSortedGroupCategory(boolean isRefresh) {

		if (!isRefresh) {
			ViewUtil.showMONOLoadingViewStyle2(this);
		}
		ApiClient.init().categorySortInfo()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(sortInfoList -> {
					// Both outcomes stop the loading view and the refresh spinner, so neither
					// stays on screen whatever the response.
					ViewUtil.stopMONOLoadingView(this);
					ViewUtil.hideMONOReloadingButton(this);
					mPullToRefreshView.setRefreshing(false);
					this.mClassifyModAdapter.clear();
					this.mClassifyModAdapter.setData(sortInfoList.category_list);
				}, new ErrorHandlerProxy(e -> {
					ViewUtil.stopMONOLoadingView(this);
					// The reload button calls back into this method with isRefresh false, which
					// shows the loading view again.
					ViewUtil.showMONOReloadingButton(this);
					mPullToRefreshView.setRefreshing(false);
					ToastUtil.showMessage(this, "加载失败，请重试");
				}));
	}


	public void onClick(View v) {
		onBackPressed();
	}
}
