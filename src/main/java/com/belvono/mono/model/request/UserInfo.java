/*
 * User fields with no constructor: strings plus a Coordinate, all null until assigned.
 */
package com.belvono.mono.model.request;

import com.belvono.mono.model.Coordinate;

public class UserInfo {

    public String name;
    public String self_description;
    public String avatar_url;
    public String gender;
    public Coordinate coordinate;
    public String horoscope;
}
