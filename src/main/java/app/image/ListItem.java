/*
 * A mutable record built by PullEvent.newItem, which derives the three flags from viewType and
 * fills labelTable and accessibilityConfig when data is a table.
 */
package app.image;

import android.view.View;

import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.LuaTable;

/**
 * One position of the list: the pull header, the push footer, a section header or a row. Items of
 * one viewType share isHeader, isFooter, isSection and template.
 */
final class ListItem {

    boolean isHeader;
    boolean isFooter;
    boolean isSection;
    /** Null for an untemplated item. */
    TemplateWidget template;
    /** A String for an untemplated section header, otherwise a LuaTable. */
    Object data;
    /** Null when absent. */
    LuaTable accessibilityConfig;
    ItemStyle style;
    View view;
    boolean selected;
    /**
     * The first item made for each viewType is kept in the model's itemsById as the sample for
     * that type.
     */
    int viewType;
    /** 0 for a row bound from labelTable, otherwise from imageTable. */
    int kind;
    LuaTable labelTable;
    LuaTable imageTable;
}
