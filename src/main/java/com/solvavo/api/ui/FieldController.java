/*
 * Keeps the TabLayout's tab selection and the focused text field. Tabs call selectItem or
 * deselectItem with their key, the controller sets the matching Tab objects, and then it reports
 * the group's selected indices to the layout's tabListener unless suppressEvents is set. Fields
 * registered with addField get a TextFocusListener that calls back onFieldFocused and
 * onFieldBlurred.
 */
package com.solvavo.api.ui;

import android.widget.TextView;

/**
 * The form's controller: the group's buttons report their items to it, which it selects and
 * deselects, and the form's text fields report their focus.
 */
public final class FieldController {

	/** Told after each change of the group's selection. */
	public interface SelectionListener {
		void onSelectionChanged();
	}

	/** While set, the selection still changes but no listener is told. */
	public boolean suppressEvents = false;
	public SelectionListener selectionListener = null;
	/** The text field that has focus, or null. */
	TextView focusedField = null;
	private TabLayout group;

	public FieldController(TabLayout group) {
		this.group = group;
	}

	/** Selects the item's tabs; in single-select mode it deselects every other tab. */
	void selectItem(String key) {
		// Example: with tabs a, b and c in single-select mode, selectItem("b") selects b and then
		// deselects a and c. With single-select off, a and c keep their state.
		setSelected(key, false, true);
		if (group.singleSelect)
			setSelected(key, true, false);
		reportSelection();
	}

	void deselectItem(String key) {
		setSelected(key, false, false);
		reportSelection();
	}

	/** Sets the tabs named key, or with others every other tab, selected or not. */
	private void setSelected(String key, boolean others, boolean selected) {
		// The test name.equals(key) != others picks the tabs named key when others is false, and
		// every other tab when others is true.
		for (Object tab : group.tabs)
			if (((Tab) tab).name.equals(key) != others)
				((Tab) tab).setSelected(selected);
	}

	private void reportSelection() {
		if (!suppressEvents && group.tabListener != null)
			group.tabListener.updateState(StateConstants.SELECTION, group.getSelectedIndices());
	}

	/** Reports the field's focus changes to this controller. */
	public void addField(TextView field) {
		field.setOnFocusChangeListener(new TextFocusListener(this));
	}

	void onFieldFocused(TextView field) {
		focusedField = field;
	}

	void onFieldBlurred(TextView field) {
		// Only the field recorded as focused can clear the record, so a blur that arrives after
		// another field took focus leaves that newer field recorded.
		if (focusedField == field)
			focusedField = null;
	}
}
