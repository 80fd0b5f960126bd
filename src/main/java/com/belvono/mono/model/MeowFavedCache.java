/*
 * Serializable holder for a list of strings naming faved meows.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MeowFavedCache implements Serializable {

    public ArrayList<String> favedMeows;

}
