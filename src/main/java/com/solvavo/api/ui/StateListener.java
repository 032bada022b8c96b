/*
 * A callback that a widget calls with a StateConstants kind, such as SELECTION, and an int array.
 */
package com.solvavo.api.ui;

/**
 * Told a widget's state: its kind, one of StateConstants, and its value.
 */
public interface StateListener {

	void updateState(int kind, int[] value);
}
