/*
 * View binding that ButterKnife creates when GroupInfoDialogFragment calls ButterKnife.bind. The
 * constructor resolves all sixteen views by id and type from the inflated root and writes them
 * into the fragment's package-visible fields, and unbind() nulls them again.
 * findRequiredViewAsType throws if an id is missing from the layout and names the field in the
 * message, so renaming a field or id means the matching id and string here must change too.
 */
package com.belvono.mono.ui.group.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GroupInfoDialogFragment_ViewBinding implements Unbinder {
  private GroupInfoDialogFragment target;

  public GroupInfoDialogFragment_ViewBinding(GroupInfoDialogFragment target, View source) {
    // Kept so unbind() knows which fragment to clear; it is nulled there so a second call can be
    // detected.
    this.target = target;

    // The RecyclerView is configured later by initManagerMember, and only when the group has
    // admins.
    target.mManagerRecyclerView = Utils.findRequiredViewAsType(source, R.id.manager_recycler_view, "field 'mManagerRecyclerView'", RecyclerView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
    target.mMasterAvatar = Utils.findRequiredViewAsType(source, R.id.master_avatar, "field 'mMasterAvatar'", ImageView.class);
    target.mMasterName = Utils.findRequiredViewAsType(source, R.id.master_name, "field 'mMasterName'", TextView.class);
    target.mMasterInfo = Utils.findRequiredViewAsType(source, R.id.master_info, "field 'mMasterInfo'", TextView.class);
    target.mBtnDownloadText = Utils.findRequiredViewAsType(source, R.id.btn_download_text, "field 'mBtnDownloadText'", TextView.class);
    // The FrameLayout is the click target registered in initGroupInfo, and the separate text view
    // above it receives the label.
    target.mBtnDownload = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'mBtnDownload'", FrameLayout.class);
    target.mInfoWechatName = Utils.findRequiredViewAsType(source, R.id.info_wechat_name, "field 'mInfoWechatName'", TextView.class);
    target.mInfoWechatCopy = Utils.findRequiredViewAsType(source, R.id.info_wechat_copy, "field 'mInfoWechatCopy'", TextView.class);
    target.mInfoWechat = Utils.findRequiredViewAsType(source, R.id.info_wechat, "field 'mInfoWechat'", LinearLayout.class);
    target.mInfoWebsiteUrl = Utils.findRequiredViewAsType(source, R.id.info_website_url, "field 'mInfoWebsiteUrl'", TextView.class);
    target.mInfoWebsite = Utils.findRequiredViewAsType(source, R.id.info_website, "field 'mInfoWebsite'", LinearLayout.class);
    target.mInfoWeiboName = Utils.findRequiredViewAsType(source, R.id.info_weibo_name, "field 'mInfoWeiboName'", TextView.class);
    target.mInfoWeibo = Utils.findRequiredViewAsType(source, R.id.info_weibo, "field 'mInfoWeibo'", LinearLayout.class);
    target.mAdminList = Utils.findRequiredViewAsType(source, R.id.admin_list, "field 'mAdminList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GroupInfoDialogFragment target = this.target;
    // Calling unbind twice throws rather than clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any code that touches these fields gets null.
    target.mManagerRecyclerView = null;
    target.mGroupName = null;
    target.mGroupDesc = null;
    target.mMasterAvatar = null;
    target.mMasterName = null;
    target.mMasterInfo = null;
    target.mBtnDownloadText = null;
    target.mBtnDownload = null;
    target.mInfoWechatName = null;
    target.mInfoWechatCopy = null;
    target.mInfoWechat = null;
    target.mInfoWebsiteUrl = null;
    target.mInfoWebsite = null;
    target.mInfoWeiboName = null;
    target.mInfoWeibo = null;
    target.mAdminList = null;
  }
}
