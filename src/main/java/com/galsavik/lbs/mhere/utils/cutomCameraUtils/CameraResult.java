/*
 * Declares an empty final class with no fields or methods.
 */
package com.galsavik.lbs.mhere.utils.cutomCameraUtils;

public final class CameraResult {
}
