/*
 * Shows a full-screen tip whose layout is chosen by an integer "type" intent extra, and closes it
 * without a closing animation when its button is tapped.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.view.ColorGenerator;
import com.belvono.mono.ui.common.view.TextDrawable;

public class TipActivity extends BaseActivity {

    private ImageView tipBtn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays -1 when there is no intent or no extra, which selects the default layout.
        int type = -1;
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", -1);
        }

        // Types 2 and 3 use their layouts as they are, with no drawable set on the button.
        if (type == 2) {
            setContentView(R.layout.activity_home_read_all_tip_layout);
            tipBtn = (ImageView) findViewById(R.id.tipBtn);

        } else if (type == 3) {
            setContentView(R.layout.activity_comment_first_goto_comment);
            tipBtn = (ImageView) findViewById(R.id.tipBtn);

        } else {
            setContentView(R.layout.activity_tip_layout);
            tipBtn = (ImageView) findViewById(R.id.tipBtn);

            // The default tip draws a round text badge whose colour ColorGenerator picks from that
            // same text.
            ColorGenerator mGenerator = ColorGenerator.DEFAULT;
            Drawable drawable = TextDrawable.builder().buildRound("好!", mGenerator.getColor("好!"));
            if (drawable != null) {
                tipBtn.setImageDrawable(drawable);
            }
        }

        // Every one of the three layouts must contain a tipBtn view, because this listener is set
        // in all branches; overridePendingTransition(0, 0) after onBackPressed removes the closing
        // animation.
        tipBtn.setOnClickListener((view) -> {
            onBackPressed();
            overridePendingTransition(0, 0);
        });
    }
}
