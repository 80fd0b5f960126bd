/*
 * Favourite-check result: object id and type, both as text, plus a favourite flag.
 */
package com.belvono.mono.model.request;

public class CheckFavResponse {

    public String object_id;
    public String object_type;
    public boolean favourite;
}
