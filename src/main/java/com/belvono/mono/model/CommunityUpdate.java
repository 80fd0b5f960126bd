package com.belvono.mono.model;

import java.util.List;

/**
 * has_closed_muted_campaigns stays false when never set.
 */
public class CommunityUpdate {
    public List<GroupCampaign> dgroup_cam_updates;
    public boolean has_closed_muted_campaigns;
}
