/*
 * Runnable that, when run, cancels availability error notifications on the object u0_2.zaf
 * returns, for the value u0_2.zac gives.
 */
package com.google.android.gms.common.api.internal;

final class i0_2 implements Runnable {
    final u0_2 zaa;

    i0_2(u0_2 availabilityNotifier) {
        this.zaa = availabilityNotifier;
    }

    @Override
    public final void run() {
        u0_2 availabilityNotifier = this.zaa;
        u0_2.zaf(availabilityNotifier).cancelAvailabilityErrorNotifications(u0_2.zac(availabilityNotifier));
    }
}
