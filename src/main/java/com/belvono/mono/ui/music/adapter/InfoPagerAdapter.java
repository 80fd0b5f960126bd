/*
 * Supplies a two-page pager for one song: page 0 is a PlayerAlbumView given the song, and page 1
 * is an inflated lyrics layout filled by configureLrcView. setData stores the song and calls
 * notifyDataSetChanged. Because getItemPosition answers POSITION_NONE for every page, the pager
 * then destroys and re-creates both pages, so they are rebuilt from the new mSong. Each page view
 * is its own key object: instantiateItem adds it to the container and destroyItem removes it.
 */
package com.belvono.mono.ui.music.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.music.view.PlayerAlbumView;

public class InfoPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The song shown by both pages; it stays null until the first non-null setData, so pages built
     * before that receive null.
     */
    private Entity mSong;

    public static final String ALBUM_VIEW_TAG = "album_view";
    public static final String LRC_VIEW_TAG = "lrc_view";

    public InfoPagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(Entity song) {
        // A null song is ignored, so the pages keep the previous song and no refresh is triggered.
        if (song == null) {
            return;
        } else {
            mSong = song;
        }

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild both pages instead of
        // keeping views built for the old song.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position == 0) {
            PlayerAlbumView albumView = new PlayerAlbumView(mContext);
            albumView.setTag(ALBUM_VIEW_TAG);
            albumView.setMusicInfo(mSong);
            container.addView(albumView);
            return albumView;
        } else {
            // Any position other than 0 gets the lyrics page; getCount limits positions to 0 and
            // 1.
            View contentView = View.inflate(mContext, R.layout.view_item_music_lrc, null);
            contentView.setTag(LRC_VIEW_TAG);
            configureLrcView(mSong, contentView);
            container.addView(contentView);
            return contentView;
        }
    }

    public void configureLrcView(Entity song, View lrcView) {
        TextView musicName = (TextView) lrcView.findViewById(R.id.music_name);
        TextView musicArtist = (TextView) lrcView.findViewById(R.id.music_artist);
        TextView musicLrc = (TextView) lrcView.findViewById(R.id.music_lrc);

        // Only meow entities fill the fields. An empty name or artist leaves the layout's existing
        // text, while empty lyrics show a fixed placeholder message.
        if (song != null && song.isMeow()) {
            if (!TextUtils.isEmpty(song.meow.song_name)) {
                musicName.setText(song.meow.song_name);
            }
            if (!TextUtils.isEmpty(song.meow.artist)) {
                musicArtist.setText(song.meow.artist);
            }
            if (!TextUtils.isEmpty(song.meow.lyrics)) {
                musicLrc.setText(song.meow.lyrics);
            } else {
                musicLrc.setText("无歌词");
            }
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
