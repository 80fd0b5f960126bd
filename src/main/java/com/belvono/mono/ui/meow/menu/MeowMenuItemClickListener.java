/*
 * Callbacks for the three actions of the meow menu dialog.
 */
package com.belvono.mono.ui.meow.menu;

public interface MeowMenuItemClickListener {
    void favMeowClick();
    void reportMeowClick();
    void deleteMeowClick();
}
