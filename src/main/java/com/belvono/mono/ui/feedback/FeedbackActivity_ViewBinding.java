/*
 * Wires a FeedbackActivity to its views. One constructor looks them up under the window's decor
 * view, the other under any given root, and each found view is stored in a field of the activity.
 * unbind later clears those fields and forgets the activity.
 */
package com.belvono.mono.ui.feedback;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the feedback screen: the chat list, the input with its send and photo buttons, and the
 * title. The screen sets its own listeners, so nothing here listens for clicks.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as spent.
   */
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // Searches the whole window, so the activity's content view must already be set, or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // string only names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mInputText = Utils.findRequiredViewAsType(source, R.id.inputText, "field 'mInputText'", EditText.class);
    target.mSubmitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'mSubmitButton'", ImageView.class);
    target.mUploadButton = Utils.findRequiredViewAsType(source, R.id.uploadButton, "field 'mUploadButton'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields nulled, the activity no longer holds on to the views.
    target.mListView = null;
    target.mInputText = null;
    target.mSubmitButton = null;
    target.mUploadButton = null;
    target.mTitle = null;
  }
}
