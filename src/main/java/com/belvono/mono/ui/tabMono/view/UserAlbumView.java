/*
 * Shows a user's album as a count plus a horizontal strip of square thumbnails. The view starts
 * hidden, and setUserAlbumData shows it only when the list of URLs it is given has entries. The
 * inner adapter reads the outer list field on every bind, so new data reaches the strip by
 * replacing that field and notifying the adapter. Touches are intercepted at this level, so the
 * strip works as a display rather than a scrollable list.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.AlbumPics;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserAlbumView extends LinearLayout {

    RecyclerView mUserAlbumRecyclerView;

    TextView mUserAlbumCount;

    private UserAlbumAdapter mUserAlbumAdapter;
    /**
     * Shared with the adapter, which reads this field directly; it starts empty, so getItemCount
     * returns 0 until data is set.
     */
    private List<String> mUserAlbumList = new ArrayList<>();


    public UserAlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public UserAlbumView(Context context) {
        this(context, null);
    }

    public UserAlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        inflate(getContext(), R.layout.view_user_album, this);

        ButterKnife.bind(this);

        mUserAlbumRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Always true here, because the list was just set up empty, so the view stays hidden until
        // setUserAlbumData supplies pictures.
        if (mUserAlbumList.size() == 0) {
            this.setVisibility(GONE);
        }
        mUserAlbumAdapter = new UserAlbumAdapter();
        mUserAlbumRecyclerView.setAdapter(mUserAlbumAdapter);
    }

    public void setUserAlbumData(AlbumPics albumPics) {
        // Shows pics_num as given, not the size of pics_url, so the number can differ from the
        // thumbnails shown; Locale.CHINA fixes the digit format.
        mUserAlbumCount.setText(String.format(Locale.CHINA, "%d", albumPics.pics_num));
        // Replaces the reference the adapter reads; the notify below makes the strip rebind
        // against it.
        mUserAlbumList = albumPics.pics_url;
        if (mUserAlbumList != null && mUserAlbumList.size() > 0) {
            this.setVisibility(VISIBLE);
            mUserAlbumAdapter.notifyDataSetChanged();
        } else {
            // A null or empty list hides the whole view, the count included.
            this.setVisibility(GONE);
        }
    }

    class UserAlbumAdapter extends RecyclerView.Adapter<UserAlbumViewHolder> {

        @Override
        public UserAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.view_item_user_album, null);
            return new UserAlbumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UserAlbumViewHolder holder, int position) {
            String albumImage = mUserAlbumList.get(position);
            if (!TextUtils.isEmpty(albumImage)) {
                // Each thumbnail is requested as a 120 dp square crop; empty URLs skip the load.
                int size = ViewUtil.dpToPx(120);
                ImageLoaderHelper.displayCropImageBySize(albumImage, size, size, holder.albumImageView);
            }
        }

        @Override
        public int getItemCount() {
            return mUserAlbumList.size();
        }
    }

    public class UserAlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView albumImageView;

        public UserAlbumViewHolder(View itemView) {
            super(itemView);

            albumImageView = (ImageView) itemView.findViewById(R.id.user_album_image);
        }
    }

    // Keep all touches on this view instead of passing them to the album list
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With every event taken here, the strip's children never get touches and the strip cannot
        // be scrolled; events go to this view's own onTouchEvent.
        return true;
    }

}
