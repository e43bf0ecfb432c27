package com.solralix.racer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Queues a copy of every touch for pumpEvents, since the framework recycles the event after
 * dispatch, and always consumes the event.
 */
class TouchListener implements android.view.View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event)
    {
    	NativeInterface.queueEvent(MotionEvent.obtain(event));
        return true;
    }
}
