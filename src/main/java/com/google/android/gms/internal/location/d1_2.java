/*
 * Abstract list iterator base whose add and set, like the inherited remove, always throw
 * UnsupportedOperationException, so subclasses can only traverse.
 */
package com.google.android.gms.internal.location;

import java.util.ListIterator;

public abstract class d1_2 extends b1_2 implements ListIterator {
   @Override
   @Deprecated
   public final void add(Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   @Deprecated
   public final void set(Object element) {
      throw new UnsupportedOperationException();
   }

   protected d1_2() {
   }
}
