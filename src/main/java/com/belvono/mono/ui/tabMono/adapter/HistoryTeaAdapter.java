/*
 * setData always appends into a list this adapter owns, creating it on the first call, so the
 * caller's list is copied from but never kept.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.content.Context;

import com.belvono.mono.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class HistoryTeaAdapter extends TeaFeedAdapter {

    public HistoryTeaAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<Entity> teaLists) {
        if (mTeaLists == null) {
            mTeaLists = new ArrayList<>();
        }
        mTeaLists.addAll(teaLists);
        notifyDataSetChanged();
    }
}
