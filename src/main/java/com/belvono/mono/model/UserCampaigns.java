/*
 * Holds a list of Campaign objects in campaign_list and has no behavior.
 */
package com.belvono.mono.model;

import java.util.List;

public class UserCampaigns {

    public List<Campaign> campaign_list;

}
