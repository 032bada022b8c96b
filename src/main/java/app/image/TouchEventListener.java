/*
 * A single-method hook that receives the raw MotionEvent of each intercepted touch.
 */
package app.image;

import android.view.MotionEvent;

/**
 * Sees every touch the list intercepts, before the list decides whether to take the gesture.
 */
interface TouchEventListener {

    void handleTouch(MotionEvent event);
}
