/*
 * Wraps the list of entities returned for banners.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class BannerResponse {

    public ArrayList<Entity> data;
}
