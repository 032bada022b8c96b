/*
 * An immutable bundle passed with a row widget update, with public final fields for the row view,
 * the key and the widget data. apply casts its arguments, so a widget that is not a TemplateWidget
 * or data that is not a LuaTable throws ClassCastException.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaTable;

/**
 * Where a row widget's update comes from: the row's view, the widget's key in the row's data and
 * the row's widget-data map.
 */
public final class WidgetEventArgs {

    public final View view;
    public final Object key;
    public final Object widgetData;

    public WidgetEventArgs(View view, Object key, TemplateWidget widgetData) {
        this.view = view;
        this.key = key;
        this.widgetData = widgetData;
    }

    /** Shows each property of the table on the widget. */
    void apply(LuaWidget widget, Object data) {
        ((TemplateWidget) widget).showAll((LuaTable) data);
    }
}
