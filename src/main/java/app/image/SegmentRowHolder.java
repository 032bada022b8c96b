/*
 * Wraps a RecyclerView view holder, which must be an ItemViewHolder or the cast fails, and leaves
 * background setup and applying updates to subclasses.
 */
package app.image;

import android.support.v7.widget.RecyclerView;

abstract class SegmentRowHolder {
    ItemViewHolder holder;
    Object payload = null;

    /**
     * Wraps the given RecyclerView view holder.
     *
     * @param viewHolder
     */
    public SegmentRowHolder(RecyclerView.ViewHolder viewHolder) {
        this.holder = (ItemViewHolder) viewHolder;
    }

    abstract void initPrimaryBackground();

    abstract void applyUpdate(ItemUpdate update);
}
