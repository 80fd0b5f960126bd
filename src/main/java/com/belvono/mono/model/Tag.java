/*
 * A serializable tag with a numeric id and a name.
 */
package com.belvono.mono.model;

import java.io.Serializable;

public class Tag implements Serializable
{

    public int id;

    public String name;
}
