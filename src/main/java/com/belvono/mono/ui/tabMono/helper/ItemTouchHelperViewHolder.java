/*
 * Hooks for a view holder when it becomes selected and when it is cleared.
 */
package com.belvono.mono.ui.tabMono.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
