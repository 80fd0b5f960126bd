/*
 * Shows the current user's favourite items as a list under a header titled "我的收藏". onCreate
 * fetches the first page behind a loading view and replaces the adapter contents with it. Later
 * pages arrive through an EndlessScrollListener and are appended. All responses are parsed by
 * onReceiveItemsResponse into mCurrentPackage. Loading stops for good once canLoadMore is cleared:
 * after a failed page, an empty page, or a page number above 20.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belvono.mono.R;
import com.belvono.mono.model.ItemsResponse;
import com.belvono.mono.model.Item;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.tabMono.adapater.CategoryLineListAdapter;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class MyFavLineActivity extends BaseActivity {

	private static final String TAG = MyFavLineActivity.class.getName();
	private ItemsResponse mCurrentPackage;
	private CategoryLineListAdapter mListAdapter;
	private ListView mListView;
	private ImageView icon;
	private TextView title;
	private TextView desc;
	private EndlessScrollListener mScrollListener;

	private void fetchPackageData() {
		// fetch package info
		AppUserContext appUserContext = AppUserContext.sharedContext();
		String url = "/item/fav/list";
		showMONOLoadingView(getResources().getColor(
				R.color.default_text_gray_color3));
		// This first request carries user_id; loadMore sends user_id and the page number.
		getClient().get(
				url,
				new RequestParams("user_id", appUserContext.user().user_id),
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("fetchPackageData", "failed");
						// The loading view is stopped on failure too, so it does not stay on
						// screen after the error toast.
						stopMONOLoadingView();
						Toast.makeText(MyFavLineActivity.this,
								"加载失败，请检查网络是否正常",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Passing true clears the adapter, so the first page replaces anything
						// already listed instead of being appended.
						onReceiveItemsResponse(responseString, true);
						stopMONOLoadingView();
					}
				});
	}

	private void onReceiveItemsResponse(String responseString, boolean clear) {
		// The parsed response is kept in a field, so loadMore's success handler can check whether
		// this page had any items.
		mCurrentPackage = new Gson().fromJson(responseString,
				ItemsResponse.class);
		if (clear) {
			mListAdapter.clear();
		}
		mListAdapter.addAll(mCurrentPackage.items);
		// Defers the change notification instead of refreshing the list at once.
		mListView.deferNotifyDataSetChanged();
	}

	private void loadMore(int page) {
		// fetch package info
		String url = "/item/fav/list";
		RequestParams params = new RequestParams("page", page, "user_id",
				AppUserContext.sharedContext().user().user_id);
		getClient().get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e("fetchPackageData", "failed");
				// One failed page turns off all further paging; the same page is not retried.
				mScrollListener.canLoadMore = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				onReceiveItemsResponse(responseString, false);
				// An empty page is taken as the end of the list, so paging stops.
				if (mCurrentPackage == null || mCurrentPackage.items.isEmpty()) {
					mScrollListener.canLoadMore = false;
				}

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_line);
		mListAdapter = new CategoryLineListAdapter(this,
				new ArrayList<Item>(), "");

		mListView = (ListView) findViewById(R.id.category_list_view);
		if (getIntent() != null) {
			// The header is added before setAdapter, keeping it above the first row.
			mListView.addHeaderView(getListViewHeadView());
		}
		mListView.setAdapter(mListAdapter);
		mListView.setBackgroundColor(0xffffff);

		// The first fetch starts before the scroll listener exists, but its handlers never touch
		// mScrollListener, so this order is sound.
		fetchPackageData();
		mScrollListener = new EndlessScrollListener() {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {

				// Pages are capped: a request for page 21 sends nothing and only disables further
				// loading.
				if (page > 20) {
					this.canLoadMore = false;
				} else {
					loadMore(page);
				}
			}
		};
		mListView.setOnScrollListener(mScrollListener);

	}

	public View getListViewHeadView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because ListView.addHeaderView attaches it later.
		View headerView = inflater.inflate(
				R.layout.view_category_pull_header_layout, null);
		headerView.setBackgroundColor(Color.parseColor("#333843"));
		icon = (ImageView) headerView.findViewById(R.id.icon);
		title = (TextView) headerView.findViewById(R.id.title);
		desc = (TextView) headerView.findViewById(R.id.desc);

		// Only the title is shown; the icon and description views are hidden.
		icon.setVisibility(View.GONE);
		desc.setVisibility(View.GONE);

		title.setText("我的收藏");
		return headerView;
	}
}
