package com.belvono.mono.ui.tabMono.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * ButterKnife finds this class by the target class name plus "$$ViewInjector". It runs inject from
 * ButterKnife.inject(this), which must come after setContentView so every id below can be found.
 */
public class CpInfoActivity$$ViewInjector<T extends CpInfoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the given field description if the id is absent, and castView
    // fails if the view is not the field's type. So every id here, cp_txt_from included, must
    // exist in activity_dialog_cpinfo with a matching view type.
    view = finder.findRequiredView(source, R.id.cp_img_logo, "field 'mCpLogo'");
    target.mCpLogo = finder.castView(view, R.id.cp_img_logo, "field 'mCpLogo'");
    view = finder.findRequiredView(source, R.id.cp_txt_title, "field 'mCpTitle'");
    target.mCpTitle = finder.castView(view, R.id.cp_txt_title, "field 'mCpTitle'");
    view = finder.findRequiredView(source, R.id.cp_txt_from, "field 'mCpFrom'");
    target.mCpFrom = finder.castView(view, R.id.cp_txt_from, "field 'mCpFrom'");
    view = finder.findRequiredView(source, R.id.cp_txt_description, "field 'mCpDesc'");
    target.mCpDesc = finder.castView(view, R.id.cp_txt_description, "field 'mCpDesc'");
    view = finder.findRequiredView(source, R.id.cp_txt_weibo, "field 'mCpWeiboName'");
    target.mCpWeiboName = finder.castView(view, R.id.cp_txt_weibo, "field 'mCpWeiboName'");
    view = finder.findRequiredView(source, R.id.cp_txt_weibocopy, "field 'mCopyWeiboLink'");
    target.mCopyWeiboLink = finder.castView(view, R.id.cp_txt_weibocopy, "field 'mCopyWeiboLink'");
    view = finder.findRequiredView(source, R.id.cp_layout_weibo, "field 'mCpLayoutWeibo'");
    target.mCpLayoutWeibo = finder.castView(view, R.id.cp_layout_weibo, "field 'mCpLayoutWeibo'");
    view = finder.findRequiredView(source, R.id.cp_txt_weixin, "field 'mCpWechatName'");
    target.mCpWechatName = finder.castView(view, R.id.cp_txt_weixin, "field 'mCpWechatName'");
    view = finder.findRequiredView(source, R.id.cp_txt_weixincopy, "field 'mCopyWechatLink'");
    target.mCopyWechatLink = finder.castView(view, R.id.cp_txt_weixincopy, "field 'mCopyWechatLink'");
    view = finder.findRequiredView(source, R.id.cp_layout_weixin, "field 'mCpLayoutWechat'");
    target.mCpLayoutWechat = finder.castView(view, R.id.cp_layout_weixin, "field 'mCpLayoutWechat'");
    view = finder.findRequiredView(source, R.id.cp_txt_web, "field 'mCpWebName'");
    target.mCpWebName = finder.castView(view, R.id.cp_txt_web, "field 'mCpWebName'");
    view = finder.findRequiredView(source, R.id.cp_txt_webcopy, "field 'mCopyWebLink'");
    target.mCopyWebLink = finder.castView(view, R.id.cp_txt_webcopy, "field 'mCopyWebLink'");
    view = finder.findRequiredView(source, R.id.cp_layout_web, "field 'mCpLayoutWeb'");
    target.mCpLayoutWeb = finder.castView(view, R.id.cp_layout_web, "field 'mCpLayoutWeb'");
    view = finder.findRequiredView(source, R.id.cp_txt_store, "field 'mCpStoreLink'");
    target.mCpStoreLink = finder.castView(view, R.id.cp_txt_store, "field 'mCpStoreLink'");
    view = finder.findRequiredView(source, R.id.cp_layout_store, "field 'mCpLayoutStore'");
    target.mCpLayoutStore = finder.castView(view, R.id.cp_layout_store, "field 'mCpLayoutStore'");
    view = finder.findRequiredView(source, R.id.cp_exit, "field 'mCpInfoExit'");
    target.mCpInfoExit = finder.castView(view, R.id.cp_exit, "field 'mCpInfoExit'");
  }

  /**
   * Nulls every injected field so the target no longer holds its views. Code touching these fields
   * afterwards sees null.
   */
  @Override public void reset(T target) {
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
