/*
 * Carries a list of Entity items in data plus a start string, with no behavior.
 */
package com.belvono.mono.model;

import java.util.List;

public class UserFeedResponse {

    public List<Entity> data;

    public String start;

}
