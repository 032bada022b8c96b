/*
 * Turns vertical finger movement into pull and push states and reports them to a RefreshHost.
 * Touch down records the start point and resets the edge flags; moves compare the distance with
 * the header or footer height; up or cancel either triggers the refresh or collapses. The
 * indicator keeps its own copies of both states and calls the host only when a state changes, and
 * setTopState and setBottomState let the owner realign those copies without a host call.
 */
package app.image;

import android.view.MotionEvent;

/**
 * Follows the touches the list hands it and drives the list's pull header and push footer. Top
 * states: 0 idle, 1 pulling, 2 release to refresh, 3 refreshing; bottom states 4 to 7 the same for
 * push. A pull let go before the header's full height collapses with no call.
 */
final class PullIndicator {

    private final RefreshHost host;
    private int topHeight;
    private int bottomHeight;
    private int topState;
    private int bottomState;
    /**
     * The y position the current pull or push is measured from; it moves while the list is
     * scrolling.
     */
    private float downY;
    /** The edge calls go out once per gesture. */
    private boolean beginReached;
    private boolean endReached;

    PullIndicator(RefreshHost host) {
        this.host = host;
    }

    void setTopHeight(int height) {
        topHeight = height;
    }

    void setBottomHeight(int height) {
        bottomHeight = height;
    }

    /** Sets the indicator's own state only. */
    void setTopState(int state) {
        topState = state;
    }

    void setBottomState(int state) {
        bottomState = state;
    }

    void onInterceptTouchEvent(MotionEvent event) {
        onTouchEvent(event);
    }

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts fresh, so both edge calls may fire again.
                downY = event.getY();
                beginReached = false;
                endReached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive distance is a pull down and a negative one a push up, in pixels from
                // downY.
                int distance = (int) (event.getY() - downY);
                // A pull is followed only when the list is at its top, or once a pull is already
                // under way.
                if (distance > 0 && (topState != 0 || host.isAtTop())) {
                    if (!beginReached) {
                        beginReached = true;
                        host.onReachBegin();
                    }
                    host.onPullOffset(-distance);
                    // Example: with a header height of 120, a finger 150 px down gives state 2,
                    // release to refresh, while 80 px gives state 1, pulling.
                    moveTop(distance >= topHeight ? 2 : 1);
                } else if (distance < 0 && (bottomState != 4 || host.isBottomPullable())) {
                    if (!endReached) {
                        endReached = true;
                        host.onReachEnd();
                    }
                    // Example: with a footer of 100, a finger 60 px up gives a margin of min(0, 60
                    // - 100) = -40; at 100 px or more the margin is 0 and the state is 6.
                    host.adjustBottomMargin(Math.min(0, -distance - bottomHeight));
                    moveBottom(-distance >= bottomHeight ? 6 : 5);
                } else {
                    // The list scrolls: a pull or push counts from where it reaches its edge.
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go at state 2 moves the host to 3, calls onTopPulled and collapses; the
                // indicator's own topState stays 2 until setTopState is called.
                if (topState == 2) {
                    host.setTopState(3);
                    host.onTopPulled();
                    host.collapseTop();
                } else if (topState == 1) {
                    // A short pull collapses and returns to 0 without any refresh call.
                    host.collapseTop();
                    moveTop(0);
                }
                // The bottom is settled independently of the top within the same release.
                if (bottomState == 6) {
                    host.setBottomState(7);
                    host.onBottomPulled();
                    host.collapseBottom();
                } else if (bottomState == 5) {
                    host.collapseBottom();
                    moveBottom(4);
                }
                break;
            default:
                break;
        }
    }

    private void moveTop(int state) {
        if (state != topState) {
            topState = state;
            host.setTopState(state);
        }
    }

    private void moveBottom(int state) {
        if (state != bottomState) {
            bottomState = state;
            host.setBottomState(state);
        }
    }
}
