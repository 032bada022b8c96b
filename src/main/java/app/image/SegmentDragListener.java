/*
 * Forwards each touch event it receives to the segment's drag handling and returns no result.
 */
package app.image;

import android.view.MotionEvent;

final class SegmentDragListener implements TouchEventListener {
    private PullEvent pullEvent;

    SegmentDragListener(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    @Override
    public final void handleTouch(MotionEvent event) {
        pullEvent.handleDragEvent(event);
    }
}
