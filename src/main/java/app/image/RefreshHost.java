/*
 * Lets a pull indicator drive the list. It reads the pull offset, the top position and the first
 * child's height, sets the header and footer states and the bottom margin, collapses both and
 * reports edge events.
 */
package app.image;

import android.view.View;

/**
 * The list as PullIndicator drives it: its pull header and push footer, their states and margins,
 * and the edge calls.
 */
interface RefreshHost {

    int getPullOffset();

    void collapseTop();

    void collapseBottom();

    boolean isBottomPullable();

    int getFirstChildHeight();

    void setTopState(int state);

    void setBottomState(int state);

    void onPullOffset(int diff);

    void adjustBottomMargin(int margin);

    void onReachBegin();

    void onReachEnd();

    void onBottomPulled();

    void onTopPulled();

    boolean isAtTop();

    View getTopView();

    View getBottomView();
}
