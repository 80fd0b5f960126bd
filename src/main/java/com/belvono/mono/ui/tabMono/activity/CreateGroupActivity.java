/*
 * Builds the form for creating either a theme site or a group, chosen by an int extra, then
 * validates the inputs and posts them through ApiClient with RxJava, doing network work on the io
 * scheduler and UI updates on the main thread. Avatar and background images come back through
 * onNewIntent keyed by crop mode; a random background can be fetched instead, and the category
 * comes back through onActivityResult. The tag field drives a debounced suggestion request whose
 * results fill a shared list shown in a popup above the field, and picking a row rewrites the last
 * comma-separated tag. onDestroy cancels the pending debounce and the last suggestion request.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.request.CheckGroupName;
import com.belvono.mono.model.request.CreateGroup;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.root_view)
    LinearLayout mRootView;
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.create_group_title)
    TextView mCreateGroupTitle;
    @BindView(R.id.btn_create)
    TextView mBtnCreate;
    @BindView(R.id.group_avatar)
    ImageView mGroupAvatar;
    @BindView(R.id.set_avatar_text)
    TextView mSetAvatarText;
    @BindView(R.id.btn_camera)
    ImageView mBtnCamera;
    @BindView(R.id.set_group_bg)
    TextView mSetGroupBackground;
    @BindView(R.id.set_group_bg_random)
    TextView mSetGroupBackgroundRandom;
    @BindView(R.id.text_group_name)
    EditText mGroupName;
    @BindView(R.id.text_group_desc)
    EditText mGroupDesc;
    @BindView(R.id.text_group_tag)
    EditText mGroupTag;
    @BindView(R.id.group_bg)
    ImageView mGroupBg;
    @BindView(R.id.text_other_social_account)
    EditText mOtherSocialAccount;
    @BindView(R.id.group_category_tag)
    TextView mGroupCategoryTag;

    /**
     * Intent extra key shared by launchCreateGroupActivity and initView; a missing extra falls
     * back to Group.GROUP_KIND_CONTENT.
     */
    private static final String GROUP_TYPE = "group_type";
    private int mGroupType;
    /**
     * The thumb is set by onNewIntent or setRandomGroupBackground, the logo only by onNewIntent;
     * createGroup refuses to submit while either is empty.
     */
    private String mGroupThumbUrl, mGroupLogoUrl;

    /**
     * Same list instance the popup adapter reads, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<String> mSuggestList = new ArrayList<>();
    private Handler mHandler;
    private Runnable mRequestTagsRunnable;
    private Subscription mSuggestSubscription;
    /**
     * Latest trimmed tag text; the debounce runnable and the suggestion callback compare against
     * it to drop stale keywords.
     */
    private String mCurrentText;
    /**
     * Tag field height captured on its first global layout; zero until then.
     */
    private int mGroupTagHeight;
    private PopupWindow mGroupTagPopupWindow;
    private SuggestStringAdapter mSuggestStringAdapter;

    /**
     * -1 means no category chosen yet, which blocks createGroup.
     */
    private int mCategoryId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        ButterKnife.bind(this);

        // The popup and its adapter are built first so the tag listeners set up in initView, and
        // requestSuggestText, find them in place.
        initPopUpWindow();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued runnables stops a debounced suggestion request from firing after the
        // activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSuggestSubscription != null) {
            mSuggestSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Accepts any Context; pushInActivity is called only when it is actually an Activity.
     */
    public static void launchCreateGroupActivity(Context activity, int what) {
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putExtra(GROUP_TYPE, what);
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            pushInActivity((Activity) activity);
        }
    }

    private void initView() {
        mHandler = new Handler();
        mGroupType = getIntent().getIntExtra(GROUP_TYPE, Group.GROUP_KIND_CONTENT);
        mBtnBack.setOnClickListener(this);
        mBtnCreate.setOnClickListener(this);
        mGroupAvatar.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mGroupCategoryTag.setOnClickListener(this);
        mSetGroupBackground.setOnClickListener(this);
        mSetGroupBackgroundRandom.setOnClickListener(this);

        // type 1 is a theme site, anything else a group
        boolean isSite = mGroupType == Group.GROUP_KIND_CONTENT;
        mGroupName.setHint(isSite ? "你的站名（必填）" : "你的小组名（必填）");
        mGroupTag.setHint(isSite ? "给你的站打几个tag" : "给你的小组打几个tag");

        mCreateGroupTitle.setText(String.format("创建你的%s", isSite ? "主题站" : "小组"));
        mOtherSocialAccount.setVisibility(isSite ? View.VISIBLE : View.GONE);
        mGroupDesc.setHint(isSite ? "请给出此站的内容规划，比如类型，方式，题材，更新频率等" :
                "请给出此站的内容规划，比如类型，方式，题材，更新频率等（必填）");


        // Checks name availability only when the field loses focus with non-blank text; result 1
        // shows a login prompt, 2 says the name is taken, and any other value or any error is
        // silent.
        mGroupName.setOnFocusChangeListener((view, isFocus) -> {
            String groupName = mGroupName.getText().toString().trim();
            if (!isFocus && !TextUtils.isEmpty(groupName)) {
                ApiClient.init().checkGroupName(new CheckGroupName(groupName))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resultCode -> {
                            int result = resultCode.r;
                            if (result == 1) {
                                showTips("请先登录");
                            } else if (result == 2) {
                                showTips(groupName + "已被注册，请更换其他名称");
                            }
                        }, new ErrorHandlerProxy(e -> {
                            // name check failures are ignored
                        }));
            }
        });

        // Any relayout of the root view closes an open suggestion popup.
        mRootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mGroupTagPopupWindow != null && mGroupTagPopupWindow.isShowing()) {
                mGroupTagPopupWindow.dismiss();
            }
        });
        mGroupTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit hides the popup and cancels the not-yet-run request, so only the last
                // edit within 400 ms reaches requestSuggestText.
                if (mGroupTagPopupWindow != null) {
                    mGroupTagPopupWindow.dismiss();
                }

                if (mRequestTagsRunnable != null) {
                    mHandler.removeCallbacks(mRequestTagsRunnable);
                    mRequestTagsRunnable = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                mCurrentText = keyword;
                // Blank text, or text ending with a comma (a just-finished tag), posts nothing.
                if (!TextUtils.isEmpty(keyword) && !keyword.endsWith(",")) {
                    // debounce: only request if the text is unchanged after the delay
                    mRequestTagsRunnable = () -> {
                        if (keyword.equals(mCurrentText)) {
                            requestSuggestText(keyword);
                        }
                    };
                    mHandler.postDelayed(mRequestTagsRunnable, 400);
                }
            }
        });
    }

    /**
     * Sends only the tag after the last comma: "cat,do" gives lastIndexOf 3 and the query "do";
     * with no comma, -1 + 1 = 0 keeps the whole keyword.
     */
    private void requestSuggestText(String keyword) {
        String text = keyword.substring(keyword.lastIndexOf(",") + 1, keyword.length());
        mSuggestSubscription = ApiClient.init().createGroupSuggest(text, "tag")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tagSuggest -> {
                    // The reply is dropped if the user has since finished the tag with a comma or
                    // typed something else.
                    if (mCurrentText.endsWith(",") || !mCurrentText.equals(keyword)) {
                        return;
                    }
                    List<String> candidates = tagSuggest.suggestions;
                    // A null or empty list leaves the previous suggestions in place and does not
                    // show the popup.
                    if (candidates != null && candidates.size() > 0) {
                        mSuggestList.clear();
                        mSuggestList.addAll(candidates);
                        mSuggestStringAdapter.notifyDataSetChanged();
                        // show the popup above the tag field
                        int width = ViewUtil.dpToPx(15);
                        // showAsDropDown places the popup below the field, so a negative y offset
                        // of the field height plus 34 dp per row lifts it above; with 3
                        // suggestions that is -(mGroupTagHeight + 3 × 34 dp), and x is shifted 15
                        // dp right.
                        int height = -(mGroupTagHeight + mSuggestList.size() * ViewUtil.dpToPx(34));
                        mGroupTagPopupWindow.showAsDropDown(mGroupTag, width, height);
                    }
                }, new ErrorHandlerProxy(e -> {
                    LogUtil.e("create_group", "requestSuggestText: failure");
                }));
    }

    private void initPopUpWindow() {
        View popView = View.inflate(this, R.layout.view_group_tag_popwindow, null);
        ListView listView = ButterKnife.findById(popView, R.id.group_tag_pop_window_list_view);
        // Replaces the text after the last comma with the chosen tag and a trailing comma, e.g.
        // "cat,do" plus "dog" becomes "cat,dog,"; the trailing comma keeps the resulting
        // TextWatcher pass from requesting again.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mGroupTagPopupWindow.dismiss();
            String tag = mSuggestList.get(position);
            String text = mGroupTag.getText().toString().trim();
            mGroupTag.setText(String.format("%s%s,", text.substring(0, text.lastIndexOf(",") + 1), tag));
            // Cursor moves to the end so typing continues after the new tag.
            mGroupTag.setSelection(mGroupTag.getText().toString().length());
        });
        mSuggestStringAdapter = new SuggestStringAdapter(mSuggestList);
        listView.setAdapter(mSuggestStringAdapter);
        mGroupTagPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mGroupTagPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Not focusable, so the EditText keeps focus and the keyboard while the popup is shown.
        mGroupTagPopupWindow.setFocusable(false);
        mGroupTagPopupWindow.setOutsideTouchable(true);
        // An empty background drawable is set together with setOutsideTouchable, which on older
        // platform versions only dismisses on an outside touch when a background exists.
        mGroupTagPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        // Measures the tag field once after its first layout, then removes the listener so later
        // layouts do not run it again.
        mGroupTag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mGroupTagHeight = mGroupTag.getHeight();
                mGroupTag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                popOutActivity(this);
                break;
            case R.id.btn_create:
                createGroup();
                break;
            case R.id.btn_camera:
            // Avatar and camera both request a 1:1 crop; onNewIntent matches that crop id to treat
            // the returned image as the logo.
            case R.id.group_avatar:
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_1_1.getId());
                break;
            case R.id.set_group_bg:
                // The custom crop id is what onNewIntent uses to treat the returned image as the
                // background.
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_CUSTOM.getId());
                break;
            case R.id.set_group_bg_random:
                setRandomGroupBackground();
                break;
            case R.id.group_category_tag:
                // Request code 1006 is the one onActivityResult checks for the chosen category.
                startActivityForResult(new Intent(this, SelectCategoryTagActivity.class), 1006);
                pushInActivity(this);
                break;
        }
    }

    /**
     * Validates in order name, background, avatar, description-or-account, category, stopping at
     * the first failure with a tip; then builds the request, shows a loading dialog and submits.
     */
    private void createGroup() {
        String groupName = mGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            showTips("请填写小站名称");
            return;
        }
        if (TextUtils.isEmpty(mGroupThumbUrl)) {
            showTips("请设置小站背景");
            return;
        }
        if (TextUtils.isEmpty(mGroupLogoUrl)) {
            showTips("请设置小站头像");
            return;
        }

        String groupDesc = mGroupDesc.getText().toString().trim();
        String otherSocialAccount = mOtherSocialAccount.getText().toString().trim();
        // At least one of the two is needed; for a group the account field is hidden, so the
        // description is in practice required.
        if (TextUtils.isEmpty(groupDesc) && TextUtils.isEmpty(otherSocialAccount)) {
            showTips(mGroupType == Group.GROUP_KIND_CONTENT ? "内容规划和平台账号不能同时为空" : "请填写小组描述");
            return;
        }

        if (mCategoryId == -1) {
            showTips("请选择你的兴趣组分类");
            return;
        }

        String tagText = mGroupTag.getText().toString().trim();
        CreateGroup createGroup = new CreateGroup();
        createGroup.name = groupName;
        createGroup.kind = mGroupType;
        createGroup.thumb_url = mGroupThumbUrl;
        createGroup.logo_url = mGroupLogoUrl;
        createGroup.category_id = mCategoryId;

        // Optional fields are set only when non-blank and otherwise keep the CreateGroup defaults.
        if (!TextUtils.isEmpty(groupDesc)) {
            createGroup.description = groupDesc;
        }
        if (!TextUtils.isEmpty(otherSocialAccount)) {
            createGroup.other_social_account = otherSocialAccount;
        }
        if (!TextUtils.isEmpty(tagText)) {
            List<String> tags = new ArrayList<>();
            // A single trailing comma is stripped before splitting, so "cat,dog," becomes
            // "cat,dog" and then the tags cat and dog.
            if (tagText.endsWith(",")) {
                tagText = tagText.substring(0, tagText.length() - 1);
            }
            String[] tagInput = tagText.split(",");
            Collections.addAll(tags, tagInput);
            createGroup.tags = tags;
        }

        LoadingFragment.show(getSupportFragmentManager());
        ApiClient.init().createGroup(createGroup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultCode -> {
                    // Both the success and the error path dismiss the loading dialog before
                    // reporting.
                    LoadingFragment.dismissLoading();
                    int result = resultCode.r;
                    // 0 is success and opens the guide dialog with the quoted name; 1 means the
                    // creation limit, 3 a taken name, and anything else a generic failure.
                    if (result == 0) {
                        showTips("创建成功");
                        GuideDialogFragment.newInstance(getSupportFragmentManager(), 2, String.format("“%s”%s", groupName,
                                mGroupType == Group.GROUP_KIND_CONTENT ? "主题站" : "小组"));
                    } else if (result == 1) {
                        showTips("不能创建更多的站");
                    } else if (result == 3) {
                        showTips(mGroupType == Group.GROUP_KIND_CONTENT ? "你创建的主题站名称已经有人使用，请换一个名称申请" :
                                "你创建的小组名称已经有人使用，若继续创建，请修改名称");
                    } else {
                        showTips("创建失败");
                    }
                }, new ErrorHandlerProxy(e -> {
                    LoadingFragment.dismissLoading();
                    showTips("创建失败");
                }));
    }

    private void setRandomGroupBackground() {
        ApiClient.init().groupRandomBackgrounds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageSubject -> {
                    // Only a non-empty raw URL replaces mGroupThumbUrl, shown at screen width by
                    // 230 dp, the same size as a picked background.
                    if (imageSubject != null && !TextUtils.isEmpty(imageSubject.raw)) {
                        mGroupThumbUrl = imageSubject.raw;
                        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                        int height = ViewUtil.dpToPx(230);
                        imageSubject.displayImageBySize(mGroupBg, width, height);
                    }
                }, new ErrorHandlerProxy(e -> {
                    showTips("网络错误，请稍候重试!");
                }));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        // Ignored unless both the URL and a crop type are present; a crop id other than the two
        // used in onClick is ignored too.
        if (!TextUtils.isEmpty(url) && cropType != -1) {
            if (cropType == CropImageView.CropMode.RATIO_1_1.getId()) {
                mGroupLogoUrl = url;
                mSetAvatarText.setVisibility(View.GONE);
                ImageLoaderHelper.loadNormalImage(url, mGroupAvatar);
            } else if (cropType == CropImageView.CropMode.RATIO_CUSTOM.getId()) {
                mGroupThumbUrl = url;
                int width = Resources.getSystem().getDisplayMetrics().widthPixels;
                int height = ViewUtil.dpToPx(230);
                ImageLoaderHelper.displayCropImageBySize(url, width, height, mGroupBg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the previous category untouched.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 1006 && data != null) {
            String selectTag = data.getStringExtra("select_tag");
            // The id is stored even when the label is missing, but the label text is set and
            // turned black only when both are present.
            mCategoryId = data.getIntExtra("select_tag_id", -1);
            if (mCategoryId != -1 && selectTag != null) {
                mGroupCategoryTag.setTextColor(0xFF000000);
                mGroupCategoryTag.setText(selectTag);
            }
        }
    }

    /**
     * Reads the activity's suggestion list by reference, so notifyDataSetChanged after editing
     * that list refreshes the popup.
     */
    public class SuggestStringAdapter extends BaseAdapter {

        List<String> strings;

        public SuggestStringAdapter(List<String> strings) {
            this.strings = strings;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return strings == null ? 0 : strings.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for each call and fills it with the suggestion at that position.
            View view = View.inflate(parent.getContext(), R.layout.view_item_tag_suggest, null);
            TextView suggestText = (TextView) view.findViewById(R.id.suggest_text);
            suggestText.setText(strings.get(position));
            return view;
        }
    }
}
