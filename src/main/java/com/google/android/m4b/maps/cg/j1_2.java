/*
 * Stores the time of the last fetch, writing it at most once an hour, and calls its callback when
 * that stored time is older than a given interval. Events arriving through a(s_2) update the time.
 * a(long) runs the check unless the gate says to skip it.
 */
package com.google.android.m4b.maps.cg;

import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Records the time of the last fetch and requests a refresh once it is older than a given
 * interval.
 */
public final class j1_2 extends com.google.android.m4b.maps.ay.a_2 {

  public interface a_2 {
    void a();
  }

  private SharedPreferences a;
  /**
   * Time of the last write in this process; because it starts at 0, the first event always writes.
   */
  private long d = 0;
  private o1_2 c;
  private a_2 b;

  public j1_2(
      o1_2 gate, SharedPreferences preferences, a_2 callback) {
    this.c = gate;
    this.a = preferences;
    this.b = callback;
  }

  @Override
  public void a(com.google.android.m4b.maps.ay.s_2 event) {
        long now = System.currentTimeMillis();
        if (now - d > TimeUnit.HOURS.toMillis(1)) {
            a.edit().putLong("LAST_FETCH_PERSISTENT_TAG", now).commit();
            d = now;
        }
    }

  public void a(long fetchInterval) {
      // When the gate's a(false) returns true, the check is skipped and the callback is not
      // called.
      if (c.a(false))
          return;
    long now = System.currentTimeMillis();
      // With no stored time the default is now, so the difference is 0 and the callback does not
      // run; with a one-day interval and a time stored 25 hours earlier, it runs.
      long then = a.getLong("LAST_FETCH_PERSISTENT_TAG", now);
      if (((now - then)) > fetchInterval) {
          b.a();
        }
    }
}
