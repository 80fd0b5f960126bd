/*
 * Renders a group card with a logo (animated GIF or static), name, slogan, member count with
 * category, a decoration badge, an audio icon and a join button. bindModData stores the group in
 * mGroup, which both click paths read. A tap on the join button calls JoinGroupUtil and, on
 * success, marks the group joined and updates the button. Any other click opens the group screen.
 * inflateModView must run before bindModData, which dereferences the views it looks up without
 * null checks.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.Constants;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.JoinGroupUtil;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class RectangleGroupModView extends SimpleModView implements View.OnClickListener {

    private GifImageView mGroupImageView;
    private TextView mGroupType;
    private ImageView mGroupVip;

    private ImageView mModJoinGroupButton;

    public RectangleGroupModView(Context context) {
        // The shorter constructors chain to the three-argument one with a null attribute set and
        // style 0.
        this(context, null);
    }

    public RectangleGroupModView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleGroupModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_mod_rectangle_group_layout);

        mModTitle = (TextView) findViewById(R.id.mod_title);
        mModDesc = (TextView) findViewById(R.id.mod_desc);
        mGroupType = (TextView) findViewById(R.id.group_type);
        mGroupImageView = (GifImageView) findViewById(R.id.group_avatar);
        mGroupVip = (ImageView) findViewById(R.id.group_vip);

        mModJoinGroupButton = (ImageView) findViewById(R.id.mod_join_group);
        // The custom typeface is applied to the title only when the app is not set to use the
        // system font.
        if (!MONOApplication.getInstance().isUseSystemFont) {
            mModTitle.setTypeface(MONOApplication.getInstance().mYouH_508);
        }
    }

    @Override
    public void bindModData(Group group) {
        if (group != null) {
            this.mGroup = group;
            setOnClickListener(this);

            // A joined group gets a disabled button. An unjoined group gets an enabled button with
            // this view as its listener.
            if (this.mGroup.isJoined()) {
                mModJoinGroupButton.setEnabled(false);
            } else {
                mModJoinGroupButton.setEnabled(true);
                mModJoinGroupButton.setOnClickListener(this);
            }

            int width = ViewUtil.dpToPx(70);
            boolean isNetMobile = NetUtil.isMobile(getContext());
            ImageSubject logoImageSubject = mGroup.logo_url_thumb;
            String groupId = String.valueOf(mGroup.id);
            // The tag and drawable are reset before loading, so the previous group's logo does not
            // show while the new one loads.
            mGroupImageView.setTag(null);
            mGroupImageView.setImageDrawable(null);
            if (logoImageSubject != null && !TextUtils.isEmpty(logoImageSubject.raw)) {
                // A GIF logo is animated only when the network is not mobile. On mobile, the same
                // URL goes through the static rounded loader.
                if (ImageUtils.isGif(logoImageSubject) && !isNetMobile) {
                    // The thumb ImageSubject is tried first; the plain logo_url is used only when
                    // the thumb has no raw value. If neither is present the view stays empty.
                    showGifImageView(groupId, width, logoImageSubject.raw);
                } else {
                    showImageView(width, logoImageSubject.raw);
                }
            }else if (!TextUtils.isEmpty(mGroup.logo_url)){
                if (ImageUtils.isGifByUrl(mGroup.logo_url) && !isNetMobile) {
                    showGifImageView(groupId, width, mGroup.logo_url);
                } else {
                    showImageView(width, mGroup.logo_url);
                }
            }

            configureViewWithTitle(mGroup.name);
            configureViewWithDesc(mGroup.getGroupSloganDesc());

            mModJoinGroupButton.setImageResource(mGroup.isJoined() ? R.drawable.icon_group_joined : R.drawable.icon_tab_join_group);

            int groupDecResId = mGroup.getGroupIconResource();
            if (groupDecResId != 0) {
                mGroupVip.setVisibility(View.VISIBLE);
                mGroupVip.setImageResource(groupDecResId);
            } else {
                mGroupVip.setVisibility(View.GONE);
            }

            String groupType = mGroup.category;
            int group_member_num = mGroup.member_num;
            String memberNumStr = String.valueOf(group_member_num);
            if (group_member_num > 0) {
                //保留小数点后一位
                if (group_member_num > 10000) {
                    // Counts above 10000 are shown in units of 万 (ten thousand) with one decimal
                    // place. Integer division by 1000 drops the lower digits, then dividing by
                    // 10.0 gives the decimal: 123456 becomes 123, then "12.3万". Exactly 10000
                    // stays "10000".
                    memberNumStr = ((double) (group_member_num / 1000) * 1.0 / 10.0) + "万";
                }
                if (!TextUtils.isEmpty(groupType)) {
                    // The template reads as "N followers / category".
                    mGroupType.setText(String.format(Locale.CHINA, "%s人关注 / %s", memberNumStr, groupType));
                } else {
                    mGroupType.setText(String.format(Locale.CHINA, "%s人关注", memberNumStr));
                }
            } else {
                // With a member count of zero or less, only the category is shown, or nothing if
                // it is null.
                mGroupType.setText(String.format("%s", groupType == null ? "" : groupType));
            }

            // resId 0 removes any audio icon left over from an earlier bind. The padding is set
            // only when the icon appears.
            int resId = 0;
            if (mGroup.has_playlist){
                resId = R.drawable.icon_audio;
                mGroupType.setCompoundDrawablePadding(ViewUtil.dpToPx(5));
            }
            mGroupType.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    private void showImageView(int width, String url){
        if (mGroupImageView != null){
            // Static logos are loaded as width-by-width rounded rectangles with a corner radius of
            // 5.
            ImageLoaderHelper.loadRoundRectangleImage(url, mGroupImageView, width, width, 5);
        }
    }

    private void showGifImageView(String groupId, int width, String url){
        if (mGroupImageView != null){
            // The shared GIF loader receives the group id together with the URL, width and corner
            // radius.
            GifImageViewLoader imageViewLoader = GifImageViewLoader.sharedLoader(getContext());
            imageViewLoader.loadRoundGifImageToView(mGroupImageView, groupId, url, width, 5.0F);
        }
    }

    @Override
    public void onClick(final View v) {
        final int viewId = v.getId();
        if (viewId == R.id.mod_join_group) {
            JoinGroupUtil.joinGroup(getContext(), mGroup, new JoinGroupUtil.JoinGroupListener() {
                @Override
                public void onSuccess(int newRequest) {
                    // On success the in-memory group is marked joined and the button switches to
                    // the joined icon and is disabled.
                    mGroup.has_joined = 1;
                    mModJoinGroupButton.setImageResource(R.drawable.icon_group_joined);
                    mModJoinGroupButton.setEnabled(false);
                    if (newRequest == Constants.ALWAYS_ASK_PUSH) {
                        //弹出开启推送提示
                        JoinGroupUtil.showOpenPushDialog(getContext(), mGroup);
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            // Every click other than the join button, including a tap on the card itself, opens
            // the group with the source "explore".
            MONORouter.startGroupActivity(getContext(), mGroup, "explore");
        }
    }
}
