/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsavik.lbs.mhere.ui;

public final class EmptyHolderA {
}
