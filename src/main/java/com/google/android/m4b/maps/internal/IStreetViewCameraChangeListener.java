/*
 * Callback contract for Street View camera changes; StreetViewCameraChangeProxy forwards the
 * camera through a binder.
 */
package com.google.android.m4b.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;
import com.google.android.maps.model.StreetViewPanoramaCamera;

public interface IStreetViewCameraChangeListener extends IInterface {
    public void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera) throws RemoteException;
}
