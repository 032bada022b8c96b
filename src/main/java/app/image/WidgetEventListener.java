/*
 * Callbacks for segment row events. onItemUpdate gets the widget, its WidgetEventArgs and the
 * row's Lua table, and onWidgetPropertyChanged gets a widget type and a property name.
 */
package app.image;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegUIWidgetType;
import com.solvavo.vm.LuaTable;

/**
 * Hears the widgets of a segment's rows: a row widget's update, and a property changed on a
 * template widget.
 */
public interface WidgetEventListener {

    void onItemUpdate(LuaWidget widget, WidgetEventArgs args, LuaTable data);

    void onWidgetPropertyChanged(SegUIWidgetType widgetType, String property);
}
