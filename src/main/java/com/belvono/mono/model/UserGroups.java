/*
 * Holds a list of Group objects in group_list and has no behavior.
 */
package com.belvono.mono.model;

import java.util.List;

public class UserGroups {

    public List<Group> group_list;

}
