/*
 * A text item with title, link, type, a nullable video flag and linked entities.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class TextSubject implements Serializable
{

    public String text;

    public Boolean isVideo;

    public String titleLink;

    public String title;

    public String type;

    public LinkEntity[] entities;

}
