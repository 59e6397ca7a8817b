/*
 * Holds the app's single custom permission name as a string constant.
 */
package com.gallarex.gifapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.gallarex.gifapp.permission.C2D_MESSAGE";
}
}
