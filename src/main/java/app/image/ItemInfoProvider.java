/*
 * Builds a Lua table that describes the row behind a template widget's view. The view's tag holds
 * an ItemViewHolder, whose adapter position the segment model maps to a section and row. For a
 * clone the caller may also move the model's selection to that row, but a template never moves it.
 * When a table is built and the widget has no JS object clone yet, one is created.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.RowInfoProvider;
import com.solvavo.vm.LuaTable;

final class ItemInfoProvider implements RowInfoProvider {
    private PullEvent pullEvent;

    ItemInfoProvider(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    /**
     * Returns null when the view has no holder tag or locateItem cannot map its position to a
     * section.
     */
    private LuaTable buildItemInfo(View view, boolean updateSelection) {
        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        if (holder != null) {
            int position = holder.getAdapterPosition();
            int[] path = pullEvent.segmentModel.locateItem(position);
            if (path != null) {
                if (updateSelection) {
                    pullEvent.segmentModel.selectedSection = path[0];
                    pullEvent.segmentModel.selectedRow = path[1];
                }
                LuaTable info = new LuaTable();
                info.setTable("sectionIndex", new Double(path[0]));
                // locateItem gives row -1 for a section header, so {2, -1} yields only
                // sectionIndex 2.0 and no rowIndex.
                if (path[1] != -1) {
                    info.setTable("rowIndex", new Double(path[1]));
                }
                info.setTable("widgetInfo", pullEvent);
                return info;
            }
        }

        return null;
    }

    @Override
    public final LuaTable getRowInfo(TemplateWidget widget, boolean updateSelection) {
        LuaTable table = null;
        if (widget.isClone()) {
            table = this.buildItemInfo(widget.getWidget(), updateSelection);
        } else if (widget.isTemplate()) {
            // A widget that is neither a clone nor a template gets null and no JS object clone.
            table = this.buildItemInfo(widget.getWidget(), false);
        }

        if (table != null) {
            // The clone is created only once per widget, and only when an info table was built.
            if (!widget.isJsObjectCloneCreated()) {
                LuaValueUtil.createJsObjectClone(widget, this.pullEvent);
            }

        }
        return table;
    }
}
