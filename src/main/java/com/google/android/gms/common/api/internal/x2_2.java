/*
 * Feeds a result through the callback object from a3_2.zaa, then posts either the pending result
 * that onSuccess returns or the RuntimeException it throws to a3_2's handler. The finally block
 * always clears the BasePendingResult flag, hands the input result to a3_2.zaf and calls zap on
 * the client if its reference still yields one.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.Preconditions;

/*
 * Applies the transform to a result and posts the outcome to the handler.
 */
final class x2_2 implements Runnable {
  final Result zaa;
  final a3_2 zab;

  x2_2(a3_2 pendingResult, Result result) {
    this.zab = pendingResult;
    this.zaa = result;
  }

    @Override
  public final void run() {
    try {
      // The flag stays TRUE only while onSuccess runs; the finally block resets it even when the
      // call throws.
      BasePendingResult.zaa.set(Boolean.TRUE);

      // If a3_2.zaa returns null, checkNotNull throws a NullPointerException, which the catch
      // below reports as message 1.
      PendingResult finalResult = Preconditions.checkNotNull(a3_2.zaa(zab))
          .onSuccess(zaa);
      // Message 0 carries the transformed result, message 1 the failure.
      a3_2.zab(zab).sendMessage(a3_2.zab(zab).obtainMessage(0, finalResult));
    } catch (RuntimeException e) {
      a3_2.zab(zab).sendMessage(a3_2.zab(zab).obtainMessage(1, e));
    } finally {
      BasePendingResult.zaa.set(Boolean.FALSE);
      a3_2.zaf(zab, zaa);

      // The reference may yield null, and then zap is skipped.
      GoogleApiClient client = a3_2.zae(zab).get();
      if (client != null) {
        client.zap(zab);
      }
    }
  }
}
