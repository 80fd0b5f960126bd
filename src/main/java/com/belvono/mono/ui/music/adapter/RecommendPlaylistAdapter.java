/*
 * Lists recommended playlists, binding each Entity's playlist to a PlaylistItemView. setListData
 * appends to the existing rows and refreshes the whole list. A click passes the fixed
 * RECOMMEND_PLAYLIST_CLICK value instead of the row position, and rows whose reference was deleted
 * show the deletion reason instead.
 */
package com.belvono.mono.ui.music.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.music.view.PlaylistItemView;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendPlaylistAdapter extends RecyclerListAdapter {
    /**
     * Passed to onItemClick in place of a row position for every recommended playlist.
     */
    private static final int RECOMMEND_PLAYLIST_CLICK = -1;
    private Context mContext;
    private List<Entity> mList = new ArrayList<>();

    public RecommendPlaylistAdapter(Context context) {
        mContext = context;
    }

    public void setListData(List<Entity> data) {
        // Appends without clearing, so calling it twice with the same data shows every playlist
        // twice.
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaylistItemView playlistItemView = new PlaylistItemView(mContext);
        playlistItemView.inflateView();

        return new ViewHolder(playlistItemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Entity listItem = getItem(position);
        PlaylistItemView playlistItemView = (PlaylistItemView) holder.itemView;

        // Entities without a playlist are not bound and get no click listener.
        if (listItem != null && listItem.isPlaylist()) {
            playlistItemView.bindPlaylistData(listItem.playlist);
            playlistItemView.setOnClickListener((view -> {
                if (listItem.ref_deleted) {
                    ToastUtil.showMessage(mContext, listItem.ref_deleted_reason);
                } else {
                    ((PlaylistItemView) view).onItemClick(RECOMMEND_PLAYLIST_CLICK);
                }
            }));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public Entity getItem(int position) {
        return mList.get(position);
    }
}
