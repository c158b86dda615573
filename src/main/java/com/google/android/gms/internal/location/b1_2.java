/*
 * Abstract iterator base whose final remove always throws UnsupportedOperationException, so
 * subclasses cannot remove elements.
 */
package com.google.android.gms.internal.location;

import java.util.Iterator;

public abstract class b1_2 implements Iterator {
   @Override
   @Deprecated
   public final void remove() {
      throw new UnsupportedOperationException();
   }

   protected b1_2() {
   }
}
