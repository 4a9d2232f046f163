/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.zebra.jamesswinton.boxsizedemo;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
