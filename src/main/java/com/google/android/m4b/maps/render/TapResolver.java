/*
 * Picks the marker a tap refers to. A fresh tap, or one farther than 30 dp from where candidates
 * were last gathered, makes every feature gather candidates again. A tap within that distance
 * re-costs the existing candidates instead. Candidates chosen by earlier taps keep their selected
 * flag, so repeated taps at one spot step through them from cheapest to dearest.
 */
package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.vectortile.Point2;

import java.util.ArrayList;
import java.util.List;

public final class TapResolver {
  private final List<Candidate> candidates = new ArrayList<Candidate>();
  private float[] coords;

  /**
   * If fresh is false, and the coordinates to resolve are within
   * the slop the coordinates the candidates were originally 
   * collected at we re-cost those candidates rather than re-collecting
   * them.
   */
  private boolean fresh = true;

  /**
   * The candidate returned from the last call to select.
   */
  private int selectedIndex = -1;

  public void setFresh(boolean fresh) {
    this.fresh = fresh;
  }

  public boolean select(float x, float y, Point2 center, DrawState view, 
      List<Feature> features) {
    
    // slop is 30 dp, converted to pixels.
    int slop = (int) (view.getDensity() * 30f);
    int slopSqr = slop * slop;
    
    // Distances are compared squared, so no square root is needed.
    if (!fresh && coords != null) {
      float firstX = coords[0]; 
      float firstY = coords[1]; 
      float distX = firstX - x;
      float distY = firstY - y;
      if ((int)(distX * distX + distY * distY) > slopSqr) {
        fresh = true;
      }
    }
    
    if (fresh || coords == null) {
      // After one gathering, later taps reuse the candidates until setFresh(true) or a tap outside
      // the slop.
      fresh = false;
      candidates.clear();
      
      if (coords == null) {
        coords = new float[2];
      }
      
      coords[0] = x;
      coords[1] = y;
      
      int hitRadius = (int) (view.getDensity() * 30f);
      int hitRadiusSquared = hitRadius * hitRadius;
      
      for (Feature feature : features) {
        feature.collectCandidates(candidates, x, y, center, view, hitRadiusSquared);
      }
    } else {
      for (Candidate candidate : candidates) {
        candidate.updateCost(x, y, center, view);
      }
    }

    selectedIndex = pickBest();
    if (selectedIndex != -1) {
      Candidate best = candidates.get(selectedIndex);
      // The flag keeps this candidate from winning the next nearby tap. The result is whether its
      // feature accepts the marker, not merely whether something was hit.
      best.setSelected(true);
      return best.accept();
    }
    
    return false;
  }

  /**
   * Returns the cheapest unselected candidate, or -1 if there are none. When all are selected, the
   * flags are cleared and only the last pick is marked again. Example: with costs A=10 and B=20,
   * taps give A, then B, then A again.
   */
  private int pickBest() {
    int bestIndex;
    while (true) {
      if (candidates.size() == 0) {
        return -1; 
      }

      if (candidates.size() == 1) {
        return 0;
      }

      bestIndex = -1;
      int bestCost = Integer.MAX_VALUE;
      
      for (int i = 0; i < candidates.size(); i++) {
        Candidate candidate = candidates.get(i);
        if (!candidate.isSelected()) {
          if (candidate.getCost() < bestCost) {
            bestCost = candidate.getCost(); 
            bestIndex = i;
          }
        }
      }
      
      if (bestIndex != -1) {
        return bestIndex; 
      }

      for (Candidate candidate : candidates) {
        candidate.setSelected(false);
      }
      
      if (selectedIndex != -1) {
        Candidate selected = candidates.get(selectedIndex);
        selected.setSelected(true);
      }
    }
  }
}
