/*
 * Group creation fields with no constructor; callers assign each one, and unset category_id and
 * kind default to 0.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class CreateGroup {

    public String name;
    public List<String> tags;
    public String other_social_account;
    public String description;
    public int category_id;
    public String logo_url;
    public String thumb_url;
    public int kind;

}
