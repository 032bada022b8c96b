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
     * Builds the info table for the row whose holder is tagged on the view; returns null when
     * there is no holder or its position maps to no item.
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
                LuaTable eventsTable = new LuaTable();
                eventsTable.setTable("sectionIndex", new Double(path[0]));
                // Section headers locate to row -1 and get only a sectionIndex.
                if (path[1] != -1) {
                    eventsTable.setTable("rowIndex", new Double(path[1]));
                }
                eventsTable.setTable("widgetInfo", pullEvent);
                return eventsTable;
            }
        }

        return null;
    }

    @Override
    public final LuaTable getRowInfo(TemplateWidget widgetDataMapForUpdate, boolean updateSelection) {
        LuaTable table = null;
        if (widgetDataMapForUpdate.isClone()) {
            table = this.buildItemInfo(widgetDataMapForUpdate.getWidget(), updateSelection);
        } else if (widgetDataMapForUpdate.isTemplate()) {
            // This branch never updates the selection, whatever updateSelection says.
            table = this.buildItemInfo(widgetDataMapForUpdate.getWidget(), false);
        }

        if (table != null) {
            // The clone is created only once per map, and only when an info table was built.
            if (!widgetDataMapForUpdate.isJsObjectCloneCreated()) {
                LuaValueUtil.createJsObjectClone(widgetDataMapForUpdate, this.pullEvent);
            }

        }
        return table;
    }
}
