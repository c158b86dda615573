package com.galsavik.lbs.mhere.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records the direction of the last swipe on a view. It never consumes the
 * touch, so the view still gets its click, and the click handler can then ask swipeDetected()
 * and getAction() how the row was touched.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * LR left to right, RL right to left, TB top to bottom, BT bottom to top, None no swipe.
     */
    public enum SwipeAction {
        LR, RL, TB, BT, None
    }

    // Minimum travel in pixels for a move to count as a swipe.
    private static final int HORIZONTAL_MIN_DISTANCE = 100;
    private static final int VERTICAL_MIN_DISTANCE = 80;

    private float downX, downY;
    private SwipeAction mSwipeDetected = SwipeAction.None;

    public boolean swipeDetected() {
        return mSwipeDetected != SwipeAction.None;
    }

    public SwipeAction getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = SwipeAction.None;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = downX - event.getX();
                float deltaY = downY - event.getY();
                if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE) {
                    mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;
                } else if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
                    mSwipeDetected = deltaY < 0 ? SwipeAction.TB : SwipeAction.BT;
                }
                break;
        }
        return false;
    }
}
