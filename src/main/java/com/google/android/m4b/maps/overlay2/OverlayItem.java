package com.google.android.m4b.maps.overlay2;

import com.google.android.m4b.maps.render.Layer;

/**
 * Base class for the items held by an {@link OverlayGroup}.
 */
public abstract class OverlayItem extends Layer {}
