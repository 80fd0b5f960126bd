/*
 * Filters a shared, in-memory list of groups and campaigns by a typed keyword and shows the
 * matches in a list, with an index bar beside the full list. Launchers copy entries into the
 * static list before starting the screen, and the screen reads that list both when it builds its
 * view and on every search. Matching runs on a computation thread as a case-insensitive substring
 * test on the group name or campaign title, and results come back on the main thread. With no
 * match, a row offers a wider search, which the launch type routes to one of two other screens.
 */
package com.belvono.mono.ui.search;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.model.GroupCampaign;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.activity.GroupCampaignSearchActivity;
import com.belvono.mono.ui.tabMono.view.IndexBar;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocalSearchActivity extends BaseActivity {
    @BindView(R.id.tv_search_group_uwc) TextView mSearchGroup;
    @BindView(R.id.rl_search_uwc) RelativeLayout mSearchCategoryLayout;
    @BindView(R.id.et_search_uwc) EditText mSearchEditText;
    @BindView(R.id.lv_search_result_uwc) ListView mSearchList;
    @BindView(R.id.iv_clear_uwc) ImageView mClearButton;
    @BindView(R.id.index_bar_search_local) IndexBar mIndexBar;

    private LocalSearchAdapter mLocalSearchAdapter;
    /**
     * Keyword for the wider search; it is set only when a search finds nothing, and the no-match
     * row passes it on when tapped.
     */
    private String mSearchKey = "";
    /**
     * Launch type from the intent, 0 when absent: 0 sends the wider search to SearchMoreActivity,
     * while 1 sends it to GroupCampaignSearchActivity and also skips the return transition on
     * back.
     */
    private int mType;

    /**
     * Shared by all instances. Launchers append to it, and onDestroy of a finishing screen empties
     * it and sets it to null, so two launches before such a destroy accumulate entries.
     */
    public static List<GroupCampaign> mGroupCampaignList;

    public static void launchLocalSearchActivity(Context context,
                                               View transitionView,
                                               List<GroupCampaign> groupCampaigns,
                                               int type) {
        if (mGroupCampaignList == null) {
            mGroupCampaignList = new ArrayList<>();
        }
        // Entries are added before the start is attempted, so they stay in the list even if the
        // start throws.
        mGroupCampaignList.addAll(groupCampaigns);

        try {
            Intent intent = new Intent(context, LocalSearchActivity.class);
            intent.putExtra("type", type);
            // From Lollipop on, the context is cast to Activity for the shared-element transition
            // named "search"; any failure, such as a ClassCastException for a non-Activity
            // context, is printed and swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity)context, transitionView, "search").toBundle());
            } else {
                context.startActivity(intent);
                // On older platforms the screen starts without a transition, and pushInActivity is
                // applied only when the caller is an Activity.
                if (context instanceof Activity) {
                    pushInActivity((Activity)context);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the launcher above but without a transition view; here a failed start is not caught.
     */
    public static void launchLocalSearchActivity(Context context,
                                                 List<GroupCampaign> groupCampaigns,
                                                 int type) {
        if (mGroupCampaignList == null) {
            mGroupCampaignList = new ArrayList<>();
        }
        mGroupCampaignList.addAll(groupCampaigns);

        Intent intent = new Intent(context, LocalSearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity)context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mType = getIntent().getIntExtra("type", 0);
        mLocalSearchAdapter = new LocalSearchAdapter();
        mSearchList.setAdapter(mLocalSearchAdapter);
        // The index bar works on the result list; every search hides it, and the clear button
        // shows it again.
        mIndexBar.setListView(mSearchList);

        mSearchGroup.setOnClickListener(view -> {
            if (mType == 0) {
                SearchMoreActivity.launchSearchMoreActivity(this, mSearchKey, "group");
            } else if (mType == 1) {
                GroupCampaignSearchActivity.launchGroupCampaignSearchActivity(this, mSearchKey);
            }
        });

        // The screen opens with the full shared list, unfiltered.
        mLocalSearchAdapter.setSearchResponse(mGroupCampaignList);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and restores the
                // full list; a search runs on every change, once per keystroke.
                String keyword = s.toString().trim();
                if (!keyword.isEmpty()) {
                    mClearButton.setVisibility(View.VISIBLE);
                    SearchGroupCampaign(keyword);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                    // Only the adapter is reset here; the list, index bar and no-match row keep
                    // the visibility the last search gave them until the clear button resets them.
                    mLocalSearchAdapter.setSearchResponse(mGroupCampaignList);
                }
            }
        });

        mSearchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The untrimmed text is searched, so leading or trailing spaces become part of the
                // keyword, unlike in the watcher path, which trims them.
                String key = v.getText().toString();
                if (key.trim().isEmpty()) {
                    showTips("请输入要搜索的内容");
                } else {
                    SearchGroupCampaign(key);
                    ViewUtil.hideSoftKeyboard(mSearchEditText);
                }
            }
            // Returning false lets the editor also run its default handling for the action.
            return false;
        });
    }

    @OnClick({R.id.back_button, R.id.btn_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button: {
                onBackPressed();
            }break;
            // Clearing the text below also fires the watcher's empty branch, which resets the
            // adapter to the full list a second time.
            case R.id.btn_clear: {
                // clear edit text
                mLocalSearchAdapter.setSearchResponse(mGroupCampaignList);
                mSearchList.setVisibility(View.VISIBLE);
                mSearchCategoryLayout.setVisibility(View.GONE);
                mIndexBar.setVisibility(View.VISIBLE);
                mSearchEditText.setText("");
                ViewUtil.showSoftKeyboard(mSearchEditText);
            }break;
        }
    }

    @Override
    public void onBackPressed() {
        ViewUtil.hideSoftKeyboard(mSearchEditText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mType != 1) {
            finishAfterTransition();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Only this static copy is cleared, and only when the screen is finishing, so a screen
        // rebuilt after a rotation keeps it. Caller lists are untouched because the entries were
        // copied in.
        if (mGroupCampaignList != null && isFinishing()) {
            mGroupCampaignList.clear();
            mGroupCampaignList = null;
        }
        super.onDestroy();
    }

    private void SearchGroupCampaign(String key) {
        // Logged on every call, so typing logs one event per changed keystroke.
        EventLogging.onEvent(this, "search_local", "");
        final String keyword = key.toLowerCase();
        // After a finishing screen's onDestroy the list is null and the search does nothing.
        if (mGroupCampaignList == null) {
            return;
        }
        // toList gathers all matches into one list, so the subscriber runs once per search with
        // the complete result.
        Observable
                .from(mGroupCampaignList)
                .subscribeOn(Schedulers.computation())
                .filter(groupCampaign -> {
                    if (groupCampaign.isGroup()) {
                        return groupCampaign.group.name.toLowerCase().contains(keyword);
                    } else if (groupCampaign.isCampaign()) {
                        return groupCampaign.campaign.title.toLowerCase().contains(keyword);
                    } else {
                        // An entry that is neither a group nor a campaign never matches.
                        return false;
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(groupCampaigns -> {
                    mLocalSearchAdapter.setSearchResponse(groupCampaigns);
                    // When there are matches, the result list replaces both the index bar and the
                    // no-match row.
                    if (mLocalSearchAdapter.getCount() > 0) {
                        mSearchList.setVisibility(View.VISIBLE);
                        mIndexBar.setVisibility(View.GONE);
                        mSearchCategoryLayout.setVisibility(View.GONE);
                    } else {
                        mSearchList.setVisibility(View.GONE);
                        mIndexBar.setVisibility(View.GONE);
                        mSearchCategoryLayout.setVisibility(View.VISIBLE);

                        // For the keyword "abc", the row reads "立即搜一搜 abc".
                        String group_text = TextUtils.isEmpty(keyword) ?
                               "立即搜一搜" : "立即搜一搜 " + keyword;
                        mSearchGroup.setText(group_text);

                        mSearchKey = keyword;
                    }
                }, throwable -> LogUtil.e("local_search", "SearchGroupCampaign: " + throwable.toString()));
    }
}
