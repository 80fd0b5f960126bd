/*
 * Callbacks for a group menu's three choices: remove favorite, add favorite, quit.
 */
package com.belvono.mono.ui.tabMono.helper;

public interface GroupMenuItemClickListener {

    void onRemoveFavGroupClick();

    void onAddFavGroupClick();

    void onQuitGroupClick();

}
