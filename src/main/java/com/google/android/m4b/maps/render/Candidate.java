/*
 * Pairs a marker with the feature that owns it as one tap target, holding its current tap cost and
 * whether it was already chosen.
 */
package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.vectortile.Point2;

public final class Candidate {
  private final Marker marker;
  private final Feature feature;
  private int cost;
  private boolean selected;

  public Candidate(Marker marker, Feature feature, int cost) {
    this.marker = marker;
    this.feature = feature;
    this.cost = cost;
  }
    
  public final void updateCost(float x, float y, Point2 center, DrawState view) {
    cost = marker.costAt(x, y, view);
    // Integer.MAX_VALUE marks a miss and gets no penalty. Otherwise each penalty step adds (5 dp
    // in px) squared: at density 2 that is 100 per step, so penalty 3 adds 300.
    if (cost < Integer.MAX_VALUE && feature.getPenalty() > 0) {
      float penaltyPx = view.getDensity() * 5.0f;
      penaltyPx *= penaltyPx;
      cost += feature.getPenalty() * (int)penaltyPx;
    }
  }
  
  public final int getCost() {
    return cost;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final boolean isSelected() {
    return selected;
  }

  public final boolean accept() {
    return feature.accept(marker);
  }
}
