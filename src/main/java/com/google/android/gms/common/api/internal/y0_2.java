/*
 * Connection failure listener that completes the u_2 sink with a Status of code 8 for every
 * failure.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

final class y0_2 implements GoogleApiClient.OnConnectionFailedListener {
    final u_2 zaa;

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        // The same code is set whatever the ConnectionResult holds.
        zaa.setResult(new Status(8));
    }

    y0_2(c1_2 client, u_2 resultSink) {
        this.zaa = resultSink;
    }
}
