/*
 * A serializable location with a float latitude and longitude and an area name.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Coordinate implements Serializable {

    public float latitude;
    public float longitude;
    public String area_name;
}
