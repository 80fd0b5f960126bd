/*
 * Pairs a user id with a campaign.
 */
package com.belvono.mono.model;

public class CampaignItem {

	public String user_id;
	public Campaign campaign;
}
