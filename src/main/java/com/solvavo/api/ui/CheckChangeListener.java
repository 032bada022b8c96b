/*
 * Relays a compound button's checked state to a FieldController. The button's tag must be a
 * TabItem, whose key is selected or deselected, and the controller's selection listener is then
 * told unless the controller's suppressEvents flag is set.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	private FieldController controller;
	
	CheckChangeListener(FieldController controller) {
		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		TabItem item=(TabItem)button.getTag();
		if(isChecked)
			controller.selectItem(item.key);
		else
			controller.deselectItem(item.key);
		if(!controller.suppressEvents){
			if(controller.selectionListener!=null) {
				controller.selectionListener.onSelectionChanged();
			}
		}
	}

}
