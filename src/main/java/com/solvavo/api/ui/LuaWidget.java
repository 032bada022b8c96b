package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * The base of every widget: its properties are the table's entries, and its view is built by the
 * widget itself.
 */
public class LuaWidget extends LuaTable {

    /** The widget's view is not rendered yet (or was taken down and kept). */
    public static final int KONY_WIDGET_BACKUP = 0;
    /** The widget is being rebuilt from its kept state. */
    public static final int KONY_WIDGET_RESTORE = 1;
    /** The widget's view is built and laid out on the screen. */
    public static final int KONY_WIDGET_RENDERED = 2;

    public int widgetState = KONY_WIDGET_BACKUP;

    /** The widget's view, built by the widget; null in this base. */
    public View getWidget() {
        return null;
    }

    public int getWidgetState() {
        return widgetState;
    }
}
