/*
 * A ScrollView that a group is wrapped in when it has a fixed height or scrolls; its bar style
 * comes from Styles.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scroll view a group sits in when it has a fixed height or scrolls.
 */
final class ScrollWrapper extends ScrollView {

	ScrollWrapper(Context context) {
		super(context);
	}

	/** Sets the scroll bar style, one of Styles. */
	void applyStyle(int style) {
		// The value is passed straight to setScrollBarStyle, for example Styles.SCROLL.
		setScrollBarStyle(style);
	}
}
