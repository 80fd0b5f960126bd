/*
 * Serializable holder for a list of strings naming liked moments.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MomentLikedCache implements Serializable {

    public ArrayList<String> likedMoments;
}
