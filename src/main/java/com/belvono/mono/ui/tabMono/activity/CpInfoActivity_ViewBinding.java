/*
 * Binds sixteen views of the Cp info screen into CpInfoActivity fields. They are a logo, title,
 * from text and description; then a name text, a copy text and a RelativeLayout row for each of
 * weibo, wechat and web; a store text with its row; and an exit image. unbind sets the same
 * sixteen fields back to null.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CpInfoActivity_ViewBinding implements Unbinder {
  private CpInfoActivity target;

  /**
   * The constructor and unbind name the same fields. A field added to one must be added to the
   * other, or unbind leaves it pointing at the old view.
   */
  public CpInfoActivity_ViewBinding(final CpInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view found is not of the given
    // class. The quoted field name appears in that error message.
    target.mCpLogo = Utils.findRequiredViewAsType(source, R.id.cp_img_logo, "field 'mCpLogo'", ImageView.class);
    target.mCpTitle = Utils.findRequiredViewAsType(source, R.id.cp_txt_title, "field 'mCpTitle'", TextView.class);
    target.mCpFrom = Utils.findRequiredViewAsType(source, R.id.cp_txt_from, "field 'mCpFrom'", TextView.class);
    target.mCpDesc = Utils.findRequiredViewAsType(source, R.id.cp_txt_description, "field 'mCpDesc'", TextView.class);
    target.mCpWeiboName = Utils.findRequiredViewAsType(source, R.id.cp_txt_weibo, "field 'mCpWeiboName'", TextView.class);
    target.mCopyWeiboLink = Utils.findRequiredViewAsType(source, R.id.cp_txt_weibocopy, "field 'mCopyWeiboLink'", TextView.class);
    target.mCpLayoutWeibo = Utils.findRequiredViewAsType(source, R.id.cp_layout_weibo, "field 'mCpLayoutWeibo'", RelativeLayout.class);
    target.mCpWechatName = Utils.findRequiredViewAsType(source, R.id.cp_txt_weixin, "field 'mCpWechatName'", TextView.class);
    target.mCopyWechatLink = Utils.findRequiredViewAsType(source, R.id.cp_txt_weixincopy, "field 'mCopyWechatLink'", TextView.class);
    target.mCpLayoutWechat = Utils.findRequiredViewAsType(source, R.id.cp_layout_weixin, "field 'mCpLayoutWechat'", RelativeLayout.class);
    target.mCpWebName = Utils.findRequiredViewAsType(source, R.id.cp_txt_web, "field 'mCpWebName'", TextView.class);
    target.mCopyWebLink = Utils.findRequiredViewAsType(source, R.id.cp_txt_webcopy, "field 'mCopyWebLink'", TextView.class);
    target.mCpLayoutWeb = Utils.findRequiredViewAsType(source, R.id.cp_layout_web, "field 'mCpLayoutWeb'", RelativeLayout.class);
    target.mCpStoreLink = Utils.findRequiredViewAsType(source, R.id.cp_txt_store, "field 'mCpStoreLink'", TextView.class);
    target.mCpLayoutStore = Utils.findRequiredViewAsType(source, R.id.cp_layout_store, "field 'mCpLayoutStore'", RelativeLayout.class);
    target.mCpInfoExit = Utils.findRequiredViewAsType(source, R.id.cp_exit, "field 'mCpInfoExit'", ImageView.class);
  }

  @Override
  public void unbind() {
    CpInfoActivity target = this.target;
    // A binding can be used once. After the first unbind the target is null, and any further call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCpLogo = null;
    target.mCpTitle = null;
    target.mCpFrom = null;
    target.mCpDesc = null;
    target.mCpWeiboName = null;
    target.mCopyWeiboLink = null;
    target.mCpLayoutWeibo = null;
    target.mCpWechatName = null;
    target.mCopyWechatLink = null;
    target.mCpLayoutWechat = null;
    target.mCpWebName = null;
    target.mCopyWebLink = null;
    target.mCpLayoutWeb = null;
    target.mCpStoreLink = null;
    target.mCpLayoutStore = null;
    target.mCpInfoExit = null;
  }
}
