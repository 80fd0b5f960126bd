/*
 * Shows a tea cover card with a background image, a date, a morning or afternoon icon and a title,
 * and opens the tea's home-line screen when clicked. The constructor inflates the layout and sizes
 * the cover frame, configure() fills the views from a TeaItem, and onItemViewClick() uses the
 * stored item, so configure() must run before a click.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.homeline.activity.HomeLineActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

public class MonoTeaCoverView extends BaseView {

    private ImageView mMonoTeaCoverImage;
    private ImageView mMonoTeaTypeIcon;
    private TextView mMonoTeaTitle;
    private TextView mMonoTeaDate;
    private TeaItem mTea;

    public MonoTeaCoverView(Context context) {
        super(context);
        inflateTeaCoverView();
    }

    public void inflateTeaCoverView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attach set to true adds the layout's children to this view, so the
        // lookups below find them.
        View view = inflater.inflate(R.layout.view_feed_head_layout, this, true);

        FrameLayout monoTeaCoverFrame = (FrameLayout)view.findViewById(R.id.mono_tea_cover_frame);
        mMonoTeaCoverImage = (ImageView)view.findViewById(R.id.mono_tea_cover_image);
        mMonoTeaTypeIcon = (ImageView)view.findViewById(R.id.mono_tea_type_icon);
        mMonoTeaDate = (TextView)view.findViewById(R.id.mono_tea_date);
        mMonoTeaTitle = (TextView)view.findViewById(R.id.mono_tea_title);

        // The cast needs the cover frame's parent in the layout to be a LinearLayout; its height
        // comes from ViewUtil.pxByWidthFromDimension with the proportion dimension.
        LinearLayout.LayoutParams monoTeaCoverFrameParams = (LinearLayout.LayoutParams)monoTeaCoverFrame.getLayoutParams();
        monoTeaCoverFrameParams.height = ViewUtil.pxByWidthFromDimension(getContext(),
                R.dimen.mono_tea_cover_height_proportion);
        monoTeaCoverFrame.setLayoutParams(monoTeaCoverFrameParams);
    }

    @Override
    public void configure(TeaItem tea) {
        mTea = tea;
        ImageLoaderHelper.loadNormalImage(tea.bg_img_url, mMonoTeaCoverImage);
        // Dashes become dots, so "yyyy-MM-dd" shows as "yyyy.MM.dd"; release_date must not be
        // null.
        String date = tea.release_date.replace("-", ".");
        mMonoTeaDate.setText(date);

        // Only the morning-tea kind gets the morning icon; every other kind shows the afternoon
        // icon.
        if (tea.kind == TeaItem.MONO_MORNING_TEA) {
            mMonoTeaTypeIcon.setImageResource(R.drawable.icon_morning_tea_white);
        } else {
            mMonoTeaTypeIcon.setImageResource(R.drawable.icon_afternoon_tea_white);
        }

        // An empty or null title leaves the title view's current text.
        if (!TextUtils.isEmpty(tea.title)) {
            mMonoTeaTitle.setText(tea.title);
        }
    }

    @Override
    public void onItemViewClick() {
        HomeLineActivity.launchMonoTea(getContext(), mTea.id);
    }
}
