/*
 * Wraps an Activity; the ContextWrapper constructor always throws, so every instance holds a
 * non-null Activity and zzc is always true.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;

public class i_2 {
    private final Object zza;

    public i_2(ContextWrapper contextWrapper) {
        throw new UnsupportedOperationException();
    }

    public i_2(Activity activity) {
        Preconditions.checkNotNull(activity, "Activity must not be null");
        this.zza = activity;
    }

    public final Activity zza() {
        return (Activity) this.zza;
    }

    public final FragmentActivity zzb() {
        // Throws ClassCastException when the wrapped Activity is not a FragmentActivity; zzd
        // checks this first.
        return (FragmentActivity) this.zza;
    }

    public final boolean zzc() {
        return this.zza instanceof Activity;
    }

    public final boolean zzd() {
        return this.zza instanceof FragmentActivity;
    }
}
