/*
 * Runs the maps start-up once per process. It passes the context to one service, checks for OpenGL
 * ES 2.0 support and for the Google Play services package, registers a task listener, and shows a
 * toast when a setting says the API is out of date. The static flag, read and set under the class
 * lock, makes every later call return at once.
 */
package com.google.android.m4b.maps.cg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Handles one-time initialization for applications using the maps API.
 */
public final class i_2 {

  private static boolean a = false;

  public static synchronized void a(e1_2 services) {
    if (a) {
      return;
    }
    // The flag is set before any work, so an exception later on still leaves start-up marked as
    // done, and it is not retried.
    a = true;
    final Context context = services.c();
    services.b().a(context);

    final com.google.android.m4b.maps.ay.t_2 manager = services.a().a();

    // A failed check only logs, and the steps after this chain still run; only the listener that
    // calls manager.g() depends on both checks passing.
    if (!com.google.android.m4b.maps.ay.g0_2.a() && !com.google.android.m4b.maps.ay.g0_2.a(context)) {
      com.google.android.m4b.maps.ay.b0_2.a(
          "Google Maps Android API v2 only supports devices with OpenGL ES 2.0 and above");
    } else if (!a(context)) {
      com.google.android.m4b.maps.ay.b0_2.a("Google Play services is not present on this device.");
    } else {
      services.j().a(new com.google.android.m4b.maps.ay.l_2.a_2() {
        @Override
        public void a(com.google.android.m4b.maps.ay.l_2 task) {
          manager.g();
        }
      });
    }

    com.google.android.m4b.maps.ay.r_2.a(context, services.e());

    com.google.android.m4b.maps.ch.a_2 apiOutOfDateSetting = services.i().d();
    Resources res = services.d();

    if (apiOutOfDateSetting != null && apiOutOfDateSetting.a()) {
      String s = res.getString(com.google.android.m4b.maps.p_2.maps_API_OUTDATED_WARNING);
      Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

  }

  private static boolean a(Context context) {
    PackageManager pm = context.getPackageManager();
    try {
      // Only the presence of the package is tested; its version is not read.
      pm.getPackageInfo("com.google.android.gms", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
