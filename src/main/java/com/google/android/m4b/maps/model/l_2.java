package com.google.android.m4b.maps.model;

import android.os.RemoteException;

/**
 * A single level of an indoor building, as returned by
 * {@link com.google.android.m4b.maps.model.k_2#getLevels()}.
 *
 */
public final class l_2 {

  /**
   * The remote indoor level object.
   */
  private final com.google.android.m4b.maps.model.internal.e_2 a;

  /**
   * Creates a new {@link l_2} from the given delegate.
   *
   * @param delegate the delegate object to map all method calls to.
   */
  public l_2(com.google.android.m4b.maps.model.internal.e_2 delegate) {
    this.a = com.google.android.m4b.maps.j.z_2.a(delegate);
  }

  /**
   * Requests this level to be the active level within its building.
   */
  public final void activate() {
    try {
      // A RemoteException from any call here is rethrown as b0_2, which these methods do not
      // declare.
      a.activate();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    // Null and other types give false without a remote call.
    if (!(obj instanceof l_2)) {
      return false;
    }
    try {
      return a.equalsRemote(((l_2) obj).a);
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns the name of the level.
   */
  public final String getName() {
    try {
      return a.getName();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns the short name of the level.
   */
  public final String getShortName() {
    try {
      return a.getShortName();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  @Override
  public final int hashCode() {
    try {
      // The hash comes from the remote side, as equality does through equalsRemote.
      return a.hashCodeRemote();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }
}
