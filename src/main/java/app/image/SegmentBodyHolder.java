/*
 * Adds nothing to SegmentRowHolder beyond passing the view holder up.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

public abstract class SegmentBodyHolder extends SegmentRowHolder {
    public SegmentBodyHolder(RecyclerView.ViewHolder holder) {
        super(holder);
    }
}
