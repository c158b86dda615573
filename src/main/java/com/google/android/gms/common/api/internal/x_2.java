package com.google.android.gms.common.api.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The listener key is fixed at construction; subclasses supply how to unregister from the client.
 */
public abstract class x_2<A extends com.google.android.gms.common.api.a_2.b_2, L> {
  private final k_2.a_2<L> zaa;

  /**
   * Creates a new registration.
   *
   * @param listenerKey listener key to use this registration for.
   */
  protected x_2(k_2.a_2<L> listenerKey) {
    this.zaa = listenerKey;
  }

  public k_2.a_2<L> getListenerKey() {
    return zaa;
  }

  /** Unregisters the listener with the given client. */
  protected abstract void unregisterListener(A client, TaskCompletionSource<Boolean> taskCompletionSource);
}
