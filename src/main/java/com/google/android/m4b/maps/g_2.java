package com.google.android.m4b.maps;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.maps.model.b0_2;
import com.google.android.m4b.maps.internal.v_2;
import com.google.android.m4b.maps.internal.z_2;

/**
 * Utility class to initialize the Maps SDK.
 */
public final class g_2 {
  /**
   * Read and written only inside the synchronized initialize. It is set only after both factories
   * are set up, so a failed load leaves it false and a later call tries again.
   */
  private static boolean initialized = false;

  private g_2() {
    // static utility class not intended to be instantiated directly
  }

  /*
   * Initializes the factories with their respective implementation objects.
   */
  public static void initFactories(z_2 delegate) {
    try {
      // A RemoteException from either call is rethrown as unchecked b0_2. If the second call
      // fails, the first factory stays set up.
      b_2.init(delegate.a());
      com.google.android.m4b.maps.model.b_2.init(delegate.b());
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Initializes the Maps SDK. This method is safe to call multiple times (subsequent calls
   * are no-ops).
   *
   * @param context the context used to load the implementation
   *
   * @return 0 if the operation succeeds, otherwise the error code of the failure.
   */
  public static synchronized int initialize(Context context) {
    com.google.android.m4b.maps.j.z_2.a(context, "Context is null");
    if (initialized) {
      return 0;
    }
    z_2 delegate;
    try {
      delegate = v_2.a(context);
    } catch (com.google.android.m4b.maps.g.f_2 e) {
      // Loading failed; hand the error code to the caller.
      return e.a;
    }
    initFactories(delegate);
    initialized = true;
    return 0;
  }
}
