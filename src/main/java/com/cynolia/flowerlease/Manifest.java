/*
 * Declares the Getui push service permission name for this package.
 */
package com.cynolia.flowerlease;

public final class Manifest {
  public static final class permission {
    public static final String flowerlease = "getui.permission.GetuiService.com.cynolia.flowerlease";
  }
}
