/*
 * Tag that links a meow to the magazine it refers to. With no magazine it removes its children and
 * its click listener. Otherwise it inflates its layout once and writes a label with the magazine
 * title and, when asked, the group name. It applies the app's custom typeface unless the system
 * font is chosen, and opens the magazine screen on click.
 */
package com.belvono.mono.ui.meow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.util.ActivityUtils;

public class MeowMagazineTagView extends FrameLayout {

    public MeowMagazineTagView(Context context) {
        super(context);
    }

    public MeowMagazineTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeowMagazineTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MeowMagazineTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void configMeowMagazine(Meow meow, boolean showGroup) {
        Magazine magazine = meow.ref_magazine;
        if (magazine == null) {
            removeAllViews();
            setOnClickListener(null);
            return;
        }

        // Inflation runs only while the view has no children, so later binds reuse the same tag
        // layout.
        if (getChildCount() <= 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_meow_tag_magazine, this, true);
        }

        TextView tagMgzText = (TextView) findViewById(R.id.tag_mgz_text);

        if (tagMgzText != null) {
            // meow.group must be non-null whenever a magazine is present and the group is shown,
            // because its name is read here.
            String text = showGroup ?
                            String.format("来自 %s 的杂志 『%s』", meow.group.name, magazine.title) :
                            String.format("杂志 『%s』", magazine.title);
            tagMgzText.setText(text);
            if (!MONOApplication.getInstance().isUseSystemFont) {
                tagMgzText.setTypeface(MONOApplication.getInstance().mYouH_508);
            }
        }
        // The listener captures this magazine, and it is replaced on every bind so it always
        // points at the current one.
        setOnClickListener(v -> MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(v.getContext()), magazine.id));
    }
}
