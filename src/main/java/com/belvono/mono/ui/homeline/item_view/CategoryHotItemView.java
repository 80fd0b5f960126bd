/*
 * Renders the hot-category card, which shows either the special the item came from or an update
 * time with a special name. configureWithUpdateInfo stores the update data and sets a flag before
 * delegating to configure, which reads them to pick the container to show. configure inflates the
 * layout, sizes the cover and adds a source info bar to it. For music items it also adds a control
 * overlay on the cover. It loads the source avatar, and onClick sends taps on the avatar or the
 * name to the source's info screen.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.CircleTransform;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemSourceInfoBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.MusicControlView;
import com.belvono.mono.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CategoryHotItemView extends SimpleItemView implements View.OnClickListener{

    public static String TAG = CategoryHotItemView.class.getName();
    public static String SOURCE_INRO_BAR_TAG = ItemSourceInfoBarView.class.getName();
    public static String MUSIC_CONTROL_TAG = MusicControlView.class.getName();

    /**
     * Set only by configureWithUpdateInfo and never cleared here, so once it is true every later
     * configure on this instance shows the update container.
     */
    private boolean updateInfoFlag;
    private MusicControlView mMusicControlView;
    private ItemSourceInfoBarView mInfoBarView;
    private LinearLayout mUpdateInfoContainer;
    private TextView mSpecialInfo;
    private String mSpecialName;
    private long mUpdateTime;
    private String key;

    public CategoryHotItemView(Context ctx, String key) {
        super(ctx);
        this.key = key;
    }

    @Override
    public void configureWithUpdateInfo(SpecialUpdateContentItem item){
        updateInfoFlag = true;
        mSpecialName = item.special_name;
        // update_time holds seconds, and multiplying by 1000 gives the milliseconds Date expects;
        // for example, "1700" becomes 1700000. A non-numeric string throws NumberFormatException.
        mUpdateTime = Long.parseLong(item.update_time)*1000;
        configure(item.item);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        if (item.thumb ==null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_category_item_layout_hot, this, true);

        FrameLayout imgFrame = (FrameLayout) findViewById(R.id.item_view_cover_frame);
        ViewGroup.LayoutParams params = imgFrame.getLayoutParams();
        params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.category_hot_cover_height_proportion);
        imgFrame.setLayoutParams(params);
        // Only the key "line" reveals the divider; any other key leaves it as laid out.
        if(key.equals("line")){
            View line = findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
        }

        TextView icon = (TextView)  findViewById(R.id.icon);
        // item types: 1 rich text, 9 album
        if(item.type == Item.NINE_PICS_GRID || item.type == Item.PICTURE_ALBUM){
            // Grid and album items relabel the icon with fixed text and the photo-album
            // background; other types keep the icon from the layout.
            icon.setText("画报");
            icon.setBackgroundResource(R.drawable.icon_photo_album);
        }
        mSpecialInfo = (TextView) findViewById(R.id.special_info);
        mUpdateInfoContainer = (LinearLayout) findViewById(R.id.update_info_container);

        // Exactly one of the two info views is visible: the update container when update data was
        // supplied, otherwise the special-info text.
        if(updateInfoFlag){
            mUpdateInfoContainer.setVisibility(View.VISIBLE);
            mSpecialInfo.setVisibility(View.GONE);
            configureUpdateInfoContainer();
        }else{
            mUpdateInfoContainer.setVisibility(View.GONE);
            mSpecialInfo.setVisibility(View.VISIBLE);
            configureFromContainer();
        }

        configureViewWithText(item, "category_hot");
        configureItemSourceInfoView(item, imgFrame);

        // item type 10: music
        if(mItem.type == Item.MUSIC){
            configureMusicControlView(item, imgFrame);
        }
        ImageView cp_icon = (ImageView)findViewById(R.id.cp_icon);
        // item.cp must be non-null here. Picasso loads its avatar asynchronously and crops it to a
        // circle through CircleTransform.
        Picasso.with(getContext()).load(item.cp.avatar).transform(new CircleTransform()).into(cp_icon);

        TextView cp_title = (TextView)findViewById(R.id.cp_title);
        cp_title.setText(item.cp.screen_name);

        // Both views share this listener, and onClick handles them the same way.
        cp_icon.setOnClickListener(this);
        cp_title.setOnClickListener(this);

    }

    /**
     * When the special title is non-empty, it is shown in teal inside fixed wrapper text;
     * otherwise the item's type name is shown in teal. Both strings are parsed as HTML.
     */
    private void configureFromContainer() {
        if(mItem.special != null && mItem.special.title != null && !mItem.special.title.isEmpty()){
            mSpecialInfo.setText(Html.fromHtml("/ "+"来自 <font color=\"#16a5af\">"+mItem.special.title+"</font> 专题"));
        }else{
            mSpecialInfo.setText(Html.fromHtml("/ <font color=\"#16a5af\">"+mItem.getItemTypeName()+"</font>"));
        }
    }

    private void configureUpdateInfoContainer() {

        TextView updateTimeView = (TextView) findViewById(R.id.update_info_time);
        TextView updateNameView = (TextView) findViewById(R.id.update_info_name);
        Date date = new Date(mUpdateTime);
        // Formats hours and minutes in the default time zone; the time text gets a trailing space.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dataString = formatter.format(date);
        updateTimeView.setText(dataString+" ");
        updateNameView.setText(mSpecialName);
    }

    private void configureItemSourceInfoView(Item item, FrameLayout itemView){
        // Created once per instance. The bar's own cp section is hidden because the card shows the
        // source avatar and name in separate views.
        if (mInfoBarView == null){
            mInfoBarView = new ItemSourceInfoBarView(itemView.getContext(), item);
            LinearLayout cp_info = (LinearLayout) mInfoBarView.findViewById(R.id.cp_info);
            //隐藏掉CP信息
            cp_info.setVisibility(View.GONE);
            //设置视频标志
            if(item.has_video){
                mInfoBarView.onfigurationVideoIcon();
            }
            mInfoBarView.setTag(SOURCE_INRO_BAR_TAG);
            itemView.addView(mInfoBarView);
        }
    }

    /**
     * Added after the info bar, so as the later FrameLayout child it draws on top of it.
     */
    private void configureMusicControlView(Item item, FrameLayout itemView){
        if(mMusicControlView == null){
            mMusicControlView = MusicControlView.createMusicControlView(getContext(), item);
            mMusicControlView.setTag(MUSIC_CONTROL_TAG);
            itemView.addView(mMusicControlView);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch(v.getId()){
            case R.id.cp_icon:
            case R.id.cp_title:
                MONORouter.startCpInfoActivity(getContext(), mItem.cp);
                break;
            default:
                break;

        }
    }
}
