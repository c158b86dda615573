package com.google.android.m4b.maps.model;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a remote indoor building.
 *
 */
public final class k_2 {

  /**
   * Remote object.
   */
  private final com.google.android.m4b.maps.model.internal.d_2 a;

  /**
   * Creates a new building from the given delegate.
   *
   * @param delegate the delegate object to map all method calls to.
   */
  public k_2(
      com.google.android.m4b.maps.model.internal.d_2 delegate) {
    this.a = com.google.android.m4b.maps.j.z_2.a(delegate);
  }

  @Override
  public final boolean equals(Object obj) {
    // Null and other types give false without a remote call.
    if (!(obj instanceof k_2)) {
      return false;
    }
    try {
      // Equality is decided by the remote object. A RemoteException is rethrown as b0_2, which
      // these methods throw without declaring it.
      return a.equalsRemote(((k_2) obj).a);
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns which level is currently active.
   */
  public final int getActiveLevelIndex() {
    try {
      return a.getActiveLevelIndex();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns the level index that the delegate reports as default.
   */
  public final int getDefaultLevelIndex() {
    try {
      return a.getDefaultLevelIndex();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Gets the levels that this building has.
   */
  public final List<l_2> getLevels() {
    try {
      List<IBinder> levels = a.getLevels();
      // Remote order is kept. Each binder is wrapped in a new l_2, so levels must be compared with
      // equals, not ==.
      List<l_2> levelProxys = new ArrayList<l_2>(levels.size());
      for (IBinder level : levels) {
        levelProxys.add(
            new l_2(com.google.android.m4b.maps.model.internal.e_2.a_2.asInterface(level)));
      }
      return levelProxys;
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  @Override
  public final int hashCode() {
    try {
      // The hash also comes from the remote object, so both equals and hashCode need the remote
      // call to succeed.
      return a.hashCodeRemote();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }

  /**
   * Returns whether the building is underground, as reported by the delegate.
   */
  public final boolean isUnderground() {
    try {
      return a.isUnderground();
    } catch (RemoteException e) {
      throw new b0_2(e);
    }
  }
}
