/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.galsavik.lbs.mhere.data;

public final class EmptyPlaceholder {
}
