/*
 * Holds logo_url and thumb_url strings, which callers assign directly since there is no
 * constructor.
 */
package com.belvono.mono.model.event;

public class UpdateGroupLogoEvent {

    public String logo_url;
    public String thumb_url;

}
