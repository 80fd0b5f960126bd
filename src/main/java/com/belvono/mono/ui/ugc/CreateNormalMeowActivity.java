/*
 * Runs the screen for composing a text post over a square background image and sending it to an
 * endpoint chosen by the "key" extra. On start it fetches recommended textures and pictures, fills
 * a horizontal list from them and shows the first texture as the background. The tabs switch
 * lists, and a list tap or a photo path delivered through onNewIntent changes the background. The
 * flag mIsNeedUploadImage decides at confirm time whether the local photo is uploaded first or the
 * selected list image URL is sent directly. A loading dialog whose cancel sets mIsCancel guards
 * the request, and a successful reply is broadcast on EventBus before the screen closes.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.PostPersonMeowEvent;
import com.belvono.mono.model.request.CreateMeow;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.adapter.NormalMeowImageListAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateNormalMeowActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.iv_text_image)
    ImageView mTextImageView;

    @BindView(R.id.btn_change_font)
    ImageView mChangeTextFont;

    @BindView(R.id.btn_textures)
    ImageView mTexturesBackground;

    @BindView(R.id.btn_pics)
    ImageView mPicsBackground;

    @BindView(R.id.btn_capture)
    ImageView mCaptureBackground;

    @BindView(R.id.et_combined_text)
    EditText mCombinedEditText;

    @BindView(R.id.btn_close)
    ImageView mClose;

    @BindView(R.id.btn_confirm)
    ImageView mConfirm;

    @BindView(R.id.rec_background_recycler_view)
    RecyclerView mRecommendBackgroundRecyclerView;

    private TextView mDefaultFont;
    private TextView mStandardHandwritingFont;

    private PopupWindow mChangeFontPopupWindow;
    private int mPopUpViewBottomOffset;
    /**
     * Limit compared against the edit text's line count; set once in onCreate from the screen
     * width.
     */
    private int mTextMaxLines;
    /**
     * True selects the default font (font_id 1 in requests), false the handwriting font (font_id
     * 0).
     */
    private boolean isDefaultFont = true;
    /**
     * Snapshot of the text, taken before each edit together with lastCursorPosition, so an edit
     * that exceeds mTextMaxLines can be rolled back.
     */
    private String combineText;
    private int lastCursorPosition;
    /**
     * 2 for "group", 3 for "campaign", -1 for "personal" or any other key; -1 selects the personal
     * preview path.
     */
    private int mPublisherType = -1;
    private int mId;
    private String mKey;
    private int mKind;
    /**
     * Set by the loading dialog's cancel callback; postMeow checks it and drops the request.
     */
    private boolean mIsCancel;

    private NormalMeowImageListAdapter mNormalMeowImageListAdapter;
    /**
     * Parsed preview lists; stays null until the fetch succeeds, and while null, tab presses do
     * nothing.
     */
    private MeowImageListResponse mMeowImageListResponse;
    private String mSelectedImage;
    /**
     * Local photo path from the latest onNewIntent; it is sent only while mIsNeedUploadImage is
     * true.
     */
    private String mFilterImagePath;
    /**
     * True while the texture list is shown, false for pictures or before any list has loaded.
     */
    private boolean mCurrentImageState;
    /**
     * Set after a photo path arrives through onNewIntent; any list tap or tab press clears it, so
     * the list image is sent instead.
     */
    private boolean mIsNeedUploadImage = false;

    /**
     * Puts id, key and kind as extras that onCreate reads back; the transition call runs only for
     * an Activity context, so a plain Context just starts the screen.
     */
    public static void createNormalMeow(Context context,int id,String key,int kind){
        Intent intent = new Intent(context,CreateNormalMeowActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("key",key);
        intent.putExtra("kind",kind);
        context.startActivity(intent);
        if (context instanceof Activity)
            pushInActivity((Activity) context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_normal_bourgogne);
        ButterKnife.bind(this);
        if(getIntent()!=null){
            mId = getIntent().getIntExtra("id",0);
            mKey = getIntent().getStringExtra("key");
            mKind = getIntent().getIntExtra("kind",0);
            // Unknown keys leave mPublisherType at -1, so they fetch the personal preview list.
            if("group".equals(mKey)){
                mPublisherType = 2;
            }else if("campaign".equals(mKey)){
                mPublisherType = 3;
            }else if("personal".equals(mKey)){
                mPublisherType = -1;
            }
            fetchImageAndTexture();
        }
        // Example: on a 1080-pixel-wide screen where dpToPx gives 300 and 63, the limit is
        // (1080-300)/63 = 12.38, truncated to 12.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - ViewUtil.dpToPx(100);
        int textCharSize = ViewUtil.dpToPx(21);
        mTextMaxLines = (int) ((screenWidth*1.0)/textCharSize);
        initClickListener();
        initView();
        initPopUpWindow();
    }

    private void fetchImageAndTexture(){
        // With mPublisherType 2 and mId 15 the path becomes "pre_img/publisher/2/obj/15/";
        // Locale.CHINA only fixes how the numbers are formatted.
        String key = "personal_meow_pre_img/";
        if(mPublisherType != -1){
            key = String.format(Locale.CHINA,"pre_img/publisher/%d/obj/%d/",mPublisherType,mId);
        }
        ApiClient.init().commonGetRequest(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    try {
                        // The body is read as raw text and parsed with Gson; an empty body leaves
                        // mMeowImageListResponse as it was.
                        String jsonData = responseBody.string();
                        if (!TextUtils.isEmpty(jsonData)) {
                            mMeowImageListResponse = new Gson().fromJson(jsonData, MeowImageListResponse.class);
                            // Textures are shown first; this passes the state check because
                            // mCurrentImageState is still false.
                            updatePreMeowImageList(true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                },new ErrorHandlerProxy(throwable -> {LogUtil.e("create_normal","fetchImageAndTexture: failure");}));
    }

    private void updatePreMeowImageList(boolean isTexture){
        // Cleared even when the state check below skips the refresh, so tapping the current tab
        // still switches confirm back to sending the list image.
        mIsNeedUploadImage = false;
        // The flag starts false, so the first call with true runs. Repeating the same tab does
        // nothing. The flag flips only once a response has arrived, so a later call with the
        // same value still refreshes.
        if(mCurrentImageState!=isTexture&&mMeowImageListResponse!=null){
            mCurrentImageState = isTexture;
            if(mMeowImageListResponse!=null){
                List<ImageSubject>imageSubjects=null;
                if(isTexture){
                    imageSubjects = mMeowImageListResponse.textures;
                }else{
                    imageSubjects = mMeowImageListResponse.pics;
                }
                if(imageSubjects!=null&&imageSubjects.size()>0){
                    // The first item becomes the background; an empty or missing list leaves the
                    // previous background and adapter data, even though mCurrentImageState has
                    // already flipped.
                    mSelectedImage = imageSubjects.get(0).raw;
                    ImageLoaderHelper.loadFadeInImage(mSelectedImage,mTextImageView);
                    mNormalMeowImageListAdapter.setData(imageSubjects);
                    mRecommendBackgroundRecyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    private void initView() {
        mCombinedEditText.setMovementMethod(null);
        mCombinedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastCursorPosition = mCombinedEditText.getSelectionStart();  //获取当前光标位置
                combineText = mCombinedEditText.getText().toString();   //获取输入的照片文字信息

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches while the text is replaced, otherwise setText would
                // re-enter it; the rollback restores the pre-edit text and cursor when the new
                // line count exceeds mTextMaxLines.
                mCombinedEditText.removeTextChangedListener(this);
                if (mCombinedEditText.getLineCount() > mTextMaxLines) {
                    mCombinedEditText.setText(combineText);
                    mCombinedEditText.setSelection(lastCursorPosition);
                }
                mCombinedEditText.addTextChangedListener(this);
            }
        });

        mRecommendBackgroundRecyclerView.setHasFixedSize(true);
        mRecommendBackgroundRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mNormalMeowImageListAdapter = new NormalMeowImageListAdapter();
        mRecommendBackgroundRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecommendBackgroundRecyclerView.setAdapter(mNormalMeowImageListAdapter);
        ((SimpleItemAnimator) mRecommendBackgroundRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecommendBackgroundRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, (view, position) -> {
            mIsNeedUploadImage = false;
            //修改adapter中的是否选中状态，并取出现在使用的图片checked=true
            String checkedPosition = mNormalMeowImageListAdapter.updateImageSelected(position);
            // The returned value is compared as an image URL, so tapping the already-selected item
            // does not reload the background.
            if(!checkedPosition.equals(mSelectedImage)){
                mSelectedImage = checkedPosition;
                ImageLoaderHelper.loadFadeInImage(mSelectedImage,mTextImageView);
            }
        }));
    }

    private void initPopUpWindow() {

        View view = View.inflate(this, R.layout.view_change_font_popwindow, null);
        mDefaultFont = ButterKnife.findById(view, R.id.default_font);
        mStandardHandwritingFont = ButterKnife.findById(view, R.id.standard_handwriting_font);
        updateSelectedFontText();
        mDefaultFont.setOnClickListener(this);
        mStandardHandwritingFont.setOnClickListener(this);

        // Creating the PopupWindow
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The last argument makes the popup focusable, so it takes touches and back presses until
        // it is dismissed.
        mChangeFontPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mChangeFontPopupWindow.setFocusable(true);
        mChangeFontPopupWindow.setOutsideTouchable(true);
        // An empty background drawable is set so that the outside-touch setting above can close
        // the popup.
        mChangeFontPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        mChangeTextFont.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is known only after layout, so the offset is computed on the first
                // layout pass and the listener is then removed; e.g. a 144-pixel button plus 210
                // for 70dp gives 354.
                mPopUpViewBottomOffset = ViewUtil.dpToPx(70) + mChangeTextFont.getHeight();
                mChangeTextFont.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initClickListener() {
        mChangeTextFont.setOnClickListener(this);
        mTexturesBackground.setOnClickListener(this);
        mPicsBackground.setOnClickListener(this);
        mCaptureBackground.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // From here until a tab press or list tap, confirm uploads mFilterImagePath, and the list
        // selection is cleared to match.
        mIsNeedUploadImage = true;
        mNormalMeowImageListAdapter.unSelectAll();
        mRecommendBackgroundRecyclerView.scrollToPosition(0);
        mFilterImagePath = intent.getStringExtra("filter_image_path");
        // With an empty path the flag stays true, so confirm reaches sendMeowWithUpload and shows
        // its image error.
        if(!TextUtils.isEmpty(mFilterImagePath)){
            updateSelectedPhotoAsBackground(mFilterImagePath);
        }
    }

    private void updateSelectedPhotoAsBackground(String path) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Decodes the file at a square target of screen width; the mask drawable covers start,
        // failure and cancel, and mSelectedImage is left untouched.
        ImageLoader.getInstance().loadImage("file://" + path, new ImageSize(widthPixels ,widthPixels), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                mTextImageView.setImageResource(R.drawable.normal_meow_mask);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mTextImageView.setImageResource(R.drawable.normal_meow_mask);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mTextImageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mTextImageView.setImageResource(R.drawable.normal_meow_mask);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen pauses.
        ViewUtil.hideSoftKeyboard(mCombinedEditText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_font:
                ViewUtil.hideSoftKeyboard(mCombinedEditText);
                // The negative y offset from the layout listener lifts the popup above the button;
                // before the first layout the offset is zero.
                mChangeFontPopupWindow.showAsDropDown(v, ViewUtil.dpToPx(3), -mPopUpViewBottomOffset);
                break;
            case R.id.btn_textures:
                ViewUtil.hideSoftKeyboard(mCombinedEditText);
                updatePreMeowImageList(true);
                break;
            case R.id.btn_pics:
                ViewUtil.hideSoftKeyboard(mCombinedEditText);
                updatePreMeowImageList(false);
                break;
            case R.id.btn_capture:
                PhotoPickerActivity.launchPhotoPickerActivity(this, null, false);
                break;
            case R.id.btn_close:
                DialogUtil.showCloseTipDialog(this);
                break;
            case R.id.btn_confirm:
                // Trimmed so that whitespace-only text counts as empty; the trimmed text is what
                // gets sent.
                String combinedText = mCombinedEditText.getText().toString().trim();
                if(TextUtils.isEmpty(combinedText)){
                    showTips("文字不能为空");
                    return;
                }
                // Reset before each send; the loading dialog's cancel callback sets it so that a
                // later postMeow exits early.
                mIsCancel = false;
                LoadingFragment.show(getSupportFragmentManager(),()->{
                    mIsCancel = true;
                });
                // Picks the local photo after onNewIntent, otherwise the selected list image URL,
                // which is null if no list has loaded.
                if(mIsNeedUploadImage){
                    sendMeowWithUpload(combinedText,mFilterImagePath);
                }else{
                    sendMeow(combinedText,mSelectedImage);
                }
                break;
            case R.id.default_font:
                // Refreshes colors and typeface only on an actual change; the popup closes either
                // way.
                if (!isDefaultFont) {
                    isDefaultFont = true;
                    updateSelectedFontText();
                }
                mChangeFontPopupWindow.dismiss();
                break;
            case R.id.standard_handwriting_font:
                if (isDefaultFont) {
                    isDefaultFont = false;
                    updateSelectedFontText();
                }
                mChangeFontPopupWindow.dismiss();
                break;
        }
    }

    private void sendMeow(String combinedText,String url) {
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        CreateMeow createMeow = new CreateMeow();
        createMeow.meow_type = Meow.NORMAL_MEOW;
        createMeow.bg_url = url;
        createMeow.font_id = isDefaultFont ? 1 : 0;
        createMeow.text = combinedText;
        // The background is declared square at screen width, matching the square decode in
        // updateSelectedPhotoAsBackground.
        createMeow.bg_height = widthPixels;
        createMeow.bg_width = widthPixels;
        postMeow(createMeow);
    }

    private void updateSelectedFontText() {
        int selectedFontColor = getResources().getColor(R.color.font_text_select_color);
        int normalFontColor = getResources().getColor(R.color.font_text_normal_color);
        // With the system-font setting on, the default choice keeps the edit text's current
        // typeface instead of applying mYouH; handwriting always applies mXiuKai.
        boolean useSystemFont = AppMiscPreference.sharedContext().getSettingUseSystemFont();
        if (isDefaultFont) {
            mDefaultFont.setTextColor(selectedFontColor);
            mStandardHandwritingFont.setTextColor(normalFontColor);
            if(!useSystemFont)
                mCombinedEditText.setTypeface(MONOApplication.getInstance().mYouH);
        } else {
            mDefaultFont.setTextColor(normalFontColor);
            mStandardHandwritingFont.setTextColor(selectedFontColor);
            mCombinedEditText.setTypeface(MONOApplication.getInstance().mXiuKai);
        }
    }

    private void sendMeowWithUpload(String text,String filePath){
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        // Built before the upload and run with the uploaded image address s, producing the same
        // request as sendMeow.
        FileUtil.OnUploadQiniuComplete onUploadQiniuComplete = s->{
            CreateMeow createMeow = new CreateMeow();
            createMeow.meow_type = Meow.NORMAL_MEOW;
            createMeow.bg_url = s;
            createMeow.font_id = isDefaultFont ? 1 : 0;
            createMeow.text = text;
            createMeow.bg_height = widthPixels;
            createMeow.bg_width = widthPixels;
            postMeow(createMeow);
        };
        if(!TextUtils.isEmpty(filePath))
            FileUtil.uploadImageByQiniu(filePath,onUploadQiniuComplete);
        else {
            // There is no path to upload, so the loading dialog opened in onClick is closed here.
            LoadingFragment.dismissLoading();
            showTips("图片错误，请重试!");
        }
    }


    private void postMeow(CreateMeow createMeow){
        // A cancelled loading dialog stops the request only here; a cancel after this point does
        // not stop the post.
        if(mIsCancel){
            return;
        }
        if (mKey == null) {
            return;
        }
        // Example: key "group", id 15 and kind 2 give "group/15/meow/kind/2/"; unknown keys get an
        // empty path.
        String url;
        if (mKey.equals("group")) {
            url = "group/"+mId+"/meow/kind/"+mKind+"/";
        } else if (mKey.equals("campaign")) {
            url =  "campaign/"+mId+"/meow/";
        }else if(mKey.equals("personal")){
            url = "personal/meow/";
        }else {
            url = "";
        }
        ApiClient.init().createMeow(url,createMeow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createMonoEvent->{
                    LoadingFragment.dismissLoading();
                    // An r of 0 marks success; personal posts fire PostPersonMeowEvent, and others
                    // fire PostMeowEvent carrying the id, key and kind for listeners to match.
                    if(createMonoEvent.r==0){
                        Meow meow = createMonoEvent.meow;
                        if(mKey.equals("personal")){
                            EventBus.getDefault().post(new PostPersonMeowEvent(meow));
                        }else {
                            PostMeowEvent postMeowEvent = new PostMeowEvent(mId, mKey, meow, mKind);
                            EventBus.getDefault().post(postMeowEvent);
                        }


                    }else{
                        showTips("内容创建失败");
                    }
                    // Runs for both outcomes of a server reply; only the error path below keeps
                    // the screen open for a retry.
                    finish();
                },new ErrorHandlerProxy(throwable -> {
                    LoadingFragment.dismissLoading();
                    showTips("发送失败，请检查网络是否正常");
                    EventLogging.reportJsonFailed(this,throwable.toString());
                }));
    }

    /**
     * Gson target for the preview response; either list may be absent, which
     * updatePreMeowImageList treats as nothing to show.
     */
    public class MeowImageListResponse{
        public List<ImageSubject>textures;
        public List<ImageSubject>pics;
    }



}
