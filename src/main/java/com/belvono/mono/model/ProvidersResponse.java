/*
 * Response holding the list of content providers.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvidersResponse implements Serializable
{
    public ArrayList<ContentProvider> providers;

}
