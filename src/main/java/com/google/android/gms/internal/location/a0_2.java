/*
 * Package-private empty subclass of y0_2 that adds no members of its own.
 */
package com.google.android.gms.internal.location;

final class a0_2 extends com.google.android.gms.location.y0_2 {
}
