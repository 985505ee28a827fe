/*
 * Declares one permission name string, built on the application id, as a nested constant.
 */
package no.syrorix.mobillett;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "no.syrorix.mobillett.kolumbus.permission.C2D_MESSAGE";
  }
}
