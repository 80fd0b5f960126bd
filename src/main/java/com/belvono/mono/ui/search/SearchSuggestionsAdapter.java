/*
 * Adapts a list of suggestion strings to ListView rows, each holding a single TextView. setData
 * replaces the list reference and notifies the view. A null list yields zero rows, so getView is
 * not reached while no data is set.
 */
package com.belvono.mono.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvono.mono.R;

import java.util.List;

public class SearchSuggestionsAdapter extends BaseAdapter{
    private List<String> mSuggestions;
    private Context mContext;

    public SearchSuggestionsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> suggestions) {
        mSuggestions = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSuggestions != null ? mSuggestions.size() : 0;
    }

    @Override
    public String getItem(int i) {
        // Returns null instead of throwing when no list has been set.
        if (mSuggestions != null) {
            return mSuggestions.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }

    public class ViewHolder {
        TextView tv_suggest;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // A new row is inflated only when no recycled view is offered. A recycled row already
        // carries its holder as its tag, so the holder created above is dropped.
        if (view == null) {
            view = View.inflate(mContext, R.layout.view_item_search_suggestion, null);
            holder.tv_suggest = (TextView) view.findViewById(R.id.search_suggestion);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String suggestion = mSuggestions.get(i);
        // A null or empty entry clears the row's text.
        if (suggestion != null && suggestion.length() > 0) {
            holder.tv_suggest.setText(suggestion);
        } else {
            holder.tv_suggest.setText("");
        }
        return view;
    }
}
