/*
 * Renders a music card. When a thumbnail exists, it inflates the music layout and places a source
 * info bar and a music control overlay in the cover frame. It then sizes that frame, fills text
 * and quote, recolors the quote, and appends an action bar. Each added widget is kept in a field
 * and created only while that field is null, so repeated configure calls reuse it rather than add
 * another.
 */
package com.belvono.mono.ui.homeline.item_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Item;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemActionBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.ItemSourceInfoBarView;
import com.belvono.mono.ui.homeline.item_view.widgets.MusicControlView;
import com.belvono.mono.util.ViewUtil;

public class MusicItemView extends SimpleItemView {

    /**
     * Each tag is the class name of the widget it marks.
     */
    public static String ACTION_BAR_TAG = ItemActionBarView.class.getName();
    public static String SOURCE_INFO_BAR_TAG = ItemSourceInfoBarView.class.getName();
    public static String MUSIC_CONTROL_TAG = MusicControlView.class.getName();

    private ItemActionBarView mActionBarView;
    private ItemSourceInfoBarView mInfoBarView;
    private MusicControlView mMusicControlView;

    public MusicItemView(Context context) {
        super(context);
    }

    @Override
    public void configure(Item item) {
        mItem = item;
        if(item.thumb == null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_item_layout_music, this, true);

        FrameLayout coverFram = (FrameLayout) findViewById(R.id.item_view_cover_frame);
        // The info bar is added first, so the music control added at the end sits above it in the
        // frame.
        configureItemSourceInfoView(item, coverFram);
        ViewGroup.LayoutParams params = coverFram.getLayoutParams();
        // A missing params object is replaced so the height can still be set.
        if (params == null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // The height comes from the video_cover_height_proportion dimension through ViewUtil.
        params.height = ViewUtil.pxByWidthFromDimension(getContext(), R.dimen.video_cover_height_proportion);
        coverFram.setLayoutParams(params);

        configureViewWithText(item);
        configureItemQuoteView(item);
        TextView quoteText = (TextView) findViewById(R.id.item_quote_text);
        // The quote text is recolored gray after configureItemQuoteView has run.
        quoteText.setTextColor(getResources().getColor(R.color.default_text_gray_color2));
        // Appended to this LinearLayout after the inflated content, so it ends the card.
        configureItemActionBarView(item, this);
        configureMusicControlView(item, coverFram);

    }

    private void configureMusicControlView(Item item, FrameLayout itemView){
        if(mMusicControlView == null){
            mMusicControlView = MusicControlView.createMusicControlView(getContext(), item);
            mMusicControlView.setTag(MUSIC_CONTROL_TAG);
            itemView.addView(mMusicControlView);
        }
    }

    private void configureItemActionBarView(Item item, LinearLayout itemView){
        if (mActionBarView == null){
            mActionBarView = ItemActionBarView.createItemBlackActionBarView(getContext(), item);
            mActionBarView.setTag(ACTION_BAR_TAG);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mActionBarView.setLayoutParams(params);
            itemView.addView(mActionBarView);
        }
    }

    private void configureItemSourceInfoView(Item item, FrameLayout itemView){
        if(mInfoBarView == null){
            mInfoBarView = new ItemSourceInfoBarView(itemView.getContext(), item);
            mInfoBarView.setTag(SOURCE_INFO_BAR_TAG);
            itemView.addView(mInfoBarView);
        }
    }
}
