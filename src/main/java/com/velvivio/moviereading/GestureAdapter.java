/*
 * Implements every GestureDetector.OnGestureListener callback as a no-op that reports the event as
 * not consumed. A subclass can therefore override only the gestures it cares about and leave the
 * rest with these defaults.
 */
package com.velvivio.moviereading;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureAdapter implements GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return false;
    }
}
