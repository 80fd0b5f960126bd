/*
 * A screen for composing a daily meow card from three user-entered parts: a sentence, a word of up
 * to four characters shown with its pinyin, and an author. Each part is edited through one shared
 * input panel whose confirm handler is rebound to whichever part was tapped. Three isHas flags
 * record which parts are filled, and configureBtnConfirm reads them to decide whether the confirm
 * button sends. Sending takes a bitmap snapshot of the card frame and uploads it, then posts a
 * CreateMeow to a path chosen by the launch key. On success it publishes an EventBus event;
 * mIsCancel lets the loading dialog's cancel stop the post after the upload.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.PostPersonMeowEvent;
import com.belvono.mono.model.request.CreateMeow;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.view.TextViewVertical;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateDailyMeowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by the confirm handlers in showSoftInputKeyboard and read only by configureBtnConfirm;
     * all three must be true before sending is enabled.
     */
    private boolean isHasContent = false, isHasWord = false, isHasAuthor = false;
    private int mId, mKind;
    /**
     * mSpeech holds the pinyin pieces joined with no separator, and mDate is fixed when the view
     * is built, so the posted date is the date the screen opened.
     */
    private String mKey, mAuthor, mContent, mWord, mSpeech, mDate;

    @BindView(R.id.author_tv) TextViewVertical mAuthorTv;
    @BindView(R.id.content_tv) TextViewVertical mContentTv;
    @BindView(R.id.date_tv) TextViewVertical mDateTv;
    @BindView(R.id.word_tv) TextViewVertical mWordTv;
    @BindView(R.id.word_pinyin) LinearLayout mWordPinyin;
    @BindView(R.id.first_speech_tv) TextView mFirstSpeech;
    @BindView(R.id.second_speech_tv) TextView mSecondSpeech;
    @BindView(R.id.third_speech_tv) TextView mThirdSpeech;
    @BindView(R.id.forth_speech_tv) TextView mForthSpeech;
    @BindView(R.id.btn_input_author) ImageView mBtnInputAuthor;
    @BindView(R.id.btn_input_content) ImageView mBtnInputContent;
    @BindView(R.id.btn_input_word) ImageView mBtnInputWord;
    @BindView(R.id.daily_signature_bg) ImageView mDailySignatureBg;
    @BindView(R.id.daily_signature_root) PercentRelativeLayout mDailySignatureView;
    @BindView(R.id.daily_signature_frame) FrameLayout mDailySignatureFrame;
    @BindView(R.id.input_view) LinearLayout mInputView;
    @BindView(R.id.edit_text) EditText mEditText;
    @BindView(R.id.btn_input_confirm) ImageView mBtnInputConfirm;
    @BindView(R.id.btn_input_cancel) ImageView mBtnInputCancel;
    @BindView(R.id.btn_close) ImageView mBtnClose;
    @BindView(R.id.btn_confirm) ImageView mBtnConfirm;
    @BindView(R.id.root_frame) FrameLayout mRootFrame;
    /**
     * Reset to false at the start of each send and set true by the loading dialog's cancel
     * callback. It is checked only in postMeow, so the image upload still runs after a cancel.
     */
    private boolean mIsCancel;

    /**
     * The key decides the post path in postMeow and must be "group", "campaign" or "personal". It
     * must not be null, since postMeow calls equals on it. pushInActivity runs only when the
     * caller is an Activity.
     */
    public static void createDailyMeow(Context context, int id, String key, int kind) {
        Intent intent = new Intent(context, CreateDailyMeowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key", key);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity)context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_daily_signature);
        ButterKnife.bind(this);
        // Missing extras leave id and kind at 0 and key at null.
        if (getIntent() != null) {
            mId     = getIntent().getIntExtra("id", 0);
            mKey    =  getIntent().getStringExtra("key");
            mKind   =  getIntent().getIntExtra("kind", 0);
        }
        initView();
    }

    private void initView() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // The card keeps a 710:740 width-to-height ratio. Multiplying before dividing keeps
        // integer precision; for example, a 1080 px width gives 740*1080/710 = 1125 px.
        int windowHeight = 740 * windowWidth / 710;

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootParams.width = windowWidth;
        rootParams.height = windowHeight;
        mDailySignatureFrame.setLayoutParams(rootParams);

        /**
         *  日期
         */
        mDate = DateUtil.formatChineseDate(System.currentTimeMillis());
        mDateTv.setText(mDate);
        mDateTv.setTextSize(ViewUtil.dpToPx(15));
        mDateTv.setTypeface(mMyApp.mXiuKai);
        /**
         * 内容
         */
        mContentTv.setText("日签内容");
        mContentTv.setTextSize(ViewUtil.dpToPx(20));
        mContentTv.setLineWidth(ViewUtil.dpToPx(30));
        mContentTv.setTypeface(mMyApp.mXiuKai);
        /**
         * 词语
         */
        mWordTv.setTextSize(ViewUtil.dpToPx(28));
        mWordTv.setText("词语");
        mWordTv.setTypeface(mMyApp.mXiuKai);

        mFirstSpeech.setTypeface(Typeface.SERIF);
        mSecondSpeech.setTypeface(Typeface.SERIF);
        mThirdSpeech.setTypeface(Typeface.SERIF);
        mForthSpeech.setTypeface(Typeface.SERIF);
        /**
         * 作者
         */
        mAuthorTv.setText("作者 说");
        mAuthorTv.setTextSize(ViewUtil.dpToPx(18));
        mAuthorTv.setTypeface(mMyApp.mXiuKai);
        // All these views go through onClick, which maps each group of three views to a single
        // input target.
        mContentTv.setOnClickListener(this);
        mAuthorTv.setOnClickListener(this);
        mWordTv.setOnClickListener(this);
        mWordPinyin.setOnClickListener(this);
        mBtnInputWord.setOnClickListener(this);
        mBtnInputContent.setOnClickListener(this);
        mBtnInputAuthor.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mBtnInputCancel.setOnClickListener(this);
        /**
         * 禁止输入数字
         */
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String editStr = stringFilter(editable.toString());
                if (!editable.toString().equals(editStr)) {
                    mEditText.setText(editStr);
                    mEditText.setSelection(editStr.length());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // btn_confirm reaches this switch only while configureBtnConfirm has this class as its
        // listener, that is, before all three parts are filled, so it just shows a tip.
        switch (view.getId()) {
            case R.id.btn_input_word:
            case R.id.word_pinyin:
            case R.id.word_tv:
                showSoftInputKeyboard(R.id.word_tv);
                break;
            case R.id.btn_input_content:
            case R.id.content_tv:
                showSoftInputKeyboard(R.id.content_tv);
                break;
            case R.id.btn_input_author:
            case R.id.author_tv:
                showSoftInputKeyboard(R.id.author_tv);
                break;
            case R.id.btn_input_cancel:
                hideInputView();
                break;
            case R.id.btn_close:
                onBackPressed();
                break;
            case R.id.btn_confirm:
                showTips("还未完成制作哟~");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void hideInputView() {
        // INVISIBLE rather than GONE keeps the panel's layout space, so the card does not shift
        // when it hides.
        mInputView.setVisibility(View.INVISIBLE);
        ViewUtil.hideSoftKeyboard(mEditText);
    }

    /**
     * 设置状态并根据ID弹出对应不同的输入键盘
     * @param inputId   输入框ID
     */
    private void showSoftInputKeyboard(int inputId) {
        // The text is cleared and a new confirm listener is installed on every open, so confirm
        // always writes to the part that opened the panel last.
        mInputView.setVisibility(View.VISIBLE);
        mEditText.setText("");
        ViewUtil.showSoftKeyboard(mEditText);
        switch (inputId) {
            case R.id.content_tv:
                mEditText.setHint("输入日签内容...");
                // setFilters replaces the whole filter array, so each part gets only its own
                // limit: 50 characters for the sentence, 4 for the word and 8 for the author;
                // digit removal comes from the watcher, not a filter.
                InputFilter[] contentFilters = {new InputFilter.LengthFilter(50)};
                mEditText.setFilters(contentFilters);
                mBtnInputConfirm.setOnClickListener(view -> {
                    // Blank or whitespace-only input leaves the panel open and keeps the earlier
                    // value, and the flag below is recomputed from that earlier value. Since these
                    // fields are never cleared, a part that was filled once stays counted.
                    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        mContent = mEditText.getText().toString().trim();
                        mContentTv.setText(mContent);
                        mContentTv.invalidate();
                        mBtnInputContent.setVisibility(View.GONE);
                        hideInputView();
                    }
                    isHasContent = !TextUtils.isEmpty(mContent);
                    configureBtnConfirm();
                });
                break;
            case R.id.word_tv:
                mEditText.setHint("输入要说的词语,不超过四个字...");
                InputFilter[] wordFilters = {new InputFilter.LengthFilter(4)};
                mEditText.setFilters(wordFilters);
                mBtnInputConfirm.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        mWord = mEditText.getText().toString().trim();
                        mWordTv.setText(mWord);
                        mWordTv.invalidate();
                        mBtnInputWord.setVisibility(View.GONE);
                        hideInputView();
                        // getWordSpeech can set isHasWord to false when pinyin conversion fails,
                        // but the next statement recomputes it from mWord, which overrides that
                        // value.
                        getWordSpeech(mWord);
                    }
                    isHasWord = !TextUtils.isEmpty(mWord);
                    configureBtnConfirm();
                });
                break;
            case R.id.author_tv:
                mEditText.setHint("输入作者...");
                InputFilter[] authorFilters = {new InputFilter.LengthFilter(8)};
                mEditText.setFilters(authorFilters);
                mBtnInputConfirm.setOnClickListener(view -> {
                    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        mAuthor = mEditText.getText().toString().trim();
                        // The " 说" suffix is only for display; mAuthor itself is posted without
                        // it.
                        mAuthorTv.setText(mAuthor + " 说");
                        mAuthorTv.invalidate();
                        mBtnInputAuthor.setVisibility(View.GONE);
                        hideInputView();
                    }
                    isHasAuthor = !TextUtils.isEmpty(mAuthor);
                    configureBtnConfirm();
                });
                break;
        }
    }

    /**
     * While any part is missing, the button shows the gray icon and routes to onClick, which shows
     * a tip. Once all three flags are true, it shows the green icon and a listener that opens the
     * loading dialog and sends.
     */
    private void configureBtnConfirm() {
        if (isHasContent && isHasAuthor && isHasWord) {
            mBtnConfirm.setImageResource(R.drawable.icon_confirm_green_done);
            mBtnConfirm.setOnClickListener(view -> {
                mIsCancel = false;
                // Cancelling the dialog only sets the flag; the upload already started in
                // sendDailyMeow continues, and postMeow then returns without posting.
                LoadingFragment.show(getSupportFragmentManager(), () -> {
                    mIsCancel = true;
                });
                sendDailyMeow();
            });
        } else {
            mBtnConfirm.setImageResource(R.drawable.icon_confirm_gray);
            mBtnConfirm.setOnClickListener(this);
        }
    }

    private void sendDailyMeow() {
        // getSnapshot is called twice: once for the bitmap that is uploaded, and again inside the
        // callback to read its size. The second call rebuilds the drawing cache from the frame,
        // whose size initView fixed.
        FileUtil.uploadBitmapByQiniu(getSnapshot(), imgUrl -> {
            CreateMeow createMeow = new CreateMeow();
            Bitmap bitmap = getSnapshot();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            createMeow.meow_type   = Meow.DAILY_MEOW;
            createMeow.word        = mWord;
            createMeow.pinyin      = mSpeech;
            createMeow.orator      = mAuthor;
            createMeow.sentence    = mContent;
            createMeow.img_url     = imgUrl;
            createMeow.img_height  = height;
            createMeow.img_width   = width;
            createMeow.date        = mDate;
            postMeow(createMeow);
        });
    }

    private void postMeow(CreateMeow createMeow) {
        if (mIsCancel) {
            return;
        }
        // For example, key "group" with id 12 and kind 3 gives "group/12/meow/kind/3/"; a key that
        // matches none of the three cases leaves the path empty.
        String path = "";
        if (mKey.equals("group")) {
            path = "group/" + mId + "/meow/kind/" + mKind + "/";
        } else if (mKey.equals("campaign")) {
            path = "campaign/" + mId + "/meow/";
        } else if (mKey.equals("personal")) {
            path = "personal/meow/";
        }
        ApiClient.init().createMeow(path, createMeow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // r == 0 means success. Personal posts publish PostPersonMeowEvent, and others
                    // publish PostMeowEvent carrying id, key and kind. finish() runs after both
                    // the success case and a non-zero r, but after a request error the screen
                    // stays open.
                    if (event.r == 0) {
                        Meow meow = event.meow;
                        if (mKey.equals("personal")) {
                            EventBus.getDefault().post(new PostPersonMeowEvent(meow));
                        } else {
                            PostMeowEvent postMeowEvent = new PostMeowEvent(mId, mKey, meow, mKind);
                            EventBus.getDefault().post(postMeowEvent);
                        }
                    } else {
                        showTips("内容创建失败");
                    }
                    finish();
                }, new ErrorHandlerProxy(e -> {
                    showTips("内容创建失败");
                    EventLogging.reportJsonFailed(this, e.toString());
                }));
    }

    private Bitmap getSnapshot() {
        // The old cache is destroyed first so getDrawingCache draws a fresh bitmap with the
        // current texts instead of returning one made before the latest edits.
        mDailySignatureFrame.destroyDrawingCache();
        mDailySignatureFrame.setDrawingCacheEnabled(true);
        return mDailySignatureFrame.getDrawingCache();
    }

    /**
     * 获取拼音
     * @param word  输入词语
     */
    private void getWordSpeech(String word) {
        String speech;
        try {
            // The pinyin comes back joined with commas and with tone marks. Splitting it yields
            // the pieces shown in up to four TextViews; a count outside 1–4 matches no case and
            // leaves the views as they were.
            speech = PinyinHelper.convertToPinyinString(word, ",", PinyinFormat.WITH_TONE_MARK);
        } catch (PinyinException e) {
            // On failure the pinyin views and mSpeech are cleared, and the null speech makes
            // isHasWord false, which skips the switch.
            speech = null;
            mSpeech = null;
            mFirstSpeech.setText("");
            mSecondSpeech.setVisibility(View.GONE);
            mThirdSpeech.setVisibility(View.GONE);
            mForthSpeech.setVisibility(View.GONE);
        }
        isHasWord = !TextUtils.isEmpty(speech);
        if (isHasWord) {
            String[] speechArray = speech.split(",");
            switch (speechArray.length) {
                case 1:
                    String speech_1 = speechArray[0];
                    int textSize_1 = getPinYinSize(speech_1);
                    mFirstSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_1);
                    mFirstSpeech.setText(speech_1);
                    mSecondSpeech.setVisibility(View.GONE);
                    mThirdSpeech.setVisibility(View.GONE);
                    mForthSpeech.setVisibility(View.GONE);
                    mSpeech = speechArray[0];
                    break;
                case 2:
                    String speech_21 = speechArray[0];
                    String speech_22 = speechArray[1];
                    // Each case sizes every visible line from the longest piece, so all pieces
                    // share one font size. The strict > picks the later piece on a tie; for
                    // example, "nǐ" and "hǎo" give "hǎo", length 3, so 14 sp.
                    String first = speech_21.length() > speech_22.length() ? speech_21 : speech_22;
                    int textSize_2 = getPinYinSize(first);
                    mFirstSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_2);
                    mSecondSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_2);
                    mFirstSpeech.setText(speech_21);
                    mSecondSpeech.setText(speech_22);
                    mSecondSpeech.setVisibility(View.VISIBLE);
                    mThirdSpeech.setVisibility(View.GONE);
                    mForthSpeech.setVisibility(View.GONE);
                    // Pieces are joined with no separator, so "nǐ" and "hǎo" are sent as "nǐhǎo".
                    mSpeech = speechArray[0] + speechArray[1];
                    break;
                case 3:
                    String speech_31 = speechArray[0];
                    String speech_32 = speechArray[1];
                    String speech_33 = speechArray[2];
                    String first3 = speech_31.length() > speech_32.length() ?
                            speech_31 : speech_32;
                    String second3 = first3.length() > speech_33.length() ?
                            first3 : speech_33;
                    int textSize_3 = getPinYinSize(second3);
                    mFirstSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_3);
                    mSecondSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_3);
                    mThirdSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_3);
                    mFirstSpeech.setText(speech_31);
                    mSecondSpeech.setText(speech_32);
                    mThirdSpeech.setText(speech_33);
                    mSecondSpeech.setVisibility(View.VISIBLE);
                    mThirdSpeech.setVisibility(View.VISIBLE);
                    mForthSpeech.setVisibility(View.GONE);
                    mSpeech = speechArray[0] + speechArray[1] + speechArray[2];
                    break;
                case 4:
                    String speech_41 = speechArray[0];
                    String speech_42 = speechArray[1];
                    String speech_43 = speechArray[2];
                    String speech_44 = speechArray[3];
                    String first4 = speech_41.length() > speech_42.length() ?
                            speech_41 : speech_42;
                    String second4 = first4.length() > speech_43.length() ?
                            first4 : speech_43;
                    String third4 = second4.length() > speech_44.length() ?
                            second4 : speech_44;
                    int textSize_4 = getPinYinSize(third4);
                    mFirstSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_4);
                    mSecondSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_4);
                    mThirdSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_4);
                    mForthSpeech.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize_4);
                    mFirstSpeech.setText(speech_41);
                    mSecondSpeech.setText(speech_42);
                    mThirdSpeech.setText(speech_43);
                    mForthSpeech.setText(speech_44);
                    mSecondSpeech.setVisibility(View.VISIBLE);
                    mThirdSpeech.setVisibility(View.VISIBLE);
                    mForthSpeech.setVisibility(View.VISIBLE);
                    mSpeech = speechArray[0] + speechArray[1] + speechArray[2] + speechArray[3];
                    break;
            }
        }
    }

    /**
     * Maps pinyin length to a text size in sp: empty or up to 4 characters gives 14, exactly 5
     * gives 12, and 6 or more gives 10; for example, "zhuàng" has 6 characters and gets 10.
     */
    public int getPinYinSize(String pinYin) {
        int result = 14;
        if (TextUtils.isEmpty(pinYin)) {
            return result;
        }
        int pinYinLength = pinYin.length();
        if (pinYinLength > 4 && pinYinLength < 6) {
            result = 12;
        } else if (pinYinLength >= 6) {
            result = 10;
        }
        return result;
    }

    /**
     *   去除字符串中的数字字符
     */
    public static String stringFilter(String str) {
        // Every ASCII digit is removed and all other characters are kept, for example "a1b22"
        // becomes "ab"; the pattern is compiled again on every call.
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
}
