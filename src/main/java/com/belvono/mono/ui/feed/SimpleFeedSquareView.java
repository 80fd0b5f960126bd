/*
 * Shows one meow as a fixed-width square feed tile, inflated from its own layout into this
 * horizontal LinearLayout. The constructors inflate the layout once. configureFeedSquareView must
 * then be called to bind a Meow: it sizes the cover, shows text over a masked square for normal
 * meows or a plain taller cover for any other type, loads the thumbnail, and registers the click
 * listener. A click opens the detail screen for the meow stored by the most recent configure call.
 */
package com.belvono.mono.ui.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Meow;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.ui.comment.activity.MeowDetailActivity;
import com.belvono.mono.util.ViewUtil;

public class SimpleFeedSquareView extends LinearLayout implements View.OnClickListener {
    protected Meow mMeow;

    public SimpleFeedSquareView(Context context) {
        this(context, null);
    }

    public SimpleFeedSquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors both chain here, so the layout is inflated exactly once
     * whichever constructor is used.
     */
    public SimpleFeedSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setup view
        setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);

        // Set layout
        setContentView(R.layout.view_simple_feed_meow_square);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and the
     * findViewById calls in configureFeedSquareView can find them.
     */
    private void setContentView(int resource_id) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resource_id, this, true);
    }

    public void configureFeedSquareView(Meow meow) {
        this.mMeow = meow;

        setOnClickListener(this);

        TextView content = findViewById(R.id.meow_text);
        ImageView cover = findViewById(R.id.meow_cover_image);
        TextView author = findViewById(R.id.meow_text_author);
        ImageView mask_view = findViewById(R.id.mask_view);
        RelativeLayout text_layout = findViewById(R.id.text_layout);
        // Tile width in pixels; both branches use it as the cover width, and it is also the
        // thumbnail request size.
        int size =ViewUtil.dpToPx(210);
        int cSize = 0;
        if (meow.getMeowViewType() == Meow.NORMAL_MEOW) {
            mask_view.setVisibility(VISIBLE);
            text_layout.setVisibility(VISIBLE);
            ViewGroup.LayoutParams squareParams = cover.getLayoutParams();
            if(squareParams == null){
                squareParams =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);;
            }
            squareParams.width = size;
            squareParams.height = size;
            // The same params object is given to both mask and cover, so the mask always matches
            // the square cover's size.
            mask_view.setLayoutParams(squareParams);
            cover.setLayoutParams(squareParams);
            // The text overlay spans the full width and the cover's height, so the text is laid
            // out over the whole square.
            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    size);
            text_layout.setLayoutParams(textLayoutParams);
            String fontName = meow.font_ename;
            boolean useSystemFont = AppMiscPreference.sharedContext().getSettingUseSystemFont();
            if (content != null) {
                content.setText(meow.text);
                // songti maps to mXiuKai whatever the system-font setting is. heiti maps to mYouH
                // only when the user has not chosen the system font. Any other font name leaves
                // the typeface as it was.
                if ("songti".equals(fontName)) {
                    content.setTypeface(MONOApplication.getInstance().mXiuKai);
                } else if ("heiti".equals(fontName) && !useSystemFont) {
                    content.setTypeface(MONOApplication.getInstance().mYouH);
                }
                // Only the value L aligns the text to the start, vertically centred; any other
                // value, including null, centres it both ways.
                if ("L".equals(meow.text_align)) {
                    content.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    content.setGravity(Gravity.CENTER);
                }
            }

            // The author line is hidden when the author is null or empty; otherwise it gets the
            // same font rule as the content text.
            if (!TextUtils.isEmpty(meow.author)) {
                author.setVisibility(VISIBLE);
                author.setText(String.format("--- %s", meow.author));
                if ("songti".equals(fontName)) {
                    author.setTypeface(MONOApplication.getInstance().mXiuKai);
                } else if ("heiti".equals(fontName) && !useSystemFont) {
                    author.setTypeface(MONOApplication.getInstance().mYouH);
                }
            } else {
                author.setVisibility(GONE);
            }

        } else {
            mask_view.setVisibility(GONE);
            text_layout.setVisibility(GONE);
            // Non-normal meows get a cover taller than it is wide, in a 74:71 ratio with integer
            // division; for example, a size of 210 px gives 210*74/71 = 218 px.
            cSize = size * 74 / 71;
            ViewGroup.LayoutParams cp = cover.getLayoutParams();
            if(cp == null){
                cp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);;
            }
            cp.width = size;
            cp.height = cSize;
            cover.setLayoutParams(cp);
        }
        // The thumbnail is requested at size by size even for the taller non-normal cover. Nothing
        // is loaded when the thumb is null or its raw value is empty.
        if (mMeow != null && mMeow.thumb != null && !TextUtils.isEmpty(mMeow.thumb.raw)) {
            mMeow.thumb.displayImageBySize(cover, size, size);
        }
    }



    @Override
    public void onClick(View v) {
        // Clicks can only arrive after configureFeedSquareView has set the listener, so mMeow is
        // the meow from the latest configure call.
        MeowDetailActivity.launchMeowCommentActivity(getContext(), mMeow, false);
    }
}
