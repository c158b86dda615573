/*
 * Call whose failures complete a TaskCompletionSource. A Status is wrapped in a b_2 exception, and
 * other exceptions are set as they are. zaf runs the subclass's zac and routes what it throws, and
 * trySetException lets only the first completion take effect.
 */
package com.google.android.gms.common.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Call whose outcome is reported through a {@link TaskCompletionSource}.
 */
abstract class z2_2 extends y1_2 {

  protected final TaskCompletionSource zaa;

  public z2_2(int method, TaskCompletionSource taskSource) {
    super(method);
    this.zaa = taskSource;
  }

  @Override
  public final void zad(Status status) {
    zaa.trySetException(new com.google.android.gms.common.api.b_2(status));
  }

  @Override
  public final void zae(Exception e) {
    zaa.trySetException(e);
  }

  @Override
  public final void zaf(o1_2 client) throws DeadObjectException {
    // DeadObjectException is a RemoteException, so its catch must come first; it is reported and
    // then rethrown to the caller.
    try {
      zac(client);
    } catch (DeadObjectException ex) {
      zad(h3_2.zah(ex));
      throw ex;
    } catch (RemoteException ex) {
      // Other remote failures are only reported, turned into a Status by h3_2.zah.
      zad(h3_2.zah(ex));
    } catch (RuntimeException ex) {
      // Runtime errors skip the Status conversion.
      zaa.trySetException(ex);
    }
  }

  protected abstract void zac(o1_2 client) throws RemoteException;

  @Override
  public void zag(b0_2 sink, boolean releaseOnSuccess) {
  }
}
