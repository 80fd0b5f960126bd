/*
 * Lists of groups and campaigns, including today's, with start and is_last_page values.
 */
package com.belvono.mono.model;

import java.util.List;

public class HotGroupCampaignResponse {
    public boolean is_last_page;
    public int start;
    public List<Group> groups;
    public List<Campaign> campaigns;
    public List<Campaign> today_campaigns;
    public List<Group> today_discuss_groups;
}
