/*
 * Listener that, once its pending result completes, removes that result from the collection
 * b0_2.zaa returns.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

final class z_2 implements PendingResult.StatusListener {
  final b0_2 zab;
  final BasePendingResult zaa;

    @Override
  public final void onComplete(Status status) {
      // Removing a result that is not present leaves the collection unchanged.
      b0_2.zaa(zab).remove(zaa);
  }

  z_2(b0_2 pendingResultSet, BasePendingResult pendingResult) {
    this.zab = pendingResultSet;
    this.zaa = pendingResult;
  }
}
