/*
 * Tracks a drag-to-reorder gesture over the segment's list. rowAt maps a touch point to an adapter
 * position that the selection handler accepts as a row, and onMove moves the target to it.
 * PullEvent sets from when the press starts and reads from and to when the finger lifts, so both
 * fields are state shared with it.
 */
package app.image;

import android.view.View;

/**
 * Follows a row dragged over the list: the position it started from and the row now under the
 * finger.
 */
final class DragController {

    private final PullEvent pullEvent;
    /**
     * Both stay -1 until PullEvent sets them: from is the pressed row and to is the latest
     * accepted target.
     */
    int from = -1;
    int to = -1;

    DragController(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    /** The position of the row under the point when a row may go there, else -1. */
    int rowAt(float x, float y) {
        View row = pullEvent.recyclerView.findChildViewUnder(x, y);
        int position = row == null ? -1 : pullEvent.recyclerView.getChildAdapterPosition(row);
        // A point over no child, over a child with no adapter position, or over an item the
        // selection handler does not count as a row gives -1.
        return position != -1 && pullEvent.selectionHandler.isRowPosition(position) ? position : -1;
    }

    /** Takes the row under the point as the target when a row may go there. */
    void onMove(int x, int y) {
        int position = rowAt(x, y);
        // A point off any row leaves the previous target in place.
        if (position != -1) {
            to = position;
            pullEvent.selectionHandler.setPendingSelection(-1, -1, position);
        }
    }
}
