/*
 * Sets up the shared media feed as the video tab by setting its type, tab id and logging event at
 * creation.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;

public class VideoFeedFragment extends BaseMediaFeedFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabType = BASE_MEDIA_TYPE;
        mTabID = TAB_ID_VIDEO;
        mLoggingEvent = "rec_video_channel";
    }
}
