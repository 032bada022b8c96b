/*
 * Constants for the styles of a group's own views; the class cannot be instantiated.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * The styles the group's own views take.
 */
final class Styles {

	/** The scroll wrapper's bar, drawn over the content inside its padding. */
	static final int SCROLL = View.SCROLLBARS_INSIDE_OVERLAY;

	private Styles() {
	}
}
