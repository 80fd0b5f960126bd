/*
 * One campaign's page: the campaign, a start value, join flags held as ints, meows, preset images
 * and recent members.
 */
package com.belvono.mono.model;

import java.util.List;

public class CampaignContent {

    public Campaign campaign;
    public String start;
    public int has_joined;
	public List<Meow> meow_list;
	public List<ImageSubject> pre_set_imgs;
	public int has_joined_group;
	public List<User> recent_member;
}
