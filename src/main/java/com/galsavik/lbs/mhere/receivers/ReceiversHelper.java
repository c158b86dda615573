/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsavik.lbs.mhere.receivers;

public final class ReceiversHelper {

}
