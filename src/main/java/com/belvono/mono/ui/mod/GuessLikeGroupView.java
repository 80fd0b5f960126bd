/*
 * A square card that inflates its own layout when constructed and fills it from a Group: a type
 * label, the name, a member count, a description and a background image. Clicking the card calls
 * the group's own onItemClick with the view's context.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.ugc.view.SquareItemLayout;
import com.belvono.mono.util.ImageLoaderHelper;

import java.util.Locale;

public class GuessLikeGroupView extends SquareItemLayout {

    ImageView mImageBackground;
    TextView mGroupType;
    TextView mGroupName;
    TextView mGroupMember;
    TextView mGroupDesc;


    public GuessLikeGroupView(Context context) {
        this(context, null);
    }

    public GuessLikeGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuessLikeGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors chain here, so each instance inflates and binds its layout once.
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_item_mod_guess_like, this);
        ButterKnife.bind(this);
    }

    public void bindGroupData(final Group group) {
        setOnClickListener(v -> group.onItemClick(getContext()));

        String type;
        // The VIP check takes priority over the discussion check, and a group matching neither
        // gets the third label.
        if (group.isMonoVipGroup()) {
            type = "造物主";
        } else if (group.isMonoDiscussGroup()) {
            type = "小组";
        } else {
            type = "主题站";
        }
        mGroupType.setText(type);

        mGroupName.setText(group.name);
        int member = group.member_num;
        String memberWithUnit = String.valueOf(member);
        // Counts above 10000 are shown in units of 10000 with one truncated decimal: 12345 gives
        // 12345/1000 = 12, then 12 * 1.0 / 10 = 1.2, so the text reads 1.2万人; exactly 10000 stays
        // 10000人.
        if (member > 10000) {
            memberWithUnit = member / 1000 * 1.0 / 10 + "万";
        }
        mGroupMember.setText(String.format(Locale.CHINA, "%s人", memberWithUnit));
        String desc = "";
        // The slogan comes first, the description is the fallback, and an empty string is shown
        // when both are empty.
        if (!TextUtils.isEmpty(group.slogan)) {
            desc = group.slogan;
        } else if (!TextUtils.isEmpty(group.description)) {
            desc = group.description;
        }
        mGroupDesc.setText(desc);

        ImageSubject image = group.thumb;
        // Without a thumb or a raw URL, the image view is left as it was.
        if (image != null
                && !TextUtils.isEmpty(image.raw)) {
            ImageLoaderHelper.loadNormalImage(image.raw, mImageBackground);
        }
    }

}
