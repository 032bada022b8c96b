/*
 * A base widget that is also a LuaTable, so the script's properties are stored as table entries.
 * Subclasses supply the view, the property that holds the value and the segment kind; here all
 * three are null and isInputWidget is false. The render state starts at BACKUP, and getWidgetState
 * moves it to RENDERED lazily, on the first call after a built view reports that it has been laid
 * out.
 */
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

    /**
     * Public and writable; getWidgetState only ever moves it from BACKUP to RENDERED and leaves
     * RESTORE as it is.
     */
    public int widgetState = KONY_WIDGET_BACKUP;

    /** The widget's view, built by the widget; null in this base. */
    public View getWidget() {
        return null;
    }

    /** A widget kept as BACKUP counts as RENDERED once its view has been laid out. */
    public int getWidgetState() {
        // getWidget is called twice, so a subclass should return the same view on both calls. A
        // null view, or one not yet laid out, leaves the state at BACKUP.
        if (widgetState == KONY_WIDGET_BACKUP && getWidget() != null && getWidget().isLaidOut()) {
            widgetState = KONY_WIDGET_RENDERED;
        }
        return widgetState;
    }

    /** Key of a widget's accessibility config, a table. */
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    /** Key, in the accessibility config, of the Boolean that hides the widget from accessibility. */
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";

    /** True for a widget that takes the user's input. */
    public boolean isInputWidget() {
        return false;
    }

    /** The property that holds the widget's value, or null. */
    public String getWidgetDefaultProperty() {
        return null;
    }

    public Object getWidgetDefaultPropertyValue(String property) {
        // The property name is used directly as the table key, so
        // getWidgetDefaultPropertyValue("text") returns the entry stored under "text".
        return getTable(property);
    }

    /** The widget's kind, as a segment's row widgets are told apart; null outside a segment. */
    public SegUIWidgetType getSegUIWidgetType() {
        return null;
    }
}
