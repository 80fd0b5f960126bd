/*
 * Connects the conversation screen's list, camera and send buttons, text input, user avatar, user
 * name and settings button to the activity's fields from the view tree passed in, and unbind sets
 * them back to null. Every lookup is required, so a layout lacking any of these ids, or holding a
 * view of another class there, throws on bind.
 */
package com.belvono.mono.ui.comment.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ConversationActivity_ViewBinding implements Unbinder {
  private ConversationActivity target;

  public ConversationActivity_ViewBinding(final ConversationActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.conversation_list_view, "field 'mListView'", ListView.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'mBtnCamera'", ImageView.class);
    target.messageSubmit = Utils.findRequiredViewAsType(source, R.id.messageSubmit, "field 'messageSubmit'", ImageView.class);
    // This is the app's own R.id.content from com.belvono.mono.R, not android.R.id.content.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
    target.user_avatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'user_avatar'", ImageView.class);
    target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
    // The field btn_setting is bound to the id conversation_setting, so renaming either side means
    // updating this line and the matching one in unbind.
    target.btn_setting = Utils.findRequiredViewAsType(source, R.id.conversation_setting, "field 'btn_setting'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConversationActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBtnCamera = null;
    target.messageSubmit = null;
    target.content = null;
    target.user_avatar = null;
    target.user_name = null;
    target.btn_setting = null;
  }
}
