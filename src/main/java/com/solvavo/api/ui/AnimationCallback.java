/*
 * A single hook that takes the Tab whose page is shown first.
 */
package com.solvavo.api.ui;

/**
 * Told the first time a tab's page is shown.
 */
public interface AnimationCallback {

	void onFirstShow(Tab tab);
}
