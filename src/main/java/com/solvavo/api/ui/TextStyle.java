/*
 * Pairs a background colour with a text colour for text widgets; applyTo sets both on a TextView.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * The style of a text widget (a label, a button, a tab): its background and text colours.
 */
public class TextStyle {

    public int backgroundColor;
    public int textColor;

    public TextStyle(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /** A fresh background drawable on every call. */
    public Drawable getBackgroundDrawable() {
        // A new drawable on each call, because one Drawable instance shared by several views would
        // share its bounds and state.
        return new ColorDrawable(backgroundColor);
    }

    /** Gives the view this style's text colour and background. */
    public void applyTo(TextView view) {
        view.setTextColor(textColor);
        // The fields are public, so changing a colour after applyTo has no effect until applyTo
        // runs again.
        view.setBackground(getBackgroundDrawable());
    }
}
