/*
 * Shows a group as a tile with an avatar, name, slogan and a type line, and opens the group's page
 * with the source "explore" when tapped. bindModData picks the avatar source and whether to show
 * it as a gif or a static image. It then builds the type line from the group's kind, its category
 * and its member count.
 */
package com.belvono.mono.ui.mod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.helper.GifImageViewLoader;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class SquareGroupModView extends SimpleModView implements
		View.OnClickListener {

	private ImageView mGroupImageView;
	private GifImageView mGroupGifImageView;

	private TextView mGroupType;
	private ImageView mGroupVip;

	public SquareGroupModView(Context context) {
		this(context, null);
	}

	public SquareGroupModView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareGroupModView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void inflateModView() {
		setContentView(R.layout.view_mod_square_group_layout);
		mModTitle = (TextView) findViewById(R.id.mod_title);
		mModDesc = (TextView) findViewById(R.id.mod_desc);
		mGroupType = (TextView) findViewById(R.id.group_type);
		mGroupImageView = (ImageView) findViewById(R.id.group_avatar);
		mGroupGifImageView = (GifImageView) findViewById(R.id.group_gif_avatar);
		mGroupVip = (ImageView) findViewById(R.id.group_vip);
	}

	@Override
	public void bindModData(Group group) {
		if (group == null) {
			return;
		}
		// The group is stored only when it is non-null, so a null bind keeps the previous group as
		// the click target.
		mGroup = group;
		setOnClickListener(this);

		// Avatars are requested as a 100dp square crop.
		int size = ViewUtil.dpToPx(100);

		boolean isMobile = NetUtil.isMobile(getContext());

		// 加载图片
		ImageSubject imgSubject = group.logo_url_thumb;
		// The thumb's raw url is preferred and logo_url is the fallback; with neither, the avatar
		// views are left as they were. A gif is animated only off a mobile network; otherwise the
		// same url is shown as a static crop.
		if (imgSubject != null && !TextUtils.isEmpty(imgSubject.raw)) {
			if (ImageUtils.isGif(imgSubject) && !isMobile) {
				showGifImageView(size, imgSubject.raw);
			} else {
				showImageView(size, imgSubject.raw);
			}
		} else {
			if (!TextUtils.isEmpty(group.logo_url)) {
				if (ImageUtils.isGifByUrl(group.logo_url) && !isMobile) {
					showGifImageView(size, group.logo_url);
				} else {
					showImageView(size, group.logo_url);
				}
			}
		}

		configureViewWithTitle(group.name);
		configureViewWithDesc(group.getGroupSloganDesc());

		// 加载小组类型
		String style;
		// Exactly one of three fixed labels is chosen. The vip badge is shown only for the first
		// kind and hidden otherwise, which also resets it when the view is bound again.
		if (group.isMonoVipGroup()) {
			style = "造物主";
			mGroupVip.setVisibility(View.VISIBLE);
		} else {
			mGroupVip.setVisibility(View.GONE);
			if (group.isMonoDiscussGroup()) {
				style = "小组";
			} else {
				style = "主题站";
			}
		}

		// The member count appears only when the category is non-empty and the count is positive;
		// otherwise the label is shown alone.
		if (!TextUtils.isEmpty(group.category)) {
			int member_num = group.member_num;
			String member = String.valueOf(member_num);
			if (member_num > 0) {
				if (member_num > 10000) {
					// Integer division drops the last three digits before the conversion to
					// double, so the value is truncated to one decimal: 12345 gives 12, then 1.2,
					// shown as 1.2 with the unit suffix. Counts up to exactly 10000 stay as plain
					// digits.
					double tenThousands = member_num / 1000;
					tenThousands = tenThousands * 1.0;
					tenThousands = tenThousands / 10;
					member = tenThousands + "万";
				}
				mGroupType.setText(String.format(Locale.CHINA, "%s人 / %s",
						member, style));
			} else {
				mGroupType.setText(style);
			}
		} else {
			mGroupType.setText(style);
		}
	}

	/**
	 * showImageView and showGifImageView switch the two avatar views in opposite directions so
	 * only one is visible, and each skips a view the layout did not provide.
	 */
	private void showImageView(int size, String url) {
		if (mGroupImageView != null) {
			mGroupImageView.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayCropImageBySize(url, size, size,
					mGroupImageView);
		}
		if (mGroupGifImageView != null) {
			mGroupGifImageView.setVisibility(View.GONE);
		}
	}

	private void showGifImageView(int size, String url) {
		if (mGroupImageView != null) {
			mGroupImageView.setVisibility(View.GONE);
		}
		if (mGroupGifImageView != null) {
			mGroupGifImageView.setVisibility(View.VISIBLE);
			GifImageViewLoader loader = GifImageViewLoader
					.sharedLoader(getContext());
			loader.loadGifCropBySize(mGroupGifImageView, url, url, size, size);
		}

	}

	@Override
	public void onClick(View v) {
		// Opens the group stored by the last non-null bind.
		MONORouter.startGroupActivity(getContext(), mGroup, "explore");
	}
}
