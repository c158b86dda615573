/*
 * Interface with no members beyond IInterface, so implementers supply only asBinder.
 */
package com.google.android.m4b.maps.internal;

import android.os.IInterface;

public interface IListenerBase extends IInterface {
}
