package com.solralix.racer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Queues every touch for pumpEvents and always consumes the event.
 */
class TouchListener implements android.view.View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event)
    {
    	NativeInterface.queueEvent(event);
        return true;
    }
}
