/*
 * Response wrapping the list of read-history items.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class ReadHistoryResponse
{

    public ArrayList<ReadHistoryItem> readItems;


}
