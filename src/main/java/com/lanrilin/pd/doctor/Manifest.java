/*
 * Holds one custom permission name as a compile-time string constant, nested in a permission
 * class.
 */
package com.lanrilin.pd.doctor;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.lanrilin.pd.doctor.permission.JPUSH_MESSAGE";
  }
}
