/*
 * Wraps the list of campaign application statuses.
 */
package com.belvono.mono.model;

import java.util.List;

public class CampaignApplicationStatus {

    public List<CampaignStatus> application_list;
}
