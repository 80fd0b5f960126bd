/*
 * Runs the search screen. Typing fetches suggestions into a plain list. Picking a suggestion or
 * pressing the keyboard's search key runs a full search whose results fill an expandable list. The
 * two lists and a category panel swap visibility as the user moves between these states, and the
 * clear button returns to the category panel. Both search paths call searchByKeyWord, which runs
 * the request on the io scheduler and handles the reply on the main thread. A failed search shows
 * a reload button that repeats the search with the current text.
 */
package com.belvono.mono.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.SearchResponse;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.util.CheckGroupJoinUtil;
import com.belvono.mono.util.DeviceHelper;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    private SearchSuggestionsAdapter mSuggestionsAdapter;
    private SearchResponseAdapter mResponseAdapter;
    private SearchResponse mSearchResponse;
    private ExpandableListView mListView;
    private ListView mList;
    private ImageView mBtnClear;
    private EditText mEditText;
    private String mSearchKeyword;
    private LinearLayout mSearchCategory;
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * Starts the screen without a transition. The intent flag suppresses the opening animation,
     * and overridePendingTransition is applied only when the caller is an Activity. A view event
     * is logged on every launch.
     */
    public static void launchSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(0, 0);
        }
        EventLogging.onEvent(context, "search_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mSuggestionsAdapter = new SearchSuggestionsAdapter(this);
        mResponseAdapter = new SearchResponseAdapter(this);
        mEditText = (EditText) findViewById(R.id.et_search);
        mList = (ListView) findViewById(R.id.search_list);
        mListView = (ExpandableListView) findViewById(R.id.expandablelist);
        mListView.setOnChildClickListener(this);
        mBtnClear = (ImageView) findViewById(R.id.btn_clear);
        mSearchCategory = (LinearLayout) findViewById(R.id.ll_search_category);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        new Handler().postDelayed(() -> ViewUtil.showSoftKeyboard(mEditText), 500);

        // Clearing resets to the initial state: empty text, results hidden, category panel shown
        // and reload button removed. Emptying the text also fires afterTextChanged, which hides
        // this button and empties the suggestions.
        mBtnClear.setOnClickListener((view) -> {
            mEditText.setText("");
            mListView.setVisibility(View.GONE);
            mSearchCategory.setVisibility(View.VISIBLE);
            ViewUtil.hideMONOReloadingButton(this);

            ViewUtil.showSoftKeyboard(mEditText);
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text decides the branch, so input of only spaces counts as empty and
                // fetches nothing.
                String keyword = editable.toString().trim();
                if (!keyword.isEmpty()) {
                    mBtnClear.setVisibility(View.VISIBLE);
                    // Each non-empty change sends a new suggestion request and switches the screen
                    // to the suggestion list.
                    getSearchSuggestions(keyword);

                } else {
                    mBtnClear.setVisibility(View.INVISIBLE);
                    mSuggestionsAdapter.setData(null);
                }
            }
        });

        // The reload button searches the current edit text again, not mSearchKeyword.
        ViewUtil.setMONOReloadingListener(this, view -> searchByKeyWord(mEditText.getText().toString().trim()));

        mEditText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.getText().toString().trim().isEmpty()) {
                    showTips("请输入要搜索的内容");

                } else {

                    // These are the same steps as picking a suggestion: show the result list with
                    // its adapter and scroll listener, hide the category panel and reload button,
                    // show the loading view, then search.
                    mList.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setAdapter(mResponseAdapter);
                    mListView.setOnScrollListener(mScrollListener);
                    mSearchCategory.setVisibility(View.GONE);
                    ViewUtil.hideMONOReloadingButton(this);
                    ViewUtil.showMONOLoadingViewStyle2(this);
                    mSearchKeyword = v.getText().toString().trim();
                    searchByKeyWord(mSearchKeyword);
                    ViewUtil.hideSoftKeyboard(mEditText);
                }
            }
            // Returning false leaves the action unconsumed, so the key's default handling still
            // runs.
            return false;
        });

        // Must run during onCreate because it assigns mScrollListener, which both search paths
        // attach to the result list when they fire.
        getSearchKeyWord();

        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> {
            ViewUtil.hideSoftKeyboard(mEditText);
            onBackPressed();

        });

        // The on-screen back button is made visible only on Meizu devices.
        if (DeviceHelper.isMeizu()) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogging.onResume(this, "SearchPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogging.onPause(this, "SearchPage");
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen with no exit animation, matching the launch.
        finish();
        overridePendingTransition(0, 0);
    }

    private void getSearchKeyWord() {

        // setText fires afterTextChanged, which shows the suggestion list and requests
        // suggestions. The visibility changes that follow must come after it to switch back to the
        // results. The cursor is placed at the end of the chosen text.
        mList.setOnItemClickListener((parent, view, position, id) -> {
            mSearchKeyword = (String) parent.getAdapter().getItem(position);
            mEditText.setText(mSearchKeyword);
            mEditText.setSelection(mSearchKeyword.length());
            mList.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mResponseAdapter);
            mListView.setOnScrollListener(mScrollListener);
            mSearchCategory.setVisibility(View.GONE);
            ViewUtil.hideMONOReloadingButton(this);
            ViewUtil.showMONOLoadingViewStyle2(this);
            searchByKeyWord(mSearchKeyword);
            ViewUtil.hideSoftKeyboard(mEditText);
        });

        // Any scroll state change, including the start of a drag, hides the keyboard.
        mScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ViewUtil.hideSoftKeyboard(mEditText);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    private void searchByKeyWord(String keyWord) {
        // The request runs on the io scheduler, and the result is handled on the main thread,
        // where the views are touched.
        ApiClient.init().searchByKeyWord("all", keyWord, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchResponse -> {
                    ViewUtil.stopMONOLoadingView(SearchActivity.this);

                    EventLogging.onEvent(this, "search_main", "");

                    mSearchResponse = searchResponse;
                    // A null response only clears the results; the list stays visible and no tip
                    // is shown.
                    if (searchResponse == null) {

                        mResponseAdapter.clear();
                        mResponseAdapter.notifyDataSetChanged();
                        return;
                    }

                    // An empty response switches back to the category panel and shows a tip.
                    if (searchResponse.isEmpty()) {
                        mResponseAdapter.clear();
                        mResponseAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.GONE);
                        mSearchCategory.setVisibility(View.VISIBLE);
                        showTips("抱歉，没有找到匹配的内容");
                        return;
                    }

                    // When isGroupEmpty is true, the data is shown at once. Otherwise the groups
                    // first go to CheckGroupJoinUtil, and the data is set in its callback. In both
                    // cases every group of the expandable list is expanded afterwards.
                    if (mSearchResponse.isGroupEmpty()) {
                        mResponseAdapter.setData(mSearchResponse);
                        mResponseAdapter.notifyDataSetChanged();

                        int groupCount = mListView.getExpandableListAdapter().getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            mListView.expandGroup(i);
                        }
                        return;
                    }

                    CheckGroupJoinUtil.checkJoinWithGroup(mSearchResponse.groups, (groups)->{

                        mResponseAdapter.setData(mSearchResponse);
                        mResponseAdapter.notifyDataSetChanged();

                        int groupCount = mListView.getExpandableListAdapter().getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            mListView.expandGroup(i);
                        }
                    });

                }, new ErrorHandlerProxy(error -> requestFailed()));
    }

    /**
     * Ends the loading view and shows the reload button, whose listener repeats the search.
     */
    private void requestFailed() {
        ViewUtil.stopMONOLoadingView(this);
        ViewUtil.showMONOReloadingButton(this);
    }

    private void getSearchSuggestions(String keyWord) {
        mList.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mList.setAdapter(mSuggestionsAdapter);
        // Suggestions are read from the "suggestions" entry of the response. Errors are swallowed,
        // which leaves the previous suggestions in place.
        ApiClient.init().searchSuggest(keyWord, "all")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> mSuggestionsAdapter.setData(response.get("suggestions")), new ErrorHandlerProxy(error -> {
                }));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Clicks on result rows that are BaseMeowView instances are handed to the view itself.
        // Returning false reports the click as unhandled.
        if (v instanceof BaseMeowView) {
            BaseMeowView baseMeowView = (BaseMeowView) v;
            baseMeowView.onItemViewClick();
        }
        return false;
    }
}
