/*
 * Integer ids of the layouts' binding variables, matching the names in the binder mapper's
 * InnerBrLookup.
 */
package com.zennovex.zennovex;

public class BR {
  public static final int _all = 0;

  public static final int loyaltyVm = 2;

  public static final int vm = 3;
}
