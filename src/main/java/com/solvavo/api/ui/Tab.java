/*
 * Builds one item of a check/tab group: a vertical layout holding a check box and, below it, a
 * LayoutHolder with the item's page, hidden until the item is selected. The constructor registers
 * the item in the group's tabs list and adds its view, so creating a Tab is enough to show it.
 * Changes to selection, enabled state and styles all go through applyStyle, which picks the
 * disabled, selected or normal style. A selection change also drives the TabPageAnimator that
 * shows or hides the page.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * One item of a check/tab group: its check box, titled with the item (id android.R.id.title,
 * tagged with its TabItem), above the item's page, which shows while the item is selected.
 */
public final class Tab {

	String name;
	boolean selected = false;
	TabPageAnimator animator;
	private LinearLayout view;
	private CheckBox button;
	private TextStyle normalStyle, selectedStyle, disabledStyle;

	/**
	 * Builds the item and adds it at the end of the group. Its button reports to the controller
	 * under the key, which is also the item's name.
	 */
	public Tab(TabLayout group, FieldController controller, String key, String title, View page) {
		Context context = group.getContext();
		this.name = key;
		button = new CheckBox(context);
		button.setId(android.R.id.title);
		button.setText(title);
		button.setTag(new TabItem(key));
		button.setOnCheckedChangeListener(new CheckChangeListener(controller));
		LayoutHolder holder = new LayoutHolder(context);
		holder.addView(page);
		// The page starts hidden; the animator shows it when the item becomes selected.
		holder.setVisibility(View.GONE);
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.addView(button);
		view.addView(holder);
		animator = new TabPageAnimator(group, this);
		animator.attachContainer(holder);
		group.tabs.add(this);
		group.addView(view);
	}

	public View getView() {
		return view;
	}

	/** Checks the button, restyles the title and shows or hides the page; no change, no effect. */
	public void setSelected(boolean selected) {
		// An unchanged value returns before anything runs, so neither the button nor the animator
		// is touched again.
		if (this.selected == selected)
			return;
		this.selected = selected;
		// Changing the checked state notifies the button's OnCheckedChangeListener, so the
		// controller also hears of a selection made from code.
		button.setChecked(selected);
		applyStyle();
		animator.setShown(selected);
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		applyStyle();
	}

	public void setNormalStyle(TextStyle style) {
		normalStyle = style;
		applyStyle();
	}

	public void setSelectedStyle(TextStyle style) {
		selectedStyle = style;
		applyStyle();
	}

	public void setDisabledStyle(TextStyle style) {
		disabledStyle = style;
		applyStyle();
	}

	/** The disabled style while the button is disabled, else the selected or normal one. */
	private void applyStyle() {
		TextStyle style = !button.isEnabled() ? disabledStyle : selected ? selectedStyle : normalStyle;
		// A style that was never set is null; the button then keeps the colours it already has.
		if (style != null)
			style.applyTo(button);
	}

	/** Takes the item's view apart and releases its page. */
	public void release() {
		view.removeAllViews();
		animator.release();
	}
}
