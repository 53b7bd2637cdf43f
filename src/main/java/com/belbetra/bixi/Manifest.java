/*
 * Holds the C2D_MESSAGE permission name as a public string constant.
 */
package com.belbetra.bixi;

public final class Manifest {

  public final static class permission {
    /** Permission Definition Tags **/
    public final static String C2D_MESSAGE = "com.belbetra.bixi.permission.C2D_MESSAGE";
  }
}
