/*
 * Captures a content row's holder with the flag, Meow, position and Context known when the
 * listener is made, and on click passes them plus the clicked view to the holder's onContentClick.
 */
package com.belvono.mono.ui.magazine.adapter;

import android.content.Context;
import android.view.View;

import com.belvono.mono.model.Meow;

public final class ContentViewHolderClickListener implements View.OnClickListener {
    public final MagazineContentAdapter.ContentViewHolder holder;
    public final boolean flag;
    public final Meow meow;
    public final int position;
    public final Context context;

    public ContentViewHolderClickListener(MagazineContentAdapter.ContentViewHolder contentViewHolder, boolean flag, Meow meow, int position, Context context) {
        this.holder = contentViewHolder;
        this.flag = flag;
        this.meow = meow;
        this.position = position;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // All values are final, so a rebound row needs a new listener or it reports the old Meow
        // and position.
        this.holder.onContentClick(this.flag, this.meow, this.position, this.context, view);
    }
}
