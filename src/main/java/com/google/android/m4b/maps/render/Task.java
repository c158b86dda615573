/*
 * Base class whose complete method reports to a ColorTable listener and wakes any thread waiting
 * on the task once shouldFinish agrees.
 */
package com.google.android.m4b.maps.render;

/**
 * A task that notifies its listener when it completes.
 */
public class Task {
  private boolean cancelled;
  private boolean done;
  private ColorTable listener;

  protected Task() {
  }

  public final void setListener(ColorTable listener) {
    this.listener = listener;
  }

  public void onStart() {
  }

  public void onStop() {
  }

  protected void onFinish() {    
  }

  final void complete(boolean cancelled) {
    // The listener must be set first. It is called before done is set, and notifyAll then wakes
    // threads waiting on this object.
    if (shouldFinish(cancelled)) {
      listener.onComplete(null);
      synchronized (this) {
        done = true;
        notifyAll();
      }
    }
  }

  protected boolean shouldFinish(boolean cancelled) {
    return true;
  }

  final boolean tryCancel() {
    cancelled = false;
    return false;
  }
}
