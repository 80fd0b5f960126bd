/*
 * Lists the user's phone contacts in MonoFriendAdapter with sticky headers and live keyword
 * filtering. For type 0 and a signed-in, non-anonymous user, a bound phone leads to reading the
 * contacts, showing them, and asking the server which numbers belong to users; matched contacts
 * are marked and moved to the top. Without a bound phone, a dialog closes the screen, and its
 * positive button also opens BindPhoneActivity. Any other type, or an anonymous user, leaves the
 * list and title unfilled.
 */
package com.belvono.mono.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.ContactBean;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.MatchPhones;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.user.adapter.MonoFriendAdapter;
import com.belvono.mono.util.ContactHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindThirdPartFriendActivity extends BaseUserActivity {

    private MonoFriendAdapter mFriendAdapter;
    private User mUserSelf;

    TextView mHeadTitle;
    RecyclerViewHeader mRecyclerHeader;
    RecyclerView mContactRecyclerView;
    EditText mSearchText;
    ImageView mClearButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_contacts);
        ButterKnife.bind(this);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        Intent intent = getIntent();
        // A missing extra yields -1, and only 0 loads anything.
        int type = intent.getIntExtra("type", -1);

        mContactRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerHeader.attachTo(mContactRecyclerView);
        mContactRecyclerView.setHasFixedSize(true);
        mFriendAdapter = new MonoFriendAdapter();
        mContactRecyclerView.setAdapter(mFriendAdapter);
        // The sticky headers read their content from the same adapter that holds the rows.
        mContactRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mFriendAdapter));

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed text drives filtering, so whitespace alone counts as empty. Empty text
                // restores the full list and hides the clear button.
                String keyWorks = s.toString().trim();
                if (!TextUtils.isEmpty(keyWorks)) {
                    mClearButton.setVisibility(View.VISIBLE);
                    mFriendAdapter.searchByKeyWords(keyWorks);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                    mFriendAdapter.resetData();
                }
            }
        });

        // The search action checks the trimmed text but searches the raw string. It returns false
        // in every case, so the IME's default handling still runs.
        mSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String str = v.getText().toString();
                if (str.trim().isEmpty()) {
                    showTips("请输入要搜索的用户");
                } else {
                    mFriendAdapter.searchByKeyWords(str);
                    ViewUtil.hideSoftKeyboard(mSearchText);
                }
            }

            return false;
        });

        mUserSelf = AppUserContext.sharedContext().user();
        // A null or anonymous user loads nothing, which also guarantees mUserSelf is non-null
        // inside requestContactFriend.
        if (mUserSelf != null && !mUserSelf.is_anonymous) {
            switch (type) {
                case 0:
                    mHeadTitle.setText("通讯录");
                    requestContactFriend();
                    break;
            }
        }
    }

    /**
     * Both login callbacks only stop the loading view.
     */
    @Override
    public void onLoginCancelled() {
        ViewUtil.stopMONOLoadingView(this);
    }

    @Override
    public void onLoginFailed() {
        ViewUtil.stopMONOLoadingView(this);
    }

    private void requestContactFriend() {
        if (mUserSelf.phone_bound) {
            ContactHelper.getContactInfo(this, contactBeanList -> {
                // With no contacts, nothing is shown and no match request is sent.
                if (contactBeanList.size() > 0) {
                    // matchContactFriend later edits and sorts this same list object in place,
                    // then only notifies the adapter.
                    mFriendAdapter.setContactBeans(contactBeanList);
                    matchContactFriend(contactBeanList);
                }
            });
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("绑定手机号")
                    .setMessage("绑定手机号,方便好友在MONO找到你")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Both buttons finish the screen with no transition, and the positive one
                        // then opens the phone binding screen.
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, 0);
                        BindPhoneActivity.launchBindPhoneActivity(this);
                    }).setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }).show();
        }
    }

    /**
     * Sends the contacts' numbers; the answer lists the users who have them, each with its number.
     * Those contacts are marked with their user and listed first, under their own header.
     */
    private void matchContactFriend(List<ContactBean> contactBeans) {
        // phoneNumbers[i] belongs to contactBeans[i]. The response is mapped back through this
        // index, so the list must be built before the request and before any sort.
        List<String> phoneNumbers = new ArrayList<>();
        for (ContactBean contactBean : contactBeans) {
            phoneNumbers.add(contactBean.contactNumber);
        }
        ApiClient.init().matchPhoneRelations(new MatchPhones(phoneNumbers))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    List<User> users = new Gson().fromJson(responseBody.charStream(), new TypeToken<List<User>>() {
                    }.getType());
                    for (User user : users) {
                        // indexOf returns the first match, so when two contacts share a number,
                        // only the first is marked.
                        ContactBean contactBean = contactBeans.get(phoneNumbers.indexOf(user.phone_number));
                        contactBean.hasJoinedMONO = true;
                        contactBean.user = user;
                    }
                    // Collections.sort is stable, so joined contacts move first while each group
                    // keeps its order. For example, [A, B(joined), C, D(joined)] becomes [B, D, A,
                    // C].
                    Collections.sort(contactBeans, (a, b) -> Boolean.compare(b.hasJoinedMONO, a.hasJoinedMONO));
                    mFriendAdapter.notifyDataSetChanged();
                }, new ErrorHandlerProxy(throwable -> LogUtil.e("find_friend", "matchPhoneRelations: failure")));
    }

    /**
     * Wired to btn_back and btn_clear by the view binding. Emptying the text fires the watcher,
     * which resets the list and hides the clear button.
     */
    public void onClick(View view) {
        ViewUtil.hideSoftKeyboard(mSearchText);
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_clear:
                mSearchText.setText("");
                break;

        }

    }
}
