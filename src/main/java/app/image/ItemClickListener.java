/*
 * Handles taps on list rows. It announces the click, and when the model's action state is 1 or 2
 * it updates selection through the adapter. It then reports the tapped section and row to the
 * adapter and moves the selected-row highlight from the previous holder to the tapped one. All
 * shared state lives on the adapter: its model, and selectedHolder, which this listener both reads
 * and replaces.
 */
package app.image;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ItemClickListener implements View.OnClickListener {

    private ListAdapter adapter;

    ItemClickListener(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        ItemViewHolder holder = (ItemViewHolder) v.getTag();
        v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        // checked stays false when the action state allows no selection, so onItemActivated then
        // receives false.
        boolean checked = false;

        int action = adapter.model.actionState;
        int position = holder.getAdapterPosition();
        if(action == 2 || action == 1) {
            checked = adapter.updateSelection(holder);
            adapter.notifyItemChanged(position);
        }

        int[] locations = adapter.model.locateItem(position);
        if(locations != null) {
            adapter.onItemActivated(locations[0], locations[1], checked);
        }

        // Move the selection highlight to the tapped row
        if(adapter.model.hasSelection) {
            // On the first tap nothing is highlighted yet, so the tapped row's own
            // activeBackground is reapplied before the highlight replaces it.
            if(adapter.selectedHolder == null) adapter.selectedHolder = holder;
            // Restore the previous row's background
            adapter.selectedHolder.itemView.setBackgroundDrawable(adapter.selectedHolder.activeBackground);
            // Set the background
            adapter.selectedHolder = holder;
            if(adapter.model.emptyTemplate != null) {
                holder.itemView.setBackgroundDrawable(adapter.model.emptyTemplate.getDrawable());
            } else if(adapter.model.selectedRowSkin != null) {
                holder.itemView.setBackgroundDrawable(adapter.model.selectedRowSkin.getDrawable());
            }
        }
    }
}
