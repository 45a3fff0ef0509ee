/*
 * Declares the JPush message permission name as a string constant.
 */
package com.obverix.rantplus.activities;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.obverix.rantplus.activities.permission.JPUSH_MESSAGE";
  }
}
