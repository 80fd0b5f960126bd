/*
 * Runs a search screen for groups and campaigns: it can start with a preset term from the "key"
 * extra, and otherwise the user types a term and presses the keyboard's search action. Each query
 * goes through searchByKey, which calls the API off the main thread and hands the term, groups and
 * meows to GroupCampaignSearchAdapter on the main thread. The result then either shows the
 * expandable list with every group opened or shows the not-found layout. A failed call shows the
 * reload button, which reruns the search with whatever text is in the field. The pinned header
 * above the list takes its title from the adapter group that is first visible.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;
import com.belvono.mono.ui.tabMono.adapter.GroupCampaignSearchAdapter;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ViewUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupCampaignSearchActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener{

    EditText mSearchEditText;
    ImageView mClearButton;
    TextView mBackButton;
    RelativeLayout mNotFoundLayout;
    PinnedHeaderExpandableListView mListView;

    private GroupCampaignSearchAdapter mGroupCampaignSearchAdapter;

    /**
     * Opens the search screen with no preset term. The transition is suppressed twice, by the
     * no-animation flag and, when the caller is an Activity, by overridePendingTransition(0, 0). A
     * search_view event is logged either way.
     */
    public static void launchGroupCampaignSearchActivity(Context context) {
        final Intent intent = new Intent(context, GroupCampaignSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        EventLogging.onEvent(context, "search_view", "");
    }

    /**
     * Does the same as the overload above, but also stores the term under the "key" extra, which
     * initView reads to fill the field and start a search at once.
     */
    public static void launchGroupCampaignSearchActivity(Context context, String key) {
        final Intent intent = new Intent(context, GroupCampaignSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("key", key);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        EventLogging.onEvent(context, "search_view", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group_campaign);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The value is null when the no-key launcher was used, and TextUtils.isEmpty treats both
        // null and "" as no preset.
        String key = getIntent().getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            mSearchEditText.setText(key);
            // This runs before the adapter is created further down. That works because the success
            // callback is observed on the main thread, so it runs only after onCreate has returned
            // and the adapter exists.
            searchByKey(key);
        }
        // The keyboard is requested half a second after setup rather than straight away; the
        // Handler belongs to the main looper because initView runs in onCreate.
        new Handler().postDelayed(() -> ViewUtil.showSoftKeyboard(mSearchEditText), 500);
        // Clearing empties the field, hides the results list and the reload button, and reopens
        // the keyboard so a new term can be typed.
        mClearButton.setOnClickListener(v -> {
            mSearchEditText.setText("");
            mListView.setVisibility(View.GONE);
            ViewUtil.hideMONOReloadingButton(this);
            ViewUtil.showSoftKeyboard(mSearchEditText);
        });
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because of trim, text that is only whitespace counts as empty. INVISIBLE hides
                // the clear button but keeps its space in the layout.
                if (!s.toString().trim().isEmpty()) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Only the IME search action is handled. A blank term shows a tip and makes no API call.
        // Returning false leaves the editor's default handling of the action in place.
        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.getText().toString().trim().isEmpty()) {
                    showTips("请输入要搜索的内容");
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    searchByKey(v.getText().toString().trim());
                    ViewUtil.hideSoftKeyboard(mSearchEditText);
                }
            }
            return false;
        });
        // The reload button searches again with the current trimmed field text, which may differ
        // from the term that failed.
        ViewUtil.setMONOReloadingListener(GroupCampaignSearchActivity.this, view -> searchByKey(mSearchEditText.getText().toString().trim()));
        mGroupCampaignSearchAdapter = new GroupCampaignSearchAdapter();
        mListView.setOnChildClickListener(this);
        mListView.setOnHeaderUpdateListener(this);
        mListView.setAdapter(mGroupCampaignSearchAdapter);
        // Any change of scroll state, such as a drag starting, hides the keyboard so it does not
        // cover the results.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ViewUtil.hideSoftKeyboard(mSearchEditText);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Each call hides any reload button and shows the loading view before the request starts. The
     * search type is fixed to "discuss_group_campaign" and the third argument is null. Every path,
     * success or error, stops the loading view.
     */
    private void searchByKey(String key) {
        ViewUtil.hideMONOReloadingButton(this);
        ViewUtil.showMONOLoadingViewStyle2(this);
        ApiClient.init().searchByKeyWord("discuss_group_campaign", key, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(searchResponse -> {
                        ViewUtil.stopMONOLoadingView(GroupCampaignSearchActivity.this);
                        mGroupCampaignSearchAdapter.setData(key, searchResponse.groups, searchResponse.meows);
                        // When the adapter reports zero groups after setData, the list is hidden
                        // and the not-found layout is shown instead. Otherwise the reverse
                        // happens, so only one of the two is ever visible after a search.
                        if (mGroupCampaignSearchAdapter.getGroupCount() <= 0) {
                            mListView.setVisibility(View.GONE);
                            mNotFoundLayout.setVisibility(View.VISIBLE);
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            mNotFoundLayout.setVisibility(View.GONE);
                        }
                        // Expands every group so results show open after every search.
                        int count = mListView.getExpandableListAdapter().getGroupCount();
                        for (int i = 0; i < count; i++) {
                            mListView.expandGroup(i);
                        }
                    }, new ErrorHandlerProxy(throwable -> {
                        ViewUtil.stopMONOLoadingView(GroupCampaignSearchActivity.this);
                        ViewUtil.showMONOReloadingButton(GroupCampaignSearchActivity.this);
                    }));
    }

    /**
     * Receives clicks wired by the binding class. Back closes the screen. Tapping the not-found
     * layout opens group creation with the meow kind.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.not_found_layout:
                CreateGroupActivity.launchCreateGroupActivity(this, Group.GROUP_KIND_MEOW);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the child click unconsumed.
        return false;
    }

    /**
     * Hides the keyboard before finishing and uses zero animations, matching the unanimated
     * launch.
     */
    @Override
    public void onBackPressed() {
        ViewUtil.hideSoftKeyboard(mSearchEditText);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public View getPinnedHeader() {
        // The header is inflated with no parent, so it would have no layout params; they are set
        // here to full width and wrap-content height.
        View headerView = getLayoutInflater().inflate(R.layout.view_item_search_response_group_header, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // A negative position such as -1 means no group is visible, and the header keeps its
        // previous title.
        if (firstVisibleGroupPos < 0) {
            return;
        }
        String group = mGroupCampaignSearchAdapter.getGroup(firstVisibleGroupPos);
        TextView textView = (TextView) headerView.findViewById(R.id.group_title);
        textView.setText(group);
    }
}
