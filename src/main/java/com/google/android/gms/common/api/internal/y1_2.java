/*
 * Abstract h3_2 call that answers, for an o1_2 client, a boolean test and a d_2 array.
 */
package com.google.android.gms.common.api.internal;

public abstract class y1_2 extends h3_2 {
  public y1_2(int method) {
    super(method);
  }

  public abstract boolean zaa(o1_2 client);

  public abstract com.google.android.gms.common.d_2[] zab(o1_2 client);
}
