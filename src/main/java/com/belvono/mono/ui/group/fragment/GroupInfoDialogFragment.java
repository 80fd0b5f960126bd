/*
 * Displays a group's profile in a dialog: name, description, owner, an optional horizontal list of
 * admins and optional certification rows (client download, website, WeChat id, Weibo).
 * showInfoDialog stores the group and shows the dialog through the base class; initView then binds
 * the views and fills them from that stored group, admins first. Taps on the owner, the download
 * button and the WeChat copy button come back to onClick, while website and Weibo taps open an
 * external web view through their own lambdas. Every handler reads mGroup, so it must be set
 * before the dialog's view is built.
 */
package com.belvono.mono.ui.group.fragment;

import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.app.util.DownloadApkTask;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.group.adapter.GroupManagerRecyclerAdapter;
import com.belvono.mono.ui.tabMono.activity.UserLineActivity;
import com.belvono.mono.ui.tabMono.helper.BaseDialogFragment;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;

import java.util.Locale;

public class GroupInfoDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_dialog_group_info;
    }

    @BindView(R.id.manager_recycler_view)
    RecyclerView mManagerRecyclerView;

    @BindView(R.id.group_name)
    TextView mGroupName;
    @BindView(R.id.group_desc)
    TextView mGroupDesc;

    @BindView(R.id.master_avatar)
    ImageView mMasterAvatar;
    @BindView(R.id.master_name)
    TextView mMasterName;
    @BindView(R.id.master_info)
    TextView mMasterInfo;

    @BindView(R.id.btn_download_text)
    TextView mBtnDownloadText;
    @BindView(R.id.btn_download)
    FrameLayout mBtnDownload;

    @BindView(R.id.info_wechat_name)
    TextView mInfoWechatName;
    @BindView(R.id.info_wechat_copy)
    TextView mInfoWechatCopy;
    @BindView(R.id.info_wechat)
    LinearLayout mInfoWechat;

    @BindView(R.id.info_website_url)
    TextView mInfoWebsiteUrl;
    @BindView(R.id.info_website)
    LinearLayout mInfoWebsite;

    @BindView(R.id.info_weibo_name)
    TextView mInfoWeiboName;
    @BindView(R.id.info_weibo)
    LinearLayout mInfoWeibo;

    @BindView(R.id.admin_list)
    LinearLayout mAdminList;

    /**
     * The only data source for the dialog; it is set by showInfoDialog and read by every later
     * step.
     */
    private Group mGroup;

    /**
     * A null group returns before anything is shown, so the caller gets no dialog rather than an
     * empty one.
     */
    public void showInfoDialog(FragmentManager fragmentManager, Group group) {
        if (group == null) {
            return;
        }
        // Assigned before show() so the group is in place when initView runs.
        mGroup = group;
        super.show(fragmentManager);
    }

    @Override
    protected void initView(View rootView) {
        // Binding comes first because both init steps below write to the bound fields.
        ButterKnife.bind(this, rootView);

        initManagerMember();

        initGroupInfo();
    }

    private void initGroupInfo() {
        if (mGroup == null) {
            return;
        }

        // An empty name or description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mGroup.name)) {
            mGroupName.setText(mGroup.name);
        }

        if (!TextUtils.isEmpty(mGroup.description)) {
            mGroupDesc.setText(mGroup.description);
        }

        // The avatar becomes clickable only when it has a URL, and the name only when it has text,
        // so onClick's owner cases fire only for content that is shown.
        if (!TextUtils.isEmpty(mGroup.master_info.avatar_url)) {
            ImageLoaderHelper.loadAvatarImage(mGroup.master_info.avatar_url, mMasterAvatar);
            mMasterAvatar.setOnClickListener(this);
        }

        if (!TextUtils.isEmpty(mGroup.master_info.name)) {
            mMasterName.setText(mGroup.master_info.name);
            mMasterName.setOnClickListener(this);
        }
        // Set with no emptiness check, unlike the fields above.
        mMasterInfo.setText(mGroup.master_info.getUserInfo());

        // With no certification data, every optional row is hidden. Otherwise each row is shown or
        // hidden by its own field; for example, a cert with only wechat_id shows the WeChat row
        // and hides the download, website and Weibo rows.
        if (mGroup.cert != null) {
            if (TextUtils.isEmpty(mGroup.cert.android_download_url)) {
                mBtnDownload.setVisibility(View.GONE);
            } else {
                mBtnDownload.setVisibility(View.VISIBLE);
                // Puts the name from getCpAppName into the "download %s client" label.
                mBtnDownloadText.setText(String.format(Locale.CHINA,
                        "下载%s客户端", mGroup.getCpAppName()));
                mBtnDownload.setOnClickListener(this);
            }

            if (TextUtils.isEmpty(mGroup.cert.home_page)) {
                mInfoWebsite.setVisibility(View.GONE);
            } else {
                mInfoWebsiteUrl.setText(mGroup.cert.home_page);
                // The lambda reads mGroup.cert when the row is tapped, not when the listener is
                // set.
                mInfoWebsiteUrl.setOnClickListener(view -> {
                    MONORouter.startExternalWebView(getContext(), mGroup.cert.home_page);
                });
                mInfoWebsite.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mGroup.cert.wechat_id)) {
                mInfoWechat.setVisibility(View.GONE);
            } else {
                mInfoWechatName.setText(mGroup.cert.wechat_id);
                mInfoWechatCopy.setOnClickListener(this);
                mInfoWechat.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mGroup.cert.weibo_url)) {
                mInfoWeibo.setVisibility(View.GONE);
            } else {
                mInfoWeiboName.setText(mGroup.cert.weibo_url);
                mInfoWeiboName.setOnClickListener(view -> {
                    MONORouter.startExternalWebView(getContext(), mGroup.cert.weibo_url);
                });
                mInfoWeibo.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnDownload.setVisibility(View.GONE);
            mInfoWebsite.setVisibility(View.GONE);
            mInfoWechat.setVisibility(View.GONE);
            mInfoWeibo.setVisibility(View.GONE);
        }
    }

    private void initManagerMember() {
        if (mGroup == null) {
            return;
        }

        //  设置管理员列表
        if (mGroup.admin_data == null || mGroup.admin_data.size() == 0) {
            //  无管理员时隐藏列表
            mAdminList.setVisibility(View.GONE);
        } else {
            // The list scrolls horizontally with a fixed size, and the adapter gets the admin data
            // before it is attached.
            mAdminList.setVisibility(View.VISIBLE);
            GroupManagerRecyclerAdapter adapter = new GroupManagerRecyclerAdapter(getContext());
            mManagerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            mManagerRecyclerView.setHasFixedSize(true);
            adapter.setGroupManagerData(mGroup.admin_data);
            mManagerRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case relies on initGroupInfo registering its listener only when the data it needs
        // exists: the download button only with a non-empty URL, and the copy button only with a
        // WeChat id.
        switch (v.getId()) {
            case R.id.btn_download:
                ToastUtil.showMessage(getContext(), "开始下载" + mGroup.getCpAppName() + "客户端");
                new DownloadApkTask(getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        mGroup.cert.android_download_url);
                break;
            case R.id.info_wechat_copy:
                // Copies the WeChat id to the clipboard under the label "cp".
                TextUtil.copyToClipboard(getContext(), mGroup.cert.wechat_id, "cp");
                break;
            case R.id.master_avatar:
            case R.id.master_name:
                // Both the avatar and the name open the owner's user page.
                UserLineActivity.launchUserLine(getContext(), mGroup.master_info);
                break;
        }
    }
}
