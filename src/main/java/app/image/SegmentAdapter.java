/*
 * RecyclerView adapter over the segment model that hands view creation, description formatting,
 * row tables, header and footer views and item state to the shared PullEvent. A tap is not handled
 * here: onItemActivated posts the item select function to the platform callback handler. While the
 * list scrolls, binding and attaching start row animations. Detaching cleans animations, and
 * recycling also clears the holder's row tables.
 */
package app.image;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

final class SegmentAdapter extends ListAdapter {

    private PullEvent pullEvent;

    public SegmentAdapter(PullEvent pullEvent, SegmentModel model, LuaWidget widget) {
        super(model, widget);
        this.pullEvent = pullEvent;
    }

    /**
     * Clears every per-row table and sets tableKind to -1 so a reused holder keeps nothing from its
     * previous row; animations are cleaned first, while the widget is still set.
     */
    private static void resetHolder(ItemViewHolder holder) {
        if (holder != null && holder.widget != null &&
                holder.widget.hasAnimation()) {

            holder.widget.cleanAnimations(true);

        }
        holder.imageTable = null;
        holder.table = null;
        holder.labelTable = null;
        holder.hiddenTable = null;
        holder.tableKind = -1;
    }

    @Override
    protected final View createCustomView(ListItem item) {
        return this.pullEvent.createItemView(item);
    }

    @Override
    protected final String formatDescription(Object config, String text) {
        // A null or nil config reaches formatDescription as null, and any other value must be a
        // LuaTable or the cast throws.
        LuaTable configTable = (config == null || config == LuaNil.nil) ? null : (LuaTable) config;
        return this.pullEvent.formatDescription(configTable, text);
    }

    @Override
    public final ItemViewHolder buildViewHolder(ViewGroup parent,
                                                int viewType) {
        // onCreateViewHolder also calls the base buildViewHolder, so both paths create holders the
        // same way.
        return super.buildViewHolder(parent, viewType);
    }

    @Override
    protected final void onItemActivated(int section,
                                         int row,
                                         boolean isSelected) {
        // ItemSelectFunction.execute reads section, row and selection as args[1] to args[3], in
        // the same order as key1 to key3 here; key0 carries the PullEvent.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = this.pullEvent.itemSelectFunction;
        Bundle bundle = new Bundle(4);
        bundle.putSerializable("key0", this.pullEvent);
        bundle.putSerializable("key1", section);
        bundle.putSerializable("key2", row);
        bundle.putSerializable("key3", isSelected);
        // The flag travels to the callback handler together with the call.
        bundle.putSerializable("DropMultipleTaps", true);
        message.setData(bundle);
        KonyMain.getCallbackHandler().sendMessage(message);
    }

    @Override
    public final void bindItem(ItemViewHolder viewHolder,
                               int position) {
        super.bindItem(viewHolder, position);
        // An EditorContainer row is marked as being in a list on every bind.
        if (viewHolder.itemView instanceof EditorContainer) {
            ((EditorContainer) viewHolder.itemView).setInList(true);
            // The list height comes from the recycler's measured height and is passed only when
            // the model has no selection.
            if (!this.pullEvent.segmentModel.hasSelection)
                ((EditorContainer) viewHolder.itemView)
                        .setListHeight(this.pullEvent.recyclerView.getMeasuredHeight());
        }
        ListItem item = this.pullEvent.segmentModel.itemAt(position);
        // Tables are assigned only when there is no old position. Kind 0 takes the label table
        // with tableKind 0; every other kind takes the image table with tableKind 2.
        if (viewHolder.getOldPosition() == RecyclerView.NO_POSITION) {
            // For example, an item of kind 0 leaves holder.imageTable as it was and sets tableKind
            // 0, while kind 1 sets tableKind 2.
            if (item.kind == 0) {
                viewHolder.labelTable = item.labelTable;
                viewHolder.tableKind = 0;
            } else {
                viewHolder.imageTable = item.imageTable;
                viewHolder.tableKind = 2;
            }
        }
        // While the list is idle, binding sets no item state and starts no animation. The attach
        // callback binds state on every attach.
        if (this.pullEvent.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            this.pullEvent.bindItemState(viewHolder, item);
            if (this.pullEvent.animationHandler != null && viewHolder.widget != null) {
                // Every animation is driven by the model's firstRowData table, whatever the row.
                this.pullEvent.animationHandler.animate(
                        this.pullEvent.segmentModel.firstRowData,
                        viewHolder);
            }
        }
    }

    @Override
    protected final void applyTable(ItemViewHolder viewHolder,
                                    Hashtable table,
                                    TemplateWidget template) {
        this.pullEvent.applyRowTable(viewHolder, table, template);
    }

    @Override
    protected final View createHeaderView() {
        // The header and footer views are the recycler's own top and bottom views.
        return this.pullEvent.recyclerView.getTopView();
    }

    @Override
    protected final View createFooterView() {
        return this.pullEvent.recyclerView.getBottomView();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                       int position) {
        bindItem((ItemViewHolder) viewHolder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        return super.buildViewHolder(parent, viewType);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        // State is bound with a null item on every attach, scrolling or not.
        this.pullEvent.bindItemState(viewHolder, null);
        // Animates on attach only while scrolling, with an animation handler and a widget whose
        // hasAnimation() check is false.
        if (this.pullEvent.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                && this.pullEvent.animationHandler != null && viewHolder.widget != null
                && !viewHolder.widget.hasAnimation()) {
            Log.d("LuaRecyclerSegUI",
                    "Animating in onViewAttachedToWindow is:holder clonebox is :" + viewHolder.itemView);
            this.pullEvent.animationHandler.animate(
                    this.pullEvent.segmentModel.firstRowData,
                    viewHolder);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);
        // A detached holder can come back from the view cache without a new bind, so it keeps its
        // row's tables and only its animations are cleaned; a recycled holder is reset.
        if (viewHolder.widget != null && viewHolder.widget.hasAnimation()) {
            // The holder's tables and tableKind stay set here; only onViewRecycled clears them.
            viewHolder.widget.cleanAnimations(true);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        super.onViewRecycled(viewHolder);
        // The base recycle runs first, then the per-row tables and tableKind are cleared.
        resetHolder(viewHolder);
    }
}
