/*
 * Runs a background thread that paces redraws for a RenderCallback. It sleeps for an interval,
 * then calls onRedraw if a draw is pending or a deadline has passed. tick, called once per frame,
 * sets the next interval and adapts frameInterval to how long frames take. requestRender and
 * invalidate interrupt the sleep to draw sooner. reset and tryReserve keep a per-frame spending
 * budget.
 */
package com.google.android.m4b.maps.render;

import android.content.Context;
import android.os.SystemClock;

import device.DeviceProfile;
import perf.PerfProfile;

public final class RenderDriver implements Invalidator {
  public interface RenderCallback {
    void onDrawPrepare();
    void onRedraw(); 
  }
  
  final RenderCallback listener;

  /**
   * drawPending and deadline are read and written only under this thread object's lock. The
   * volatile fields are changed from other threads without that lock.
   */
  final class RenderThread extends Thread {
    private RenderDriver owner;
    private volatile boolean running = true;
    private volatile int intervalMs = baseInterval;
    private volatile boolean wakeRequested = false;
    private boolean drawPending = false;
    private long deadline = Long.MAX_VALUE;
    
    public RenderThread() {
      super("RenderDrive");
      owner = RenderDriver.this;
    }

    public void quit() {
      running = false;
      interrupt();
    }
    
    public int getIntervalMs() {
      return intervalMs;
    }

    /**
     * The pending flag is set before the interrupt, so the woken loop sees it and draws at once.
     */
    public void wakeAndDraw() {
      drawNow();
      interrupt();
    }
    
    public synchronized void drawNow() {
      RenderCallback l = owner.listener;
      if (l != null) {
        l.onDrawPrepare();
      }
      drawPending = true;
    }
    
    public synchronized long getDeadline() {
      return deadline;
    }
    
    @Override
    public void run() {
      while (running) {
        while (true) {
          try {
            // Cleared before each sleep, so only an interval change made during this sleep makes
            // the loop sleep again without drawing.
            wakeRequested = false;
            Thread.sleep(intervalMs);
          } catch (InterruptedException e) {
          }
          if (wakeRequested) {
            continue;
          }
          
          synchronized (this) {
            if (drawPending || deadline <= SystemClock.uptimeMillis()) {
              drawPending = false;
              deadline = Long.MAX_VALUE;
              owner.listener.onRedraw();
            }
          }
          
          break;
        }
      }
    }
    
    public synchronized void redrawNow() {
      owner.listener.onRedraw();
    }

    public void setIntervalMs(int ms) {
      // Intervals of 15 ms or less are ignored. A new interval interrupts the current sleep so the
      // new length applies at once.
      if (intervalMs != ms && ms > 15) {
        intervalMs = ms;
        wakeRequested = true;
        interrupt();
      }
    }

    public synchronized void setDeadlineTime(long deadline) {
      this.deadline = deadline;
    }
  }

  // The minimum interval between frames in ms
  private final int baseInterval;
  
  // The current interval in ms
  private int frameInterval;
  
  // A flag for when the view needs to be redrawn
  private boolean dirty = false;

  // A flag for when rendering has been requested
  private boolean requested = false;

  // the budget spent on this frame
  private int spent;

  // the last time reset was called
  private long lastStart;
  
  // counter of frames in the current 20-frame window
  private int frameCount;

  // accumulated expected frame time in the same window
  private int expectedTotal;

  // accumulated actual time taken in the same window
  private int accumulatedTime;
  
  // When set, the next interval is lengthened by 500 ms and not used for tuning
  private boolean hurry;

  // whether frames are drawn at the base interval on every tick
  private boolean driven;
  
  // the thread that wants to drive the rendering loop 
  private RenderThread thread;

  public RenderDriver(Context context, RenderCallback listener) {
    boolean isSlowDevice = context != null && DeviceProfile.isSlowDevice(context);
    if (isSlowDevice) {
      // Integer division gives 33, 16 and 20 ms for the three device classes.
      baseInterval = 1000/(2*15);  // 30 fps
    } else {
      if (PerfProfile.isHighEnd()) {
        baseInterval = 1000/60;  // 60 fps
      } else {
        baseInterval = 1000/(2*25);  // 50 fps
      }
    }
    
    setInterval(baseInterval);
    this.listener = listener;
  }
  
  public void addSpent(int ms) {
    spent += ms;
  }
  
  public synchronized void requestRender() {
    dirty = true;
    if (thread != null) {
      thread.wakeAndDraw();
    }
  }
  
  /**
   * Redraws on the calling thread. Through redrawNow it holds the thread's lock, so it cannot
   * overlap a draw started by run.
   */
  public void flush() {
    synchronized (this) {
      if (thread != null) {
        thread.redrawNow();
      } else {
        listener.onRedraw();
      }
    }
  }

  public void start2() {
    synchronized (this) {
      thread = new RenderThread();
      thread.start();
    }
  }

  public void stop() {
    synchronized (this) {
      if (thread != null) {
        thread.quit();
        thread = null;
      }
    }
  }
  
  public synchronized boolean consumeRequest() {
    boolean rv = requested;
    requested = false;
    return rv;
  }
  
  /**
   * The driver lock is released before the thread lock is taken, so the two locks are never held
   * together.
   */
  public boolean isIdle() {
    RenderThread t;
    synchronized (this) {
      t = thread;
    }
    if (t == null) {
      return true;
    }
    synchronized (t) {
      return !t.drawPending;
    }
  }

  /**
   * The first reservation of a frame is always granted. Later ones only while the total stays
   * within 35000: after reset, 50000 is granted, and then even 1 more is refused.
   */
  public boolean tryReserve(int cost) {
    // the limit only applies once something has been spent this frame
    int newSpent = spent + cost;
    if (spent == 0 || newSpent <= 35000) {
      spent = newSpent;
      return true;
    }
    return false;
  }

  public void setHurry(boolean hurry) {
    this.hurry = hurry;
  }
  
  public void tick() {
    // Time since the last reset plus 5 ms.
    int job = (int)(SystemClock.elapsedRealtime() - lastStart) + 5;
    int nextInterval = driven ? baseInterval : frameInterval;
    if (hurry) {
      nextInterval += 500;
    }

    nextInterval = Math.max(nextInterval, 15);

    synchronized (this) {
      if (thread != null) {
        thread.getIntervalMs();
        if (!dirty) {
          if (driven) {
            thread.drawNow();
          } else {
            // With a deadline set, the next sleep lasts until that deadline. A remainder of 15 ms
            // or less is ignored by setIntervalMs, and the current interval stays.
            if (thread.getDeadline() != Long.MAX_VALUE) {
              long remaining = thread.getDeadline() - SystemClock.uptimeMillis();
              nextInterval = (int)remaining;
            }
          }

          thread.setIntervalMs(nextInterval);
        } else {
          thread.wakeAndDraw();  // dirty
          dirty = false;
        }
      }
    }
    
    if (!hurry && !driven) {
      accumulatedTime += job;
      expectedTotal += nextInterval;
      
      final int WINDOW = 20;
      final float CUT_THRESHOLD = 0.23000002f;
      final float RAISE_THRESHOLD = 0.37f;
      if (++frameCount == WINDOW) {
        // Share of the expected time left idle over 20 ticks. With 400 ms expected and 320 ms used
        // it is 0.2, so the interval grows by 10%. With 200 ms used it is 0.5, so it shrinks by
        // 10%, but never below baseInterval.
        float waitedRatio = (float)(expectedTotal - accumulatedTime)
            / (float)expectedTotal;
        if (waitedRatio < CUT_THRESHOLD) {
          setInterval((int)(frameInterval * 1.1f));
        } else if (waitedRatio > RAISE_THRESHOLD) {
          setInterval((int)(frameInterval * 0.9f));
        }
        
        frameCount = 0;
        accumulatedTime = 0;
        expectedTotal = 0;
      }
    }
  }

  public void reset() {
    spent = 0;
    lastStart = SystemClock.elapsedRealtime();
  }

  private void setInterval(int target) {
    // Floors the adaptive interval at baseInterval; for example, 20 * 0.9 = 18 becomes 20 again on
    // a 20 ms base.
    frameInterval = Math.max(baseInterval, target);
  }

  public synchronized void markRequested(boolean urgent) {
    requested = true;
  }
  
  public void setDriven(boolean driven) {
    this.driven = driven;
  }

  @Override
  public void invalidate(boolean notify, boolean redraw) {
    synchronized (this) {
      if (notify) {
        markRequested(true);
      }
      // post to the thread, if it exists
      if (thread != null) {
        if (redraw) {
          thread.wakeAndDraw();
        }

        // Runs whether or not redraw is set. redraw also interrupts the sleep, so the frame comes
        // now instead of at the next tick.
        thread.drawNow();
      }
    }
  }

  public void setDeadline(long deadline) {
    synchronized (this) {
      if (thread != null) {
        thread.setDeadlineTime(deadline);
      }
    }
  }
}
