/*
 * Callbacks the member list raises for taps and long presses.
 */
package com.belvono.mono.ui.group;

import com.belvono.mono.model.User;

public interface GroupMemberClickListener {
    void onMemberClick(User user);
    void onMemberLongClick(User user);
    void onAdminLongClick(User user);
}
