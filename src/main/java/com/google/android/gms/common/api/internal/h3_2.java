/*
 * Abstract base for work items tagged with an int fixed at construction, with four hooks
 * subclasses fill in.
 */
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class h3_2 {
    public final int zac;

    public abstract void zaf(o1_2 apiClient) throws DeadObjectException;

    public abstract void zae(Exception exc);

    public abstract void zad(Status status);

    public abstract void zag(b0_2 resultSet, boolean z);

    public h3_2(int i) {
        this.zac = i;
    }

    /**
     * Builds a Status with code 19 from the exception's class name and message; a
     * DeadObjectException with no message gives "DeadObjectException: null".
     */
    static Status zah(RemoteException remoteException) {
        String simpleName = remoteException.getClass().getSimpleName();
        String localizedMessage = remoteException.getLocalizedMessage();
        return new Status(19, simpleName + ": " + localizedMessage);
    }
}
