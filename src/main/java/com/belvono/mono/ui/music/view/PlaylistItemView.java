/*
 * Row view for one playlist in a player list. inflateView must run before bindPlaylistData,
 * because the thumb, name and count views are looked up only there. Tapping the row opens the
 * bound playlist by id.
 */
package com.belvono.mono.ui.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.ui.music.activity.PlaylistActivity;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

public class PlaylistItemView extends BasePlayerItemView {
    private ImageView mThumb;
    private TextView mName;
    private TextView mNumber;

    /**
     * Converted to pixels once, when the class loads, and used for both sides of the cropped
     * thumbnail.
     */
    private static final int PLAYLIST_THUMB_SIZE = ViewUtil.dpToPx(33);

    private Playlist mPlaylist;


    public PlaylistItemView(Context context) {
        super(context);
    }

    public void inflateView() {
        setContentView(R.layout.view_item_playlist);
        mThumb = (ImageView) findViewById(R.id.playlist_thumb);
        mName = (TextView) findViewById(R.id.playlist_name);
        mNumber = (TextView) findViewById(R.id.playlist_number);
    }

    public void bindPlaylistData(Playlist playlist) {
        mPlaylist = playlist;

        // The field is set before the null check, so binding null also makes later taps do
        // nothing.
        if (playlist == null) return;
        if (!TextUtils.isEmpty(playlist.cover)) {
            ImageLoaderHelper.displayCropImageBySize(playlist.cover,
                    PLAYLIST_THUMB_SIZE, PLAYLIST_THUMB_SIZE, mThumb);
        } else{
            // Clears the image so a reused row doesn't keep a previous cover. An empty name, by
            // contrast, leaves the old text in place.
            mThumb.setImageDrawable(null);
        }
        if (!TextUtils.isEmpty(playlist.name)) {
            mName.setText(playlist.name);
        }
        // The song count is shown with a suffix appended.
        mNumber.setText(playlist.song_num + "首");
    }

    @Override
    public void onItemClick(int position) {
        if (mPlaylist == null) return;
        PlaylistActivity.launchPlaylist(getContext(), mPlaylist.id);
    }
}
