/*
 * A day record made of a long id and a status string.
 */
package com.belvono.mono.model;

public class Day {

    public long id;

    public String status;        //active
}
