/*
 * Handles changes to widgets inside rows. The view's holder tag gives an adapter position, which
 * the model maps to a row's data table. If that table holds a table for the widget, the update is
 * merged into it, applied to the widget, stored back, and pushed to the template's widget data.
 * Otherwise an input widget's default property value may be copied back into the row, and each
 * updated key is recorded as changed for the widget type. Property-change events are recorded
 * directly.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.SegUIWidgetType;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Used to listen the SegmentUI Events
 */
final class SegmentWidgetEvents implements WidgetEventListener {

    private PullEvent pullEvent;

    SegmentWidgetEvents(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    /**
     * Called when a widget inside a row is updated.
     *
     * @param widget Widget which is updated
     * @param args   WidgetEventArgs Object
     * @param data   Data which is updated
     */
    @Override
    public final void onItemUpdate(LuaWidget widget, WidgetEventArgs args, LuaTable data) {
        ItemViewHolder holder = (ItemViewHolder) args.view.getTag();
        if (holder != null) {
            int adapterPosition = holder.getAdapterPosition();
            int[] location = this.pullEvent.segmentModel.locateItem(adapterPosition);
            if (location != null) {
                Vector rows = ((SectionData) this.pullEvent.sections.get(location[0])).rows;
                // Only real rows go on: a section header (row -1) or an index past the section's
                // rows is skipped without any change.
                if (location[1] >= 0 && location[1] < rows.size()) {
                    LuaTable rowData = (LuaTable) ((ItemEntry) rows.get(location[1])).item.data;
                    Object widgetValue = rowData.getTable(args.key);
                    if (widgetValue instanceof LuaTable) {
                        // The order is merge, apply, store, then updateWidgetData with the whole
                        // row map, so the template sees the merged table.
                        pullEvent.mergeTable((LuaTable) widgetValue, data);
                        args.apply(widget, widgetValue);
                        rowData.setTable(args.key, widgetValue);
                        pullEvent.updateWidgetData((TemplateWidget) args.widgetData, rowData.map);
                    } else {
                        if (widget.isInputWidget()) {
                            String property = widget.getWidgetDefaultProperty();
                            // The value is copied only when the update data sets the widget's
                            // default property.
                            if (data.getTable(property) != LuaNil.nil) {
                                Object value = widget.getWidgetDefaultPropertyValue(property);
                                rowData.setTable(args.key, value);
                            }
                        }
                        if (data instanceof LuaTable) {
                            Enumeration keys = data.map.keys();
                            while (keys.hasMoreElements()) {
                                // Every key in the update data must be a String, or the cast
                                // throws.
                                String key = ((String) keys.nextElement()).intern();
                                this.pullEvent.registerChangedProperty(widget.getSegUIWidgetType(), key);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a widget property is changed.
     *
     * @param widgetType SegUIWidgetType Object
     * @param property   String
     */
    @Override
    public final void onWidgetPropertyChanged(SegUIWidgetType widgetType, String property) {
        this.pullEvent.registerChangedProperty(widgetType, property);
    }
}
