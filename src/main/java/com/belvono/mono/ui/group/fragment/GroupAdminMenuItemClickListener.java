/*
 * Callbacks the admin menu fires, one for each menu action.
 */
package com.belvono.mono.ui.group.fragment;

public interface GroupAdminMenuItemClickListener {
    void onExpelUser();
    void onPromoteUser();
    void onDemoteUser();
}
