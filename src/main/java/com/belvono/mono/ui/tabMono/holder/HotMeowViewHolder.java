/*
 * Delegates a Meow row to the BaseMeowView that is itself the item view: bindData configures it
 * with the data and position, and clicks are routed back to it.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.meow.BaseMeowView;

public class HotMeowViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    public BaseMeowView meowView;

    public HotMeowViewHolder(View view) {
        super(view);
        // The item view must be a BaseMeowView, or this cast throws.
        meowView = (BaseMeowView) view;
        ButterKnife.bind(this, view);
    }

    public void bindData(Meow meowData, int position) {
        meowView.configureMeow(meowData, position);

        meowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        meowView.onItemViewClick();
    }
}
