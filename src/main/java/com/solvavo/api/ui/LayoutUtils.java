/*
 * A static helper that writes four margins into LinearLayout params and gives the params to a
 * view; the private constructor keeps the class from being instantiated.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout helpers shared by the widgets.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Sets the margins (left, top, right, bottom) on the layout params and gives them to the view.
     */
    public static void applyMargins(int[] margins, View view, LinearLayout.LayoutParams params) {
        // The array must hold at least four entries, in left, top, right, bottom order, or the
        // indexing throws.
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        view.setLayoutParams(params);
    }
}
