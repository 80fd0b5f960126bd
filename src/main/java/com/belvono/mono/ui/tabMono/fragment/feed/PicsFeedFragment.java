/*
 * Gallery tab of the media feed: onCreate sets the gallery tab id and logging event before the
 * first fetch uses them.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;

public class PicsFeedFragment extends BaseMediaFeedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabType = BASE_MEDIA_TYPE;
        mTabID = TAB_ID_GALLERY;
        mLoggingEvent = "rec_gallery_channel";
    }
}
