/*
 * Holds one executor shared across the process, built once when the class loads through n_2 with
 * threads named "GAC_Executor".
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.internal.base.n_2;

import concurrent.NamedThreadFactory;

import java.util.concurrent.ExecutorService;

public final class h1_2 {
    private static final ExecutorService zaa = n_2.zaa().zac(2, new NamedThreadFactory("GAC_Executor"), 2);

    public static ExecutorService zaa() {
        return zaa;
    }
}
