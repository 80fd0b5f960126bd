/*
 * Shows a content provider's profile from the Serializable "cp" intent extra: logo, name,
 * description and optional rows for weibo, wechat, website and app store. Each optional row is
 * made visible and wired to this activity's onClick only when its field is non-empty. Weibo and
 * wechat values are copied to the clipboard, while website and store links open in a browser, or
 * are copied when no app can handle them. If the extra is missing, initView is skipped, so nothing
 * is filled in and no listeners are attached, the exit button's included.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.belvono.mono.R;
import com.belvono.mono.model.ContentProvider;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.util.TextUtil;
import com.squareup.picasso.Picasso;

public class CpInfoActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.cp_img_logo)
    ImageView mCpLogo;
    @BindView(R.id.cp_txt_title)
    TextView mCpTitle;
    @BindView(R.id.cp_txt_from)
    TextView mCpFrom;
    @BindView(R.id.cp_txt_description)
    TextView mCpDesc;

    @BindView(R.id.cp_txt_weibo)
    TextView mCpWeiboName;
    @BindView(R.id.cp_txt_weibocopy)
    TextView mCopyWeiboLink;
    @BindView(R.id.cp_layout_weibo)
    RelativeLayout mCpLayoutWeibo;

    @BindView(R.id.cp_txt_weixin)
    TextView mCpWechatName;
    @BindView(R.id.cp_txt_weixincopy)
    TextView mCopyWechatLink;
    @BindView(R.id.cp_layout_weixin)
    RelativeLayout mCpLayoutWechat;

    @BindView(R.id.cp_txt_web)
    TextView mCpWebName;
    @BindView(R.id.cp_txt_webcopy)
    TextView mCopyWebLink;
    @BindView(R.id.cp_layout_web)
    RelativeLayout mCpLayoutWeb;

    @BindView(R.id.cp_txt_store)
    TextView mCpStoreLink;
    @BindView(R.id.cp_layout_store)
    RelativeLayout mCpLayoutStore;

    @BindView(R.id.cp_exit)
    ImageView mCpInfoExit;

    private ContentProvider mCpInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_cpinfo);
        // Fields marked with BindView stay null until this call, so it has to come before
        // initView.
        ButterKnife.bind(this);

        mCpInfo = (ContentProvider)getIntent().getSerializableExtra("cp");
        if (mCpInfo != null) {
            initView();
        }
    }

    private void initView() {
        // The avatar wins over avatar_large; with neither set, the logo keeps whatever the layout
        // supplies.
        if (mCpInfo.avatar != null && mCpInfo.avatar.length() > 0) {
            Picasso.with(this)
                    .load(mCpInfo.avatar)
                    .transform(new CircleTransform())
                    .into(mCpLogo);

        } else if (mCpInfo.avatar_large != null && mCpInfo.avatar_large.length() > 0) {
            Picasso.with(this)
                    .load(mCpInfo.avatar_large)
                    .transform(new CircleTransform())
                    .into(mCpLogo);
        }

        // Title and description are set without checks, so a null field shows as empty text.
        mCpTitle.setText(mCpInfo.screen_name);
        mCpDesc.setText(mCpInfo.description);

        if (mCpInfo.weibo_name != null && mCpInfo.weibo_name.length() > 0) {
            initWeiboView();
        }

        if (mCpInfo.wechat_uid != null && mCpInfo.wechat_uid.length() > 0) {
            initWechatView();
        }

        if (mCpInfo.web_site_url != null && mCpInfo.web_site_url.length() > 0) {
            initWebView();
        }

        if(mCpInfo.apk_store_url != null && mCpInfo.apk_store_url.length() > 0) {
            initStoreView();
        }

        mCpInfoExit.setOnClickListener(this);
    }


    private void initStoreView() {
        // Only the store text is clickable, and unlike the other rows it shows no URL.
        mCpLayoutStore.setVisibility(View.VISIBLE);
        mCpStoreLink.setOnClickListener(this);
    }

    private void initWebView() {
        mCpLayoutWeb.setVisibility(View.VISIBLE);
        mCpWebName.setText(mCpInfo.web_site_url);
        mCopyWebLink.setOnClickListener(this);
    }

    private void initWechatView() {
        mCpLayoutWechat.setVisibility(View.VISIBLE);
        mCpWechatName.setText(mCpInfo.wechat_uid);
        mCopyWechatLink.setOnClickListener(this);
    }

    private void initWeiboView() {
        mCpLayoutWeibo.setVisibility(View.VISIBLE);
        mCpWeiboName.setText(mCpInfo.weibo_name);
        mCopyWeiboLink.setOnClickListener(this);
    }

    /**
     * resolveActivity returns null when no installed app handles the ACTION_VIEW intent. The link
     * is then copied under the label "web" instead, which avoids the ActivityNotFoundException
     * that startActivity would throw.
     */
    private void openBrowser(String weburl) {
        Intent webintent=new Intent(Intent.ACTION_VIEW);
        Uri weburl_uri=Uri.parse(weburl);
        webintent.setData(weburl_uri);
        if (webintent.resolveActivity(getPackageManager()) != null) {
            startActivity(webintent);
        } else {
            TextUtil.copyToClipboard(this, weburl, "web");
        }
    }

    @Override
    public void onClick(View view) {
        // Listeners exist only on rows whose field was non-empty in initView, so each case below
        // runs only when its field is set.
        switch (view.getId()) {
            case R.id.cp_txt_weibocopy:
                TextUtil.copyToClipboard(this, mCpInfo.weibo_name, "weibo");
                break;
            case R.id.cp_txt_weixincopy:
                TextUtil.copyToClipboard(this, mCpInfo.wechat_uid, "wechat");
                break;
            case R.id.cp_txt_webcopy:
                openBrowser(mCpInfo.web_site_url);
                break;
            case R.id.cp_txt_store:
                openBrowser(mCpInfo.apk_store_url);
                break;
            // Closing goes through onBackPressed so the override below can drop the transition
            // animation.
            case R.id.cp_exit:
                onBackPressed();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both arguments turns off the enter and exit animations for the finish that
        // super.onBackPressed starts.
        overridePendingTransition(0, 0);
    }

}
