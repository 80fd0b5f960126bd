/*
 * Keeps clicks and long clicks on favorite items separate from those on other items, each passing
 * the view and its position.
 */
package com.belvono.mono.ui.tabMono.helper;

import android.view.View;

public interface MyGroupClickListener {

    void onFavItemClick(View view, int position);

    void onOtherItemClick(View view, int position);

    void onFavItemLongClick(View view, int position);

    void onOtherItemLongClick(View view, int position);
}
