/*
 * Renders a full-width image card for a signature-style item. The image is sized to the screen
 * width at the thumbnail's aspect ratio and followed by a dark action bar. One constructor takes a
 * key, which may reveal a divider; the other takes a favourites flag, which hides the title row.
 * configureWithUpdateInfo stores an update time and special name and then calls configure, which
 * shows them. Tapping the card opens the thumbnail in the gallery.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Item;
import com.belvono.mono.model.SpecialUpdateContentItem;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *日签样式的专题/cp
 */
public class DailySignatureView extends SimpleItemView {

    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();

    private ItemActionBarView mActionBarView;
    private String mSpecialName;
    private long mUpdateTime;
    private boolean updateInfoFlag;
    /**
     * Defaults to empty so the boolean constructor, which never sets it, can still run the equals
     * check in configure.
     */
    private String key = "";
    private boolean userLineFlag;

    public DailySignatureView(Context ctx, String key) {
        super(ctx);
        this.key = key;
    }

    public DailySignatureView(Context ctx, boolean isFav) {
        super(ctx);
        userLineFlag = isFav;
    }

    @Override
    public void configureWithUpdateInfo(SpecialUpdateContentItem updateContentItem){
        updateInfoFlag = true;
        mSpecialName = updateContentItem.special_name;
        // Seconds become milliseconds for Date. The flag and fields must be set before configure,
        // which reads them.
        mUpdateTime = Long.parseLong(updateContentItem.update_time)*1000;
        configure(updateContentItem.item);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        if (item.thumb ==null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_layout_daily_signature, this, true);
        if(userLineFlag){
            LinearLayout signature_title = (LinearLayout)findViewById(R.id.signature_title);
            signature_title.setVisibility(View.GONE);
        }
        if(key.equals("line")){
            View line = findViewById(R.id.line);
            line.setVisibility(View.VISIBLE);
        }
        ImageView img = (ImageView) findViewById(R.id.item_cover_image);
        int width =  getResources().getDisplayMetrics().widthPixels;
        int height = width;
        if(item.thumb.width > 0 ){
            // The width is multiplied before dividing to keep integer precision; for example, a
            // 1080 px screen and a 600×800 thumb give 800*1080/600 = 1440. A thumb width of zero
            // or less keeps the square default.
            height  = item.thumb.height * width /item.thumb.width;
        }
        ViewGroup.LayoutParams params = img.getLayoutParams();
        // Falls back to new params when the image has none, because width and height are written
        // right after.
        if(params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        params.width = width;
        params.height = height;
        img.setLayoutParams(params);

        LinearLayout updateInfoContainer = (LinearLayout) findViewById(R.id.update_info_container);
        if(updateInfoFlag){
            updateInfoContainer.setVisibility(View.VISIBLE);
            configureUpdateInfoContainer();
        }else {
            updateInfoContainer.setVisibility(View.GONE);
        }

        configureItemActionBarView(item, this);
    }

    private void configureUpdateInfoContainer() {

        TextView updateTimeView = (TextView) findViewById(R.id.update_info_time);
        TextView updateNameView = (TextView) findViewById(R.id.update_info_name);
        Date date = new Date(mUpdateTime);
        // Renders HH:mm in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        String dataString = formatter.format(date);
        updateTimeView.setText(dataString+" ");
        updateNameView.setText(mSpecialName);
    }

    @Override
    public void bindUXEvent() {
    }

    @Override
    public void onItemViewClick() {
        // Opens the gallery with a one-image array holding the thumbnail, starting at index 0.
        MONORouter.startGalleryActivity(getContext(), new ImageSubject[]{mItem.thumb}, 0);
    }

    private void configureItemActionBarView(Item item, LinearLayout itemView){
        // Built once per instance. Its blank spacer is hidden and its line shown, which the other
        // cards' action bars do not do.
        if (mActionBarView == null){
            mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);
            ImageView blankBar = (ImageView)mActionBarView.findViewById(R.id.blankBar);
            blankBar.setVisibility(GONE);
            mActionBarView.findViewById(R.id.line).setVisibility(VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mActionBarView.setLayoutParams(params);
            itemView.addView(mActionBarView);
        }
    }
}
