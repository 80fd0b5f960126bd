/*
 * Music tab of the media feed: onCreate sets the music tab id and logging event before the first
 * fetch uses them.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;

public class MusicFeedFragment extends BaseMediaFeedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabType = BASE_MEDIA_TYPE;
        mTabID = TAB_ID_MUSIC;
        mLoggingEvent = "rec_music_channel";
    }
}
