/*
 * Shows one group as a row with a square avatar, a badge icon, a name and a slogan, and opens the
 * group when the row is tapped. The constructor inflates the row layout and binds its child views,
 * and `bindGroup` then fills them from a `Group`. An animated GIF avatar is shown only when the
 * thumbnail is a GIF and the device is not on a mobile network. Otherwise a static image is loaded
 * into the plain avatar view.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import pl.droidsonroids.gif.GifImageView;

public class GroupItemView extends RelativeLayout {

    @BindView(R.id.group_avatar_gif)
    GifImageView gifGroupAvatar;

    @BindView(R.id.group_avatar)
    ImageView groupAvatar;

    @BindView(R.id.icon_v)
    ImageView mIconV;

    @BindView(R.id.group_name)
    TextView mGroupName;

    @BindView(R.id.group_slogan)
    TextView mGroupSlogan;

    private int mAvatarSize;

    public GroupItemView(Context context) {
        this(context, null);
    }

    public GroupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout is inflated into this view itself, so the bound child views are direct
     * descendants. The avatar is always requested as a 40dp square.
     */
    private void initView() {
        inflate(getContext(), R.layout.item_group_horizontal, this);
        ButterKnife.bind(this);
        mAvatarSize = ViewUtil.dpToPx(40);
    }

    /**
     * A null group is ignored, which leaves whatever a previous bind put in the views.
     */
    public void bindGroup(Group group) {
        if (group != null) {
            final ImageSubject imageSubject = group.logo_url_thumb;
            boolean isGif = imageSubject != null && ImageUtils.isGif(imageSubject);
            // On a mobile network a GIF thumbnail falls through to the static branch, so only a
            // still image is loaded.
            if (isGif && !NetUtil.isMobile(getContext())) {
                gifGroupAvatar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the static avatar's space, so the layout does
                // not shift when the GIF view takes over.
                groupAvatar.setVisibility(View.INVISIBLE);
                // The group id, turned into a string, is passed as the first string argument, next
                // to the GIF's raw URL.
                GifImageViewLoader.sharedLoader(getContext()).loadGifCropBySize(gifGroupAvatar,
                        String.valueOf(group.id), imageSubject.raw, mAvatarSize, mAvatarSize);
            } else {
                // `logo_url` comes first, and the thumbnail's raw URL is used only when `logo_url`
                // is empty and that raw URL is non-empty.
                String coverImage = group.logo_url;
                if (TextUtils.isEmpty(coverImage) && imageSubject != null &&
                        !TextUtils.isEmpty(imageSubject.raw)) {
                    coverImage = imageSubject.raw;
                }
                gifGroupAvatar.setVisibility(View.GONE);
                groupAvatar.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayCropImageBySize(coverImage, mAvatarSize, mAvatarSize, groupAvatar);
            }
            int groupIconResource = group.getGroupIconResource();
            if (groupIconResource != 0) {
                mIconV.setVisibility(View.VISIBLE);
                mIconV.setImageResource(groupIconResource);
            } else {
                // INVISIBLE keeps the badge's space when the group has no icon, that is when the
                // resource id is 0.
                mIconV.setVisibility(View.INVISIBLE);
            }

            mGroupName.setText(group.name);
            mGroupSlogan.setText(group.getGroupSloganDesc());

            // The listener is replaced on every bind, so a reused row opens the group it was last
            // bound to.
            setOnClickListener(view -> group.onItemClick(getContext()));
        }
    }
}
