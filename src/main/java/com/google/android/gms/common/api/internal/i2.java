/*
 * Single shared Runnable instance whose run does nothing at all.
 */
package com.google.android.gms.common.api.internal;

public final class i2 implements Runnable {
    public static final i2 zaa = new i2();

    private i2() {
    }

    @Override
    public final void run() {
    }
}
