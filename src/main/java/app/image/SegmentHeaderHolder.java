/*
 * Adds nothing to SegmentRowHolder beyond passing the given view holder up.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

public abstract class SegmentHeaderHolder extends SegmentRowHolder {
    public SegmentHeaderHolder(RecyclerView.ViewHolder holder) {
        super(holder);
    }

}
