/*
 * Edits an existing group's profile: the Group passed in the launch intent only supplies an id,
 * name and kind, and the form is filled from a fresh server copy that is accepted only when the
 * current user is its admin. Action buttons and tag watchers are wired only after that copy
 * arrives, so mGroup is set before any submit can run. The logo URL, background URL and category
 * id are shared state, updated by the server copy, the photo picker (via onNewIntent), the random
 * background call and the category picker (via onActivityResult). The tag field runs a debounced
 * suggestion lookup whose results appear in a popup above the field. Submitting checks that state,
 * sends updateGroup and, on success, posts an UpdateGroupLogoEvent carrying the new image URLs.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.belvono.mono.model.event.UpdateGroupLogoEvent;
import com.belvono.mono.model.request.CreateGroup;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the single click listener for every button; onClick dispatches on the view id.
 */
public class UpdateGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for the serialized Group; launchCreateGroupActivity writes it and initView reads
     * it back with getSerializableExtra.
     */
    private static final String GROUP_INFO = "group_id";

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
     * -1 means no category is chosen yet, and createGroup refuses to submit in that state; it is
     * replaced by the server value only when that value is above 0, or by the category picker's
     * result.
     */
    private int mCategoryId = -1;
    /**
     * Background and logo URLs that are submitted; createGroup requires both to be non-empty.
     */
    private String mGroupThumbUrl;
    private String mGroupLogoUrl;
    private Group mGroup;

    private PopupWindow mGroupTagPopupWindow;
    private SuggestStringAdapter mSuggestStringAdapter;
    /**
     * Height of the tag field, captured once after its first layout and used to lift the
     * suggestion popup above the field.
     */
    private int mGroupTagHeight;
    /**
     * The handler and the pending runnable together debounce tag suggestions; the runnable is kept
     * so the next edit can cancel it.
     */
    private Handler mHandler;
    private Runnable mRequestTagsRunnable;
    private List<String> mSuggestList = new ArrayList<>();
    /**
     * Latest trimmed tag text, used to drop stale debounced runs and stale suggestion responses.
     */
    private String mCurrentText;

    public static void launchCreateGroupActivity(Context context, Group group) {
        Intent intent = new Intent(context, UpdateGroupActivity.class);
        intent.putExtra(GROUP_INFO, group);
        context.startActivity(intent);
        // pushInActivity takes an Activity, so it is applied only when the caller is one.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Binding must come before initPopUpWindow and initView, because both use bound views such
        // as mGroupTag.
        ButterKnife.bind(this);

        // The popup and its adapter are built before initView starts the fetch, so they exist by
        // the time the fetch result wires the tag watcher.
        initPopUpWindow();
        initView();
    }

    private void initView() {
        Group group = (Group) getIntent().getSerializableExtra(GROUP_INFO);
        // Without a Group extra nothing is fetched, and only the back button gets a listener.
        if (group != null) {
            fetchGroupInfo(group.id);
            mBtnCreate.setText("更新");
            boolean isTopic = group.isTopicGroup();
            // The name is read-only, and createGroup sends mGroup.name rather than the field's
            // text.
            mGroupName.setEnabled(false);
            mGroupName.setText(group.name);
            mGroupName.setHint(isTopic ? "你的站名（必填）" : "你的小组名（必填）");
            mGroupTag.setHint(isTopic ? "给你的站打几个tag" : "给你的小组打几个tag");
            mCreateGroupTitle.setText(String.format("更新%s", isTopic ? "站信息" : "小组信息"));

            mOtherSocialAccount.setVisibility(View.GONE);
            mGroupDesc.setHint(isTopic ? "请给出此站的内容规划，比如类型，方式，题材，更新频率等"
                    : "请给出此站的内容规划，比如类型，方式，题材，更新频率等（必填）");
            }

        // The no-argument Handler binds to the main thread's looper, so debounced suggestion
        // requests start on the UI thread.
        mHandler = new Handler();
        mBtnBack.setOnClickListener(this);
    }

    private void fetchGroupInfo(int groupId) {
        // The request runs on an io thread and its result is handled on the main thread, where
        // views are touched.
        ApiClient.init().groupInfo(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(group -> {
                    mGroup = group;
                    // A null result leaves the form unchanged.
                    if (mGroup != null) {
                        // Only an admin of the group reaches onSuccessReceiveGroupInfo; any other
                        // user gets a tip and the screen closes.
                        if (mGroup.isGroupAdmin(AppUserContext.sharedContext().user())) {
                            onSuccessReceiveGroupInfo();
                        } else {
                            showTips("请先登录");
                            finish();
                        }
                    }
                }, new ErrorHandlerProxy(error -> {
                    // Failure is logged, the user is told, and the screen closes because its
                    // action buttons are never wired.
                    LogUtil.e("update_group", "fetchGroupInfo: failure");
                    showTips("网络错误，请稍候重试!");
                    finish();
                }));
    }

    /**
     * Fills the form from mGroup and only then installs the click, layout and text listeners.
     */
    private void onSuccessReceiveGroupInfo() {
        mGroupDesc.setText(mGroup.description);
        if (!TextUtils.isEmpty(mGroup.logo_url)) {
            mSetAvatarText.setVisibility(View.GONE);
            mGroupLogoUrl = mGroup.logo_url;

            ImageLoaderHelper.loadNormalImage(mGroup.logo_url, mGroupAvatar);
        }

        if (mGroup.thumb != null) {
            mGroupThumbUrl = mGroup.thumb.raw;
            // The background preview is sized to the full screen width by a fixed 230dp height.
            mGroup.thumb.displayImageBySize(mGroupBg,
                    Resources.getSystem().getDisplayMetrics().widthPixels,
                    ViewUtil.dpToPx(230));
        }

        // A category_id of 0 or less keeps mCategoryId at -1, so the user must pick a category
        // before submitting.
        if (mGroup.category_id > 0) {
            mCategoryId = mGroup.category_id;
        }

        if (!TextUtils.isEmpty(mGroup.category)) {
            mGroupCategoryTag.setText(mGroup.category);
        }

        List<String> tags = mGroup.tags;
        String tagsStr = null;

        // Tags are joined with a trailing comma, e.g. ["art","film"] gives "art,film,". The text
        // is set before the watcher is added, and the trailing comma also matches the watcher's
        // "no lookup" case.
        StringBuilder builder = new StringBuilder();
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                builder.append(tag);
                builder.append(",");
            }
            tagsStr = builder.toString();
        }
        if (!TextUtils.isEmpty(tagsStr)) {
            mGroupTag.setText(tagsStr);
        }

        if (!TextUtils.isEmpty(mGroup.logo_url)) {
            mGroupLogoUrl = mGroup.logo_url;
        }

        if (mGroup.thumb != null) {
            mGroupThumbUrl = mGroup.thumb.raw;
        }

        mBtnCreate.setOnClickListener(this);
        mGroupAvatar.setOnClickListener(this);
        mBtnCamera.setOnClickListener(this);
        mGroupCategoryTag.setOnClickListener(this);
        mSetGroupBackground.setOnClickListener(this);
        mSetGroupBackgroundRandom.setOnClickListener(this);

        // Any layout change of the root, such as a keyboard resize, hides the suggestion popup so
        // it doesn't float in a stale position.
        mRootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mGroupTagPopupWindow != null && mGroupTagPopupWindow.isShowing()) {
                mGroupTagPopupWindow.dismiss();
            }
        });
        mGroupTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit hides the popup and cancels any pending lookup, so only the newest
                // text can trigger one.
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
                String text = s.toString().trim();
                mCurrentText = text;
                // Empty text, or text ending in a comma (a finished tag, such as after picking a
                // suggestion), schedules no lookup.
                if (TextUtils.isEmpty(text) || text.endsWith(",")) {
                    return;
                }

                // The runnable captures this text and only requests suggestions if mCurrentText
                // still equals it when it runs.
                mRequestTagsRunnable = () -> {
                    if (text.equals(mCurrentText)) {
                        requestSuggestText(text);
                    }
                };
                // 400 ms debounce: typing faster than this keeps rescheduling, so one lookup
                // follows a pause.
                mHandler.postDelayed(mRequestTagsRunnable, 400);
            }
        });
    }

    private void requestSuggestText(String text) {
        // Only the segment after the last comma is looked up: "art,fi" gives lastIndexOf 3 and key
        // "fi"; with no comma the index is -1, giving start 0 and the whole text.
        String key = text.substring(text.lastIndexOf(",") + 1, text.length());
        ApiClient.init().createGroupSuggest(key, "tag")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tagSuggestResponse -> {
                    // The response is dropped if the text changed while the request was in flight,
                    // or if the text now ends a tag.
                    if (!mCurrentText.endsWith(",") && mCurrentText.equals(text)) {
                        List<String> suggestions = tagSuggestResponse.suggestions;
                        if (suggestions != null && suggestions.size() > 0) {
                            mSuggestList.clear();
                            mSuggestList.addAll(suggestions);
                            mSuggestStringAdapter.notifyDataSetChanged();
                            // The popup is shifted 15dp right and moved up by its estimated height
                            // (34dp per row) plus the field's height, so it sits above the field.
                            // For example, 3 rows give y = -(102dp + field height).
                            mGroupTagPopupWindow.showAsDropDown(mGroupTag,
                                    ViewUtil.dpToPx(15), -(ViewUtil.dpToPx(34) * mSuggestList.size() + mGroupTagHeight));
                        }
                    }
                }, new ErrorHandlerProxy(error -> {
                    LogUtil.e("update_group", "requestSuggestText: failure");
                }));
    }

    private void initPopUpWindow() {
        View groupTagServicePopView = View.inflate(this, R.layout.view_group_tag_popwindow, null);
        ListView listView = ButterKnife.findById(groupTagServicePopView, R.id.group_tag_pop_window_list_view);
        // A picked suggestion replaces the last partial segment and adds a comma: "art,fi" plus
        // "film" gives "art," + "film," = "art,film,". The trailing comma stops the watcher from
        // looking it up again, and the cursor moves to the end.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mGroupTagPopupWindow.dismiss();
            String res = mSuggestList.get(position);
            String tags = mGroupTag.getText().toString().trim();
            mGroupTag.setText(String.format("%s%s,", tags.substring(0, tags.lastIndexOf(",") + 1), res));
            mGroupTag.setSelection(mGroupTag.getText().toString().length());
        });
        // The adapter holds the same list object as mSuggestList, so clear, addAll and
        // notifyDataSetChanged refresh the rows.
        mSuggestStringAdapter = new SuggestStringAdapter(mSuggestList);
        listView.setAdapter(mSuggestStringAdapter);
        // 设置pop窗口
        mGroupTagPopupWindow = new PopupWindow(groupTagServicePopView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // The popup leaves the keyboard up and does not take focus, so typing stays in the tag
        // field; touching outside the popup dismisses it.
        mGroupTagPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mGroupTagPopupWindow.setFocusable(false);
        mGroupTagPopupWindow.setOutsideTouchable(true);
        mGroupTagPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Measures the field once after its first layout, then removes the listener so later
        // layouts don't run it.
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
            case R.id.btn_camera:
            case R.id.group_avatar:
                // The crop mode's id is passed to the picker; onNewIntent reads crop_type back,
                // treating RATIO_1_1 as the logo and RATIO_CUSTOM as the background.
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_1_1.getId());
                break;
            case R.id.btn_create:
                createGroup();
                break;
            case R.id.group_category_tag:
                Intent intentLabel = new Intent(this, SelectCategoryTagActivity.class);
                // Request code 1006 is matched again in onActivityResult.
                startActivityForResult(intentLabel, 1006);
                pushInActivity(this);
                break;
            case R.id.set_group_bg:
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_CUSTOM.getId());
                break;
            case R.id.set_group_bg_random:
                setRandomGroupBackground();
                break;
        }
    }

    /**
     * Checks run in this order: background, logo, description, category. The first one that fails
     * shows a tip and returns without sending anything.
     */
    private void createGroup() {
        if (TextUtils.isEmpty(mGroupThumbUrl)) {
            showTips("请设置小站背景");
            return;
        }
        if (TextUtils.isEmpty(mGroupLogoUrl)) {
            showTips("请设置小站头像");
            return;
        }

        String description = mGroupDesc.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            showTips("请填写描述信息");
            return;
        }

        if (mCategoryId == -1) {
            showTips("请选择你的兴趣组分类");
            return;
        }

        String tags = mGroupTag.getText().toString().trim();
        CreateGroup createGroup = new CreateGroup();
        createGroup.name = mGroup.name;
        createGroup.kind = mGroup.kind;
        createGroup.thumb_url = mGroupThumbUrl;
        createGroup.logo_url = mGroupLogoUrl;
        createGroup.category_id = mCategoryId;
        if (!TextUtils.isEmpty(description)) {
            createGroup.description = description;
        }
        //去掉tag末尾的逗号
        if (!TextUtils.isEmpty(tags)) {
            List<String> tagList = new ArrayList<>();
            // One trailing comma is removed before splitting: "art,film," becomes "art,film", then
            // ["art","film"]. An inner empty segment, as in "a,,b", stays as an empty entry.
            if (tags.endsWith(",")) {
                tags = tags.substring(0, tags.length() -1);
            }
            Collections.addAll(tagList, tags.split(","));
            createGroup.tags = tagList;
        }

        // The loading indicator is dismissed on both the success and the error path.
        LoadingFragment.show(getSupportFragmentManager());

        ApiClient.init().updateGroup(mGroup.id, createGroup)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(restResult -> {
                    LoadingFragment.dismissLoading();
                    if (restResult.isSuccess()) {
                        // The event carries the submitted logo and background URLs to other
                        // subscribers, and is posted before this screen finishes.
                        UpdateGroupLogoEvent event = new UpdateGroupLogoEvent();
                        event.logo_url = mGroupLogoUrl;
                        event.thumb_url = mGroupThumbUrl;
                        EventBus.getDefault().post(event);
                        showTips("更新成功");
                        finish();
                    } else {
                        showTips("更新失败");
                    }
                }, new ErrorHandlerProxy(error -> {
                    LoadingFragment.dismissLoading();
                    showTips("更新失败");
                }));
    }

    private void setRandomGroupBackground() {
        ApiClient.init().groupRandomBackgrounds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subject -> {
                    // Only the background URL and preview change, and only when the response has a
                    // non-empty raw URL; the logo is untouched.
                    if (subject != null && !TextUtils.isEmpty(subject.raw)) {
                        mGroupThumbUrl = subject.raw;
                        subject.displayImageBySize(mGroupBg,
                                Resources.getSystem().getDisplayMetrics().widthPixels,
                                ViewUtil.dpToPx(230));
                    }
                }, new ErrorHandlerProxy(error -> {
                    showTips("网络错误，请稍候重试!");
                }));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("image_url");
        int cropType = intent.getIntExtra("crop_type", -1);
        // A picker result needs both a URL and a crop_type. Crop ids other than the two modes used
        // here are ignored.
        if (!TextUtils.isEmpty(url) && cropType != -1) {
            if (cropType == CropImageView.CropMode.RATIO_1_1.getId()) {
                mGroupLogoUrl = url;
                mSetAvatarText.setVisibility(View.GONE);
                ImageLoaderHelper.loadNormalImage(url, mGroupAvatar);
            } else if (cropType == CropImageView.CropMode.RATIO_CUSTOM.getId()) {
                mGroupThumbUrl = url;
                ImageLoaderHelper.displayCropImageBySize(url,
                        Resources.getSystem().getDisplayMetrics().widthPixels,
                        ViewUtil.dpToPx(230), mGroupBg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1006 && data != null) {
            String selectTag = data.getStringExtra("select_tag");
            // mCategoryId takes the returned id as-is, while the label changes only when both the
            // id and the name are present.
            mCategoryId = data.getIntExtra("select_tag_id", -1);
            if (mCategoryId != -1 && selectTag != null) {
                mGroupCategoryTag.setTextColor(Color.BLACK);
                mGroupCategoryTag.setText(selectTag);
            }
        }
    }

    /**
     * Adapter over the shared suggestion list; each call to getView inflates a new row showing one
     * string.
     */
    public class SuggestStringAdapter extends BaseAdapter {

        List<String> strings;

        public SuggestStringAdapter(List<String> strings) {
            this.strings = strings;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows.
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
            convertView = View.inflate(parent.getContext(), R.layout.view_item_tag_suggest, null);
            TextView tvSuggest = (TextView) convertView.findViewById(R.id.suggest_text);
            tvSuggest.setText(strings.get(position));
            return convertView;
        }
    }
}
