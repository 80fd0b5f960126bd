/*
 * Serializable holder for a list of strings naming liked meows.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MeowLikedCache implements Serializable {
    public ArrayList<String> likedMeows;
}
