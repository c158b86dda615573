/*
 * Merges several iterators by repeatedly returning the head with the greatest priority.
 * fillCurrent loads one head per iterator on the first read; after that each returned head is
 * replaced from its own iterator. An iterator's list slot becomes null once it has no more
 * elements, and exhausted counts slots whose final head has been handed out, which hasNext
 * compares against the list size.
 */
package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.labeling.ThemedFeature;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Merges multiple iterators of themed features into a single iterator
 * which has all the themed features in rank order, starting from the 
 * highest rank first.
 */
public final class RankMergingIterator implements Iterator {
    private ArrayList<Iterator<ThemedFeature>> iterators;
    private ThemedFeature[] currentFeatures; 

    /**
     * Counts iterators whose last element has already been returned; the list never shrinks, so
     * hasNext compares this count to its size.
     */
    private int exhausted = 0;

    public RankMergingIterator() {
      iterators = new ArrayList<Iterator<ThemedFeature>>();
    }
    
    /**
     * A slot is set to null as soon as its iterator runs dry. Its head is still held in
     * currentFeatures until it is taken.
     */
    private void fillCurrent() {
      currentFeatures = new ThemedFeature[iterators.size()];
      for (int i = 0; i < iterators.size(); i++) {
        Iterator<ThemedFeature> iterator = iterators.get(i);
        currentFeatures[i] = iterator.next(); 
        if (!iterator.hasNext()) {
          iterators.set(i, null);
        }
      }
    }
    
    public void addIterator(Iterator<ThemedFeature> iterator) {
      if (currentFeatures != null) {
        throw new IllegalStateException("Cannot call addIterator after next has been called");
      }
      // Empty iterators are never added, so fillCurrent can take one element from every entry.
      if (iterator.hasNext()) {
        iterators.add(iterator);
      }
    }
    
    public ThemedFeature peekFeature() {
      if (currentFeatures == null) {
        fillCurrent();
      }
      int bestIndex = -1;
      int bestRank = -1;
      for (int i = 0; i < currentFeatures.length; i++) {
        // A strict greater-than means ties go to the iterator added first.
        if (currentFeatures[i] != null && currentFeatures[i].getPriority() > bestRank) {
            bestRank = currentFeatures[i].getPriority();
            bestIndex = i;
        }
      }
      
      return currentFeatures[bestIndex];
    }

    @Override
    public boolean hasNext() {
        return exhausted < iterators.size();
    }

    @Override
    public Object next() {
      return nextFeature();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
      StringBuilder b = new StringBuilder("[RankMergingFeatureIterator");
      for (int i = 0; i < iterators.size(); i++) {
        b.append('|').append(iterators.get(i));
      }
      return b.append(']').toString();
    }
    
    public ThemedFeature nextFeature() {
      if (currentFeatures == null) {
        fillCurrent();
      }
      int bestIndex = -1;
      int bestRank = -1;
      for (int i = 0; i < currentFeatures.length; i++) {
        if (currentFeatures[i] == null) continue;
        if (currentFeatures[i].getPriority() > bestRank) {
            bestRank = currentFeatures[i].getPriority();
            bestIndex = i;
        }
      }
      // Example: heads of priority 5 (then 1) and 3 return 5, then 3, then 1. Emptying the second
      // and then the first slot raises exhausted to 2, and hasNext becomes false.
      ThemedFeature rv = currentFeatures[bestIndex];
      Iterator<ThemedFeature> iterator = iterators.get(bestIndex);
      if (iterator != null) {
        currentFeatures[bestIndex] = iterator.next(); 
        if (!iterator.hasNext()) {
          iterators.set(bestIndex, null);
        }
      } else {
        currentFeatures[bestIndex] = null;     
        exhausted++;
      }
      return rv;
    }
  }
