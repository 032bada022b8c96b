/*
 * Sends each touch on the view to the segment's drag handling and returns false, leaving the event
 * unconsumed for other handlers.
 */
package app.image;

import android.view.MotionEvent;
import android.view.View;

final class SegmentTouchListener implements View.OnTouchListener {
    private PullEvent pullEvent;

    SegmentTouchListener(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        pullEvent.handleDragEvent(event);
        return false;
    }
}
