/*
 * Adds nothing to SegmentRowHolder beyond passing the given view holder up.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

public abstract class SegmentFooterHolder extends SegmentRowHolder {
    public SegmentFooterHolder(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
