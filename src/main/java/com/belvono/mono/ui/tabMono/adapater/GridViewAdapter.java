/*
 * Binds a list of Program objects to grid cells showing a thumbnail, title and description. A cell
 * is inflated once and its child views are kept in a holder stored as its tag; recycled cells take
 * the holder from the tag.
 */
package com.belvono.mono.ui.tabMono.adapater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Program;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
    private ArrayList<Program> programs;
    private Context mContext;

    public GridViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the given list as the backing data by reference; count and items are read from it
     * afterwards.
     */
    public void appendData(ArrayList<Program> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs != null ? programs.size() : 0;
    }

    @Override
    public Program getItem(int i) {
        // Returns null before any data is set; getView can take the program as non-null because
        // getCount is 0 in that case.
        return programs != null ? programs.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();

        // The fresh holder is used only when a view is inflated; for a recycled view the one in
        // its tag replaces it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_layout, null);
            holder.mThumbView = (ImageView)convertView.findViewById(R.id.icon);
            holder.mDescView = (TextView)convertView.findViewById(R.id.desc);
            holder.mTitleView = (TextView)convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        final Program program = getItem(i);
        // Loads thumb_url, else icon_url, scaled to fill the image view. With neither, it cancels
        // any load still pending for this recycled view and clears the image, so an earlier
        // program's picture does not remain.
        if (program.thumb_url != null && program.thumb_url.length() > 0) {
            Picasso.with(viewGroup.getContext())
                    .load(program.thumb_url)
                    .fit()
                    .centerCrop()
                    .into(holder.mThumbView);
        } else if (program.icon_url != null && program.icon_url.length() > 0) {
            Picasso.with(viewGroup.getContext())
                    .load(program.icon_url)
                    .fit()
                    .centerCrop()
                    .into(holder.mThumbView);
        } else {
            Picasso.with(viewGroup.getContext()).cancelRequest(holder.mThumbView);
            holder.mThumbView.setImageDrawable(null);
        }
        holder.mDescView.setText(program.desc);
        holder.mTitleView.setText(program.name);


        return convertView;
    }

    public class ViewHolder {
        ImageView mThumbView;
        TextView mDescView;
        TextView mTitleView;

    }
}
