/*
 * Holds pinned community updates plus a flag saying whether closed muted campaigns exist.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.List;

public class CommunityUpdate implements Serializable {
    public List<GroupCampaign> dgroup_cam_updates;
    public boolean has_closed_muted_campaigns;
}
