/*
 * Holds a name, description and image for rank feedback.
 */
package com.belvono.mono.model;

public class RankFeedBack
{
    public String desc;
    public String img;
    public String name;
}
