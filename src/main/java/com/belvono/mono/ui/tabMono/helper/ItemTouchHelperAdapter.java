/*
 * Lets an adapter react when an item is moved or dismissed.
 */
package com.belvono.mono.ui.tabMono.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
