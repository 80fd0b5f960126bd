/*
 * Runs a keyword search of one kind and shows the results in a paged list; the query and kind come
 * from the launch intent. While the user types, a suggestion list takes the list's place. The kind
 * chooses the result adapter, the header title and the kind sent to the API. Each new query
 * empties the adapter, cancels any pending next-page request and fetches page 1. An
 * EndlessScrollListener then asks for later pages with the start value from the previous response.
 * isLoading keeps it from asking while a request runs, and canLoadMore is switched off by an empty
 * page or a failed later page.
 */
package com.belvono.mono.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.SearchResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.tabMono.adapter.HotGroupCampaignListAdapter;
import com.belvono.mono.util.CheckGroupJoinUtil;
import com.belvono.mono.util.DeviceHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchMoreActivity extends BaseActivity {

    @BindView(R.id.btn_clear)
    ImageView mBtnClear;
    @BindView(R.id.search_text)
    EditText mEditText;
    @BindView(R.id.response_list)
    ListView mResponseList;
    @BindView(R.id.root)
    LinearLayout mRootView;
    @BindView(R.id.suggest_list)
    ListView mSuggestionList;
    @BindView(R.id.search_icon_iv)
    ImageView searchIcon;
    @BindView(R.id.back_tv)
    TextView mBtnBack;
    @BindView(R.id.empty_tv)
    TextView mEmpty;
    /**
     * The last submitted query. loadMore pages with it even if the edit box has changed since.
     */
    private String mQueryWord;
    /**
     * The start value the server returned with the latest non-empty page. It is null until such a
     * page arrives, and loadMore sends it as is.
     */
    private String mStart;
    /**
     * Compared with equals against meow, group, discuss_group and campaign. Any other value gets
     * the last header title and the meow adapter, and onReceiveSearchResponse ignores its results.
     */
    private String mKind;
    private SearchResponse mSearchResponse;
    /**
     * The kind sent to the search API: meow becomes collection_meow, and every other kind is sent
     * unchanged.
     */
    private String mRequestKind;
    private SearchSuggestionsAdapter mSuggestionsAdapter;
    private SearchCollectionMeowResponseAdapter mMeowsAdapter;
    private SearchGroupResponseAdapter mGroupsAdapter;
    private EndlessScrollListener mScrollListener;
    /**
     * Set when a page-1 or next-page request starts and cleared when it ends, whether it succeeds
     * or fails. Only onLoadMore reads it.
     */
    private boolean isLoading;
    private HotGroupCampaignListAdapter mHotGroupCampaignsAdapter;
    /**
     * Only next-page requests are kept here, so a new query can cancel one that is still pending.
     * Page-1 requests are not tracked.
     */
    private Subscription mLoadMoreSubscription;

    /**
     * Passes the query and kind under query_word and kind, which onCreate reads back. The
     * transition is turned off only when the context is an Activity.
     */
    public static void launchSearchMoreActivity(Context context, String queryWord, String kind) {
        Intent intent = new Intent(context, SearchMoreActivity.class);
        intent.putExtra("query_word", queryWord);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_more);
        ButterKnife.bind(this);
        mSuggestionsAdapter = new SearchSuggestionsAdapter(this);
        mMeowsAdapter = new SearchCollectionMeowResponseAdapter(this);
        mGroupsAdapter = new SearchGroupResponseAdapter(this);
        mHotGroupCampaignsAdapter = new HotGroupCampaignListAdapter(true);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        mQueryWord = getIntent().getStringExtra("query_word");
        mKind = getIntent().getStringExtra("kind");

        // Clearing the text fires the watcher, which hides this button and empties the
        // suggestions. The results are hidden and the keyboard comes back for new input.
        mBtnClear.setOnClickListener(v -> {
            mEditText.setText("");
            mResponseList.setVisibility(View.GONE);
            ViewUtil.hideMONOReloadingButton(this);
            ViewUtil.showSoftKeyboard(mEditText);
        });

        mRequestKind = mKind.equals("meow") ? "collection_meow" : mKind;

        // Retrying after a failed first page queries the edit box's current text again, without
        // emptying the adapter first.
        ViewUtil.setMONOReloadingListener(this, v -> {
            String queryWord = mEditText.getText().toString().trim();
            searchByKeyWord(queryWord);
        });

        // Any change of scroll state hides the keyboard.
        mScrollListener = new EndlessScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                ViewUtil.hideSoftKeyboard(mEditText);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // canLoadMore is the listener's own flag. This activity turns it off after an
                // empty page or a failed next page.
                if (!isLoading && canLoadMore) {
                    loadMore();
                }
            }
        };

        // Searches only on the IME search action and rejects input that is blank after trimming.
        // Returning false lets the editor's default handling run as well.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.getText().toString().trim().isEmpty()) {
                    showTips("请输入要搜索的内容");
                } else {
                    mQueryWord = v.getText().toString().trim();
                    configureSearchList(mQueryWord);
                }
            }
            return false;
        });
        // Setting the text fires the watcher, which shows the suggestion list again.
        // configureSearchList then hides it and shows the results.
        mSuggestionList.setOnItemClickListener((parent, view, position, id) -> {
            String word = (String) parent.getAdapter().getItem(position);
            mQueryWord = word;
            mEditText.setText(word);
            mEditText.setSelection(mQueryWord.length());
            configureSearchList(mQueryWord);
        });
        mBtnBack.setOnClickListener(v -> {
            onBackPressed();
        });
        // 魅族设备显示返回按钮
        if (DeviceHelper.isMeizu()) {
            mBtnBack.setVisibility(View.VISIBLE);
        }

        // Clicks are passed on only to meow views. Group rows from SearchGroupResponseAdapter set
        // their own listeners.
        mResponseList.setOnItemClickListener((parent, view, position, id) -> {
            if (view instanceof BaseMeowView) {
                ((BaseMeowView) view).onItemViewClick();
            }
        });
        if (!TextUtils.isEmpty(mQueryWord)) {
            // Set by hand because the watcher that toggles this button is attached later, in
            // addHeaderView, after the setText below.
            mBtnClear.setVisibility(View.VISIBLE);
        }
        if ("campaign".equals(mKind) || "discuss_group".equals(mKind)) {
            mEditText.setHint("搜索小组、活动");
        }
        // The text is filled before the watcher exists, so the initial query does not request
        // suggestions.
        mEditText.setText(mQueryWord);
        mEditText.setSelection(mQueryWord.length());
        // The header is added before configureSearchList sets any adapter, as older ListView
        // versions require.
        addHeaderView();
        // The empty view shows whenever the current adapter has no items, including while page 1
        // is loading.
        mResponseList.setEmptyView(mEmpty);
        configureSearchList(mQueryWord);
    }

    private void addHeaderView() {
        // The title depends on the kind; any kind not listed gets the last title.
        View mHeaderView = View.inflate(this, R.layout.view_item_search_response_group_header, null);
        TextView mGroupTitleTextView = (TextView) mHeaderView.findViewById(R.id.group_title);
        if (mKind.equals("meow")) {
            mGroupTitleTextView.setText("内容");
        } else if (mKind.equals("group")) {
            mGroupTitleTextView.setText("主题站/小组");
        } else if (mKind.equals("discuss_group")) {
            mGroupTitleTextView.setText("小组");
        } else if (mKind.equals("campaign")) {
            mGroupTitleTextView.setText("活动");
        } else {
            mGroupTitleTextView.setText("专题");
        }
        mResponseList.addHeaderView(mHeaderView);
        // Each non-blank edit asks for suggestions. Blank text hides the clear button, keeping its
        // space, and gives the suggestion adapter null.
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (!text.isEmpty()) {
                    mBtnClear.setVisibility(View.VISIBLE);
                    getSearchSuggestions(text);
                } else {
                    mBtnClear.setVisibility(View.INVISIBLE);
                    mSuggestionsAdapter.setData(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Resets the screen for a new query: results replace suggestions, and the adapter for the kind
     * is swapped in and emptied.
     */
    private void configureSearchList(String keyWords) {
        mSuggestionList.setVisibility(View.GONE);
        mResponseList.setVisibility(View.VISIBLE);
        if (mKind.equals("group")) {
            mResponseList.setAdapter(mGroupsAdapter);
            mGroupsAdapter.clear();
        } else if (mKind.equals("discuss_group") || mKind.equals("campaign")) {
            mResponseList.setAdapter(mHotGroupCampaignsAdapter);
            mHotGroupCampaignsAdapter.clear();
            // This adapter gets an explicit notify after clear, while the group adapter's clear
            // notifies on its own.
            mHotGroupCampaignsAdapter.notifyDataSetChanged();
        } else {
            mResponseList.setAdapter(mMeowsAdapter);
            mMeowsAdapter.clear();
        }
        // Cancelling a pending next page stops a result for the old query from being appended to
        // the new list.
        if (mLoadMoreSubscription != null) {
            mLoadMoreSubscription.unsubscribe();
        }
        // Asked before the listener is set, which asks for a next page at once unless one is loading.
        searchByKeyWord(keyWords);
        mScrollListener.resetOnRefresh();
        mResponseList.setOnScrollListener(mScrollListener);
        // The loading view takes the place of any reload button left by an earlier failure.
        ViewUtil.hideMONOReloadingButton(this);
        ViewUtil.showMONOLoadingViewStyle2(this);
        ViewUtil.hideSoftKeyboard(mEditText);
    }

    /**
     * Always asks for start 1. Its subscription is not stored, so a newer query cannot cancel it.
     * The response is appended through onReceiveSearchResponse.
     */
    private void searchByKeyWord(String keyWord) {
        final String start = "1";
        isLoading = true;
        ApiClient.init().searchByKeyWord(mRequestKind, keyWord, start)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ViewUtil.stopMONOLoadingView(this);
                    ViewUtil.hideMONOReloadingButton(this);
                    // Only group searches log an event.
                    if (mKind.equals("group")) {
                        EventLogging.onEvent(this, "search_group", "");
                    }
                    onReceiveSearchResponse(response);
                    isLoading = false;
                }, new ErrorHandlerProxy(error -> {
                    ViewUtil.stopMONOLoadingView(this);
                    isLoading = false;
                    ViewUtil.showMONOReloadingButton(this);
                }));
    }

    /**
     * Fetches the page after the last one, using mQueryWord and the server's mStart, and shows the
     * loading view while it runs.
     */
    private void loadMore() {
        isLoading = true;
        ViewUtil.showMONOLoadingViewStyle2(this);
        mLoadMoreSubscription = ApiClient.init().searchByKeyWord(mRequestKind, mQueryWord, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    ViewUtil.stopMONOLoadingView(this);
                    onReceiveSearchResponse(response);
                    isLoading = false;
                }, new ErrorHandlerProxy(error -> {
                    ViewUtil.stopMONOLoadingView(SearchMoreActivity.this);
                    // A failed next page stops further loads from scrolling, and no reload button
                    // is shown.
                    mScrollListener.canLoadMore = false;
                    isLoading = false;
                }));
    }

    /**
     * Chooses a branch by mKind. In each branch a null response or an empty list turns paging off
     * and returns before mStart changes, so the last good start is kept.
     */
    private void onReceiveSearchResponse(SearchResponse response) {
        mSearchResponse = response;
        if (mKind.equals("meow")) {
            if (mSearchResponse == null || mSearchResponse.entity_list == null || mSearchResponse.entity_list.isEmpty()) {
                mScrollListener.canLoadMore = false;
                return;
            }
            mStart = mSearchResponse.start;
            mMeowsAdapter.setData(mSearchResponse.entity_list);
        } else if (mKind.equals("group")) {
            if (mSearchResponse == null || mSearchResponse.groups == null || mSearchResponse.groups.isEmpty()) {
                mScrollListener.canLoadMore = false;
                return;
            }
            mStart = mSearchResponse.start;

            // The groups reach the adapter only after the join-state check calls back. The
            // callback ignores its argument and reads mSearchResponse.groups.
            CheckGroupJoinUtil.checkJoinWithGroup(mSearchResponse.groups, isJoinedGroupList -> {
                mGroupsAdapter.setData(mSearchResponse.groups);
            });

        } else if (mKind.equals("campaign")) {//热门活动搜索
            if (mSearchResponse == null || mSearchResponse.meows == null || mSearchResponse.meows.isEmpty()) {
                mScrollListener.canLoadMore = false;
                return;
            }

            // Meows without ref_campaign are dropped off the main thread. A page where every meow
            // lacks ref_campaign gives an empty list but leaves paging on. mStart advances as soon
            // as the page arrives.
            mStart = mSearchResponse.start;
            Observable.from(mSearchResponse.meows).subscribeOn(Schedulers.computation())
                    .filter(meow -> meow != null && meow.ref_campaign != null)
                    .map(meow -> meow.ref_campaign).toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        mHotGroupCampaignsAdapter.setCampaignData(list);
                    }, throwable -> {
                        // Errors in the filtering step are only logged, and nothing is added.
                        String message = "onReceiveSearchResponse: " + throwable.toString();
                        LogUtil.e("searchMore", message);
                    });

        } else if (mKind.equals("discuss_group")) {//热门小组搜索
            if (mSearchResponse == null || mSearchResponse.groups == null || mSearchResponse.groups.isEmpty()) {
                mScrollListener.canLoadMore = false;
                return;
            }
            mStart = mSearchResponse.start;
            // The groups go to setGroupData without the join-state check that the group kind runs.
            mHotGroupCampaignsAdapter.setGroupData(mSearchResponse.groups);
        }
    }

    /**
     * No suggestions are requested for campaign or discuss_group. For other kinds each call shows
     * the suggestion list and hides the results before the answer arrives.
     */
    private void getSearchSuggestions(String text) {
        if ("campaign".equals(mKind) || "discuss_group".equals(mKind)) {
            return;
        }
        mSuggestionList.setVisibility(View.VISIBLE);
        mResponseList.setVisibility(View.GONE);
        mSuggestionList.setAdapter(mSuggestionsAdapter);
        // Earlier requests are not cancelled. Each answer passes its suggestions entry to setData
        // when it arrives.
        ApiClient.init().searchSuggest(text, mKind)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map ->
                                mSuggestionsAdapter.setData(map.get("suggestions")),
                        new ErrorHandlerProxy(error -> {
                            // Failures are only logged, and the suggestion list keeps what it
                            // showed.
                            String message = "getSearchSuggestions: " + error.toString();
                            LogUtil.e("searchMore", message);
                        }));
    }

    @Override
    public void onBackPressed() {
        // Finishes without the default exit animation, matching the launch.
        finish();
        overridePendingTransition(0, 0);
    }
}
