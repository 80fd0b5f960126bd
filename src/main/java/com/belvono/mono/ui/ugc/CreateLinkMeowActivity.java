/*
 * Screen for sharing a web link, with a comment, as a post to a group or campaign. createLinkMeow
 * starts it with id, key, name and kind extras, and onCreate reads them and sets the header. A
 * link arrives from the clipboard on each resume or is typed in. resolveLink asks the server for
 * the link's title, and a shown title is what postMeow requires. postMeow checks url, title and
 * text, sends a CreateMeow to a route built from key, id and kind, and on success broadcasts a
 * PostMeowEvent through EventBus. The confirm button stays unclickable while a post is pending.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.request.CreateMeow;
import com.belvono.mono.model.request.UrlRequest;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.TextUtil;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateLinkMeowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These view fields are filled by ButterKnife.bind in onCreate through
     * CreateLinkMeowActivity_ViewBinding. They are package-private so that class can assign them.
     */
    ImageView mCloseButton;
    TextView mGroupName;
    TextView mConfirmButton;
    TextView mLinkTitle;
    EditText mLinkShareContent;
    Button mRecButton;
    EditText mLinkText;

    /**
     * Chooses the post route and header suffix; only "group" and "campaign" are handled.
     */
    private String mKey;
    private int mId;
    private int mKind;

    /**
     * The extra names here must match those read in onCreate.
     */
    public static void createLinkMeow(Context context, int id, String key, String name, int kind) {
        Intent intent = new Intent(context, CreateLinkMeowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key", key);
        intent.putExtra("name", name);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
        // pushInActivity is called only when the context is an Activity, for example not when
        // started from an application context.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_link);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Missing int extras default to 0.
            mId = getIntent().getIntExtra("id", 0);
            mKey = getIntent().getStringExtra("key");
            mKind = getIntent().getIntExtra("kind", 0);
            String groupName = getIntent().getStringExtra("name");
            // An empty name, or a key other than "group" or "campaign", leaves the header text as
            // laid out.
            if (!TextUtils.isEmpty(groupName)) {
                if ("group".equals(mKey)) {
                    mGroupName.setText(String.format("%s 小站", groupName));
                } else if ("campaign".equals(mKey)) {
                    mGroupName.setText(String.format("%s 活动", groupName));
                }
            }
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a link copied in another app is picked up on returning here.
        String link = TextUtil.getTextFromClipboard(this);
        if (TextUtils.isEmpty(link)) {
            // do nothing
        } else {
            if (!link.startsWith("http")) {
                int start = link.indexOf("http");
                if (start > 0) link = link.substring(start, link.length());
                // 去掉链接后面 "(" 起的附加文字
                int endIndex = link.indexOf("(");
                if (endIndex > 0) link = link.substring(0, endIndex);
                link = link.trim();
            }

            if (link.startsWith("http://") || link.startsWith("https://")) {
                // Skips a link already in the field, so the same clipboard link is not resolved
                // again on every resume.
                if (!link.equals(mLinkText.getText().toString().trim())) {
                    // setText fires the TextWatcher, which clears the old title and enables the
                    // resolve button before resolveLink runs.
                    mLinkText.setText(link);
                    // Clearing the clipboard link keeps it from being pasted again on the next
                    // resume.
                    TextUtil.clearClipboardLinkText(this);
                    resolveLink(link);
                }
            }
        }
    }

    private void resolveLink(String url) {
        // Trims and rechecks the scheme itself because it is also reached from the Done key and
        // the resolve button.
        String link = url.trim();

        if (TextUtils.isEmpty(link) || !(link.startsWith("http://") || link.startsWith("https://"))) {
            showTips("无效的链接");
        } else {
            // The request runs on the io scheduler, and the response is handled on the main
            // thread, where views may be touched.
            ApiClient.init()
                    .resolveLink(new UrlRequest(link))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                String title = response.title;
                                // A non-empty title is written to mLinkTitle, which is the only
                                // way postMeow's title check can pass. Focus then moves to the
                                // share text.
                                if (TextUtils.isEmpty(title) == false) {
                                    showTips("获取标题成功，请输入要分享的内容");
                                    mLinkTitle.setText(title);
                                    mLinkText.clearFocus();
                                    mLinkShareContent.requestFocus();
                                } else {
                                    showTips("无效的链接");
                                }
                            },
                            new ErrorHandlerProxy(e -> {
                                showTips("无效的链接");
                            })
                    );
        }
    }

    private void initView() {
        mCloseButton.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mRecButton.setOnClickListener(this);
        // The keyboard Done action resolves the typed link; returning true consumes it, and other
        // actions fall through.
        mLinkText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resolveLink(mLinkText.getText().toString().trim());
                return true;
            }
            return false;
        });
        mLinkText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit wipes the shown title, so a title from an earlier link can't be posted
                // with a new url until it is resolved again.
                mLinkTitle.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String url = s.toString().trim();
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    mRecButton.setEnabled(true);
                } else {
                    mRecButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                // Closes the screen, then calls popOutActivity to pair with the pushInActivity in
                // createLinkMeow.
                this.finish();
                popOutActivity(this);
                break;
            case R.id.btn_rec:
                resolveLink(mLinkText.getText().toString().trim());
                break;
            case R.id.btn_confirm:
                // Made unclickable first so repeated taps can't send duplicate posts; each early
                // return and the error path in postMeow make it clickable again.
                mConfirmButton.setClickable(false);
                postMeow();
                break;
        }
    }

    private void postMeow() {
        // Examples: key "group", id 12, kind 3 gives "group/12/meow/kind/3/"; key "campaign", id 5
        // gives "campaign/5/meow/". Any other key keeps the empty route.
        String route = "";
        if (mKey.equals("group")) {
            route = "group/" + mId + "/meow/kind/" + mKind + "/";
        } else if (mKey.equals("campaign")) {
            route = "campaign/" + mId + "/meow/";
        }

        // 要分享的链接
        String url = mLinkText.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            showTips("请粘贴要分享的链接");
            mConfirmButton.setClickable(true);
            return;
        }
        // 是否有有效链接标题
        String title = mLinkTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            showTips("请粘贴或输入一个有效链接");
            mConfirmButton.setClickable(true);
            return;
        }
        // 要分享的内容
        String content = mLinkShareContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showTips("请输入要分享的内容");
            mConfirmButton.setClickable(true);
            return;
        }

        // The loading view appears only after all three checks pass.
        LoadingFragment.show(getSupportFragmentManager());

        CreateMeow createMeow = new CreateMeow();
        // Only the url and the typed text are sent; the resolved title serves as a check and is
        // not put in the request.
        createMeow.meow_type = Meow.REC_MEOW;
        createMeow.text = content;
        createMeow.url = url;

        ApiClient.init()
                .createMeow(route, createMeow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rootData -> {
                    mConfirmButton.setClickable(true);
                    // r equal to 0 is taken as success. The event carries id, key, the returned
                    // meow and kind, for any EventBus subscribers.
                    if (rootData.r == 0) {
                        PostMeowEvent postEvent = new PostMeowEvent(mId, mKey, rootData.meow, mKind);
                        EventBus.getDefault().post(postEvent);
                    } else {
                        showTips("内容创建失败");
                    }
                    // The screen closes once any response arrives, whether r signalled success or
                    // failure.
                    this.finish();
                }, new ErrorHandlerProxy(error -> {
                    // On a request error the loading view is dismissed and the screen stays open,
                    // so the user can retry. The error text is passed to EventLogging.
                    LoadingFragment.dismissLoading();
                    mConfirmButton.setClickable(true);
                    showTips("发送失败，请检查网络是否正常");
                    EventLogging.reportJsonFailed(this, error.toString());
                }));
    }
}
