/*
 * Class with no members; its type appears as a parameter of z3_2's constructor.
 */
package com.google.android.gms.common.api.internal;

public final class y3_2 {
}
