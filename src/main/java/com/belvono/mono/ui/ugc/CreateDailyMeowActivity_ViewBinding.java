/*
 * Binds each view field of CreateDailyMeowActivity to the view with its id and later clears those
 * fields. The two-argument constructor looks up every id under the given source view with
 * Utils.findRequiredViewAsType. That lookup throws, naming the field, if a view is missing or has
 * another type. The one-argument constructor uses the activity's window decor view as the source.
 * unbind nulls every field and the stored target, so each binding can be cleared only once.
 */
package com.belvono.mono.ui.ugc;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.ugc.view.TextViewVertical;

public class CreateDailyMeowActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks this binding as already cleared.
   */
  private CreateDailyMeowActivity target;

  public CreateDailyMeowActivity_ViewBinding(CreateDailyMeowActivity target) {
    // The decor view is the root of the whole window, so any id in the activity's content layout
    // can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  public CreateDailyMeowActivity_ViewBinding(CreateDailyMeowActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception thrown when the id is absent or the
    // view is not a FrameLayout.
    target.mRootFrame = Utils.findRequiredViewAsType(source, R.id.root_frameLayout, "field 'mRootFrame'", FrameLayout.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mBtnClose'", ImageView.class);
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", ImageView.class);
    target.mBtnInputContent = Utils.findRequiredViewAsType(source, R.id.btn_input_content, "field 'mBtnInputContent'", ImageView.class);
    target.mBtnInputWord = Utils.findRequiredViewAsType(source, R.id.btn_input_word, "field 'mBtnInputWord'", ImageView.class);
    target.mBtnInputAuthor = Utils.findRequiredViewAsType(source, R.id.btn_input_author, "field 'mBtnInputAuthor'", ImageView.class);
    // Author, date, content and word texts use the custom TextViewVertical type, so the layout
    // must declare those ids with that class or the cast check fails.
    target.mAuthorTv = Utils.findRequiredViewAsType(source, R.id.author_tv, "field 'mAuthorTv'", TextViewVertical.class);
    target.mDailySignatureBg = Utils.findRequiredViewAsType(source, R.id.daily_signature_bg, "field 'mDailySignatureBg'", ImageView.class);
    target.mDateTv = Utils.findRequiredViewAsType(source, R.id.date_tv, "field 'mDateTv'", TextViewVertical.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.content_tv, "field 'mContentTv'", TextViewVertical.class);
    target.mWordTv = Utils.findRequiredViewAsType(source, R.id.word_tv, "field 'mWordTv'", TextViewVertical.class);
    target.mWordPinyin = Utils.findRequiredViewAsType(source, R.id.word_pinyin, "field 'mWordPinyin'", LinearLayout.class);
    // Four separate TextViews under ids word_speech_first to word_speech_forth; the field for the
    // fourth keeps the spelling "Forth".
    target.mFirstSpeech = Utils.findRequiredViewAsType(source, R.id.word_speech_first, "field 'mFirstSpeech'", TextView.class);
    target.mSecondSpeech = Utils.findRequiredViewAsType(source, R.id.word_speech_second, "field 'mSecondSpeech'", TextView.class);
    target.mThirdSpeech = Utils.findRequiredViewAsType(source, R.id.word_speech_third, "field 'mThirdSpeech'", TextView.class);
    target.mForthSpeech = Utils.findRequiredViewAsType(source, R.id.word_speech_forth, "field 'mForthSpeech'", TextView.class);
    target.mDailySignatureView = Utils.findRequiredViewAsType(source, R.id.daily_signature_view, "field 'mDailySignatureView'", PercentRelativeLayout.class);
    target.mDailySignatureFrame = Utils.findRequiredViewAsType(source, R.id.daily_signature_frame, "field 'mDailySignatureFrame'", FrameLayout.class);
    target.mInputView = Utils.findRequiredViewAsType(source, R.id.input_view, "field 'mInputView'", LinearLayout.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_input_view, "field 'mEditText'", EditText.class);
    target.mBtnInputCancel = Utils.findRequiredViewAsType(source, R.id.btn_input_cancel, "field 'mBtnInputCancel'", ImageView.class);
    target.mBtnInputConfirm = Utils.findRequiredViewAsType(source, R.id.btn_input_confirm, "field 'mBtnInputConfirm'", ImageView.class);
  }

  @Override
  public void unbind() {
    CreateDailyMeowActivity target = this.target;
    // A second unbind call fails loudly here instead of nulling fields of an activity this binding
    // no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared so that any later unbind hits the check above.
    this.target = null;

    // Each view reference the constructor set is nulled in the same order, releasing the
    // activity's hold on the view tree.
    target.mRootFrame = null;
    target.mBtnClose = null;
    target.mBtnConfirm = null;
    target.mBtnInputContent = null;
    target.mBtnInputWord = null;
    target.mBtnInputAuthor = null;
    target.mAuthorTv = null;
    target.mDailySignatureBg = null;
    target.mDateTv = null;
    target.mContentTv = null;
    target.mWordTv = null;
    target.mWordPinyin = null;
    target.mFirstSpeech = null;
    target.mSecondSpeech = null;
    target.mThirdSpeech = null;
    target.mForthSpeech = null;
    target.mDailySignatureView = null;
    target.mDailySignatureFrame = null;
    target.mInputView = null;
    target.mEditText = null;
    target.mBtnInputCancel = null;
    target.mBtnInputConfirm = null;
  }
}
