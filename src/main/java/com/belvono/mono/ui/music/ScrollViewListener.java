/*
 * A callback for scroll changes of the lyrics scroll view, with new and old positions.
 */
package com.belvono.mono.ui.music;

interface ScrollViewListener {

    void onScrollChanged(MusicLyricsScrollView scrollView, int x, int y, int oldx, int oldy);

}
