package app.image;

import android.view.View;

/**
 * Gives the list the section header to keep on top. Positions are counted without the pull header.
 */
interface StickyHeaderProvider {

    /** The position of the header of the section holding pos, or -1 for none. */
    int getHeaderPosition(int pos);

    /** A new view, attached to no parent, for the header of the section holding pos. */
    View getHeaderView(int pos);
}
