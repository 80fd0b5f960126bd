/*
 * Holds the list of saved tea read positions.
 */
package com.belvono.mono.model;

import java.util.List;

public class TeaReadPosition
{

    public List<TeaReadPositionItem> readPosition;

}
