/*
 * Immutable holder that groups a p_2, an x_2 and a Runnable in public final fields.
 */
package com.google.android.gms.common.api.internal;

public final class h2_2 {
    public final p_2 zaa;
    public final x_2 zab;
    public final Runnable zac;

    public h2_2(p_2 listenerNotifier, x_2 listenerRegistration, Runnable runnable) {
        this.zaa = listenerNotifier;
        this.zab = listenerRegistration;
        this.zac = runnable;
    }
}
