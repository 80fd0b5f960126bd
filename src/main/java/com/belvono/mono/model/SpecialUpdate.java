/*
 * Holds three counts about updated specials and the user's subscriptions.
 */
package com.belvono.mono.model;

public class SpecialUpdate {
    public int updated_special_num;
    public int user_subscribe_num;
    public int updated_special_content_num;
}
