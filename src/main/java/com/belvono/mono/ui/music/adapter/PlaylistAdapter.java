/*
 * Shows playlists in a RecyclerView, one PlaylistItemView per row. setListData replaces the rows,
 * addListData appends, and removeData drops one; each then refreshes the whole list. The list
 * holds Objects, either an Entity wrapping a playlist or a bare Playlist, and onBindViewHolder
 * binds data and wires clicks for both forms.
 */
package com.belvono.mono.ui.music.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.ui.music.view.PlaylistItemView;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerListAdapter {
    private Context mContext;
    /**
     * Items are Entity objects carrying a playlist, or Playlist objects; a row holding any other
     * item is left unbound.
     */
    private List<Object> mList = new ArrayList<>();

    public PlaylistAdapter(Context context) {
        mContext = context;
    }

    public void setListData(List<Entity> data) {
        mList.clear();
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void addListData(List<Entity> data) {
        mList.addAll(data);
        notifyDataSetChanged();
    }

    public void removeData(Playlist playlist) {
        // Builds a probe Entity that holds only the playlist. List.remove matches with equals, so
        // the row is removed only if Entity equality treats this probe as equal to the stored
        // item.
        Entity entity = new Entity();
        entity.playlist = playlist;
        mList.remove(entity);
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
        final Object listItem = getItem(position);
        PlaylistItemView playlistItemView = (PlaylistItemView) holder.itemView;

        if (listItem != null && listItem instanceof Entity && ((Entity) listItem).isPlaylist()) {
            playlistItemView.bindPlaylistData(((Entity) listItem).playlist);
            playlistItemView.setOnClickListener((view -> {
                // When the playlist's reference was deleted, the stored reason is shown as a toast
                // instead of opening it. Otherwise the row view's own click handling receives the
                // adapter position.
                if (((Entity) listItem).ref_deleted) {
                    ToastUtil.showMessage(mContext, ((Entity) listItem).ref_deleted_reason);
                } else {
                    ((PlaylistItemView) view).onItemClick(position);
                }
            }));
        } else if (listItem instanceof Playlist) {
            playlistItemView.bindPlaylistData((Playlist) listItem);
            // A bare Playlist has no deleted flag to check, so a click always goes straight to the
            // item view with its position.
            playlistItemView.setOnClickListener((view -> ((PlaylistItemView) view).onItemClick(position)));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }
}
