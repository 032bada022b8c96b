/*
 * The interface through which a check/tab group widget drives its container. It covers adding and
 * removing items, selection by index, item styles, sizing and padding, and the view to place on a
 * form. Selection changes come back through the StateListener set with setTabListener.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * A check/tab group as its widget drives it: its items, their selection and styles, and the
 * group's layout.
 */
public interface TabContainer {

	void setWeight(float weight);

	void setTabVisibility(int visibility);

	void applyStyles(TextStyle normalStyle, TextStyle selectedStyle, TextStyle disabledStyle);

	void setTabListener(StateListener listener);

	void removeTab(String name);

	void setTabText(String text, int index);

	void applyMargins(int[] margins);

	int[] getSelectedIndices();

	void releaseTabs();

	void removeTabAt(int index);

	void setFillHeight(boolean fillHeight);

	void setInnerPadding(int[] padding);

	void setTabHeight(int tabHeight);

	void setSelectedIndices(int[] indices);

	void applyLayoutParams();

	/** The view to put on the form: the group, or its scroll wrapper. */
	View getTabView();

	void requestTabFocus();

	void enableScroll();

	void onReset();
}
