/*
 * A LinearLayout that holds either a group inside its scroll wrapper or a tab's page, and that
 * release empties of every child view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds a view: a group inside its scroll wrapper, or a tab's page.
 */
final class LayoutHolder extends LinearLayout {

	LayoutHolder(Context context) {
		super(context);
	}

	/** Lets go of the held views. */
	void release() {
		removeAllViews();
	}
}
