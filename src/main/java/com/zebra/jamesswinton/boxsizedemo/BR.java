/*
 * Holds binding-variable ids; only the catch-all id 0 is defined.
 */
package com.zebra.jamesswinton.boxsizedemo;

public class BR {
  public static final int _all = 0;
}
