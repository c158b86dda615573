/*
 * Callback contract for Street View panorama clicks; StreetViewPanoramaClickProxy sends the
 * orientation over a binder.
 */
package com.google.android.m4b.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.maps.model.CameraOrientation;

public interface IStreetViewPanoramaClickListener extends IInterface {
    public void onStreetViewPanoramaClick(CameraOrientation orientation) throws RemoteException;
}
