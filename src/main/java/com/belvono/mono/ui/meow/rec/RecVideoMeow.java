/*
 * Shows a recommended video meow card. The thumbnail, duration label and text come from the
 * recommended meow, and the bars from the recommending one. Touch handling for playback is then
 * set up. A tap registers the card with the shared picture-in-picture video view and opens the web
 * view.
 */
package com.belvono.mono.ui.meow.rec;

import android.content.Context;

import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.meow.VideoMeow;
import com.belvono.mono.ui.tabMono.view.PIPVideoView;

public class RecVideoMeow extends VideoMeow{

    public RecVideoMeow(Context context) {
        super(context);
    }

    @Override
    public void bindMeowData(Meow meow, int barType) {

        mRecMeow = meow;
        mMeow = meow.rec_from_meow;

        configureInfoBar(mRecMeow, barType);
        configureActionBar(mRecMeow, barType);

        if (mRecMeow.rec_from_meow.thumb != null) {
            configureMeowThumb(mImageView, mRecMeow.rec_from_meow.thumb, mWidth, mHeight);
        }

        // A duration of zero or less hides the label. Otherwise the value is multiplied by 1000
        // before formatting, so 90 is passed as 90000.
        if (mRecMeow.rec_from_meow.video_duration > 0) {
            mVideoTime.setVisibility(VISIBLE);
            mVideoTime.setText(DateUtil.getFormatDurationTime(mRecMeow.rec_from_meow.video_duration  * 1000));
        } else {
            mVideoTime.setVisibility(GONE);
        }
        configureViewWithText(mRecMeow.rec_from_meow);

        // Touch handling for playback is set up last, after all the views are configured.
        configPlayVideoTouchEvent();
    }

    @Override
    public void onItemViewClick() {
        // The card is registered with the shared PIPVideoView instance even when no meow is bound,
        // since this runs before the null check.
        PIPVideoView.getInstance(getContext()).setClickVideoView(this);
        if (mRecMeow == null) {
            return;
        }
        MONORouter.startWebViewDispatchByMeow(getContext(), mRecMeow);
    }
}
