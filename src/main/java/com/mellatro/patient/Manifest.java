/*
 * Declares a single permission-name constant, patient, as a static string.
 */
package com.mellatro.patient;

public final class Manifest {
  public static final class permission {
    public static final String patient="getui.permission.GetuiService.com.mellatro.patient";
  }
}
