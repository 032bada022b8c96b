/*
 * Declares the touch, pull, push and edge callbacks the list makes, the row events fired after
 * edits, and the state queries the list asks about refresh, paging, animation and selection.
 */
package app.image;

/**
 * The segment's side of the list: the calls SegRecyclerView makes on touches, pulls and edges, and
 * the row events the segment fires after its edits.
 */
interface PullController {

    void onTouchDown();

    boolean isPullToRefreshEnabled();

    boolean isPushToRefreshEnabled();

    void onPullToRefresh();

    void onPushToRefresh();

    void onReachBeginning();

    void onReachEnd();

    void fireRowsAdded();

    void fireRowsRemoved();

    void fireRowsChanged();

    void fireRowsMoved();

    boolean isAnimationEnabled();

    boolean isSelectionEnabled();

    boolean isRefreshing();

    boolean isPaging();

    void resetPendingAction();
}
