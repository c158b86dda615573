/*
 * Abstract base for API calls on a client whose failed result is the given Status itself, returned
 * unchanged as the Result.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class f_2 extends com.google.android.gms.location.l1_2 {
   public f_2(com.google.android.gms.common.api.g_2 apiClient) {
      super(apiClient);
   }

   @Override
   public final Result createFailedResult(Status status) {
      return status;
   }
}
