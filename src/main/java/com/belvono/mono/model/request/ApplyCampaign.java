/*
 * Field-only campaign holder with no constructor, so unset ints stay 0 and unset strings null;
 * thumbnail sizes and times are kept as text.
 */
package com.belvono.mono.model.request;

public class ApplyCampaign {

    public int group_id;
    public String title;
    public String slogan;
    public int publisher_type;
    public String description;
    public String rules;
    public String logo_url;
    public String thumb_url;
    public String thumb_width;
    public String thumb_height;
    public String start_time;
    public String end_time;

}
