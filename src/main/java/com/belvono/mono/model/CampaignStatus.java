/*
 * Flat campaign summary with status, text, logo and thumbnail, start, end and create times, the
 * rules, and the linked group's name and id.
 */
package com.belvono.mono.model;

public class CampaignStatus {

    public String user_id;

    public String logo_url;
    public ImageSubject logo_url_thumb;

    public int publisher_type;

    public String status;
    public String description;

    public String title;
    public String slogan;

    public long start_time;
    public long end_time;
    public long create_time;

    public String rules;

    public ImageSubject thumb;

    public String group_name;
    public int group_id;
}
