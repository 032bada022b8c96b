/*
 * The tag object on an item's button, carrying the key that its selection is reported under.
 */
package com.solvavo.api.ui;

/**
 * The tag of an item's button: the key its selection is reported by.
 */
final class TabItem {

	final String key;

	TabItem(String key) {
		this.key = key;
	}
}
