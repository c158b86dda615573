/*
 * Callback contract for Street View panorama changes; StreetViewPanoramaChangeProxy sends the
 * location over a binder.
 */
package com.google.android.m4b.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.maps.model.StreetViewPanoramaLocation;

public interface IStreetViewPanoramaChangeListener extends IInterface {
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation location) throws RemoteException;
}
