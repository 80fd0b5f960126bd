/*
 * Holds morning, afternoon and single tea items; hasTea needs the first two.
 */
package com.belvono.mono.model;

public class TeaItemResponse
{

    public TeaItem morning_tea;

    public TeaItem afternoon_tea;

    public TeaItem tea;


    public boolean hasTea()
    {
        return morning_tea != null && afternoon_tea != null;
    }
}
