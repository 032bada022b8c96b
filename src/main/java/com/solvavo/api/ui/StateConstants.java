/*
 * Holds the state-kind codes passed to StateListener.updateState; the class cannot be
 * instantiated.
 */
package com.solvavo.api.ui;

/**
 * The kinds of state a widget reports to its StateListener.
 */
public final class StateConstants {

	/** The indices of the selected items, ascending. */
	public static final int SELECTION = 1;

	private StateConstants() {
	}
}
