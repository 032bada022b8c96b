/*
 * A callback through which a row widget asks its segment for its row's info table; TemplateWidget
 * passes isClone() as updateSelection.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Builds the info table of the row a row widget belongs to.
 */
public interface RowInfoProvider {

    LuaTable getRowInfo(TemplateWidget widget, boolean updateSelection);
}
