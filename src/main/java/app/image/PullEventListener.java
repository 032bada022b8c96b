/*
 * A single callback that PullEvent implements to map scroll codes to handlers in its events table.
 */
package app.image;

/**
 * Receives the list's scroll events: PullEvent.SCROLL_START, SCROLLING, SCROLL_END and DRAG_END.
 */
interface PullEventListener {

    void onEvent(int event);
}
