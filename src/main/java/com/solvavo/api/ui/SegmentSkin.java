/*
 * A skin that uses one colour for rows, sections and headers. Every getter builds a new drawable,
 * because a single Drawable shared by several views would also share its bounds and state.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.image.GradientBackground;

/**
 * A segment skin of one colour, giving a fresh drawable on every call.
 */
public class SegmentSkin {

    private final int color;

    public SegmentSkin(int color) {
        this.color = color;
    }

    /** The row background. */
    public Drawable getDrawable() {
        return new ColorDrawable(color);
    }

    /** A section's own background. */
    public Drawable getSectionDrawable() {
        return new ColorDrawable(color);
    }

    /** The section header background, as a gradient when asked. */
    public Drawable getHeaderDrawable(boolean gradient) {
        // Both gradient stops are the same colour, so the header shows a flat fill either way.
        // Without a gradient, the header uses the row drawable.
        return gradient ? new GradientBackground(270, new int[] {color, color}, null) : getDrawable();
    }
}
