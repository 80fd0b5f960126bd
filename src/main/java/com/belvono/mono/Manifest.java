/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belvono.mono;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.belvono.mono.permission.MIPUSH_RECEIVE";
  }
}
