/*
 * A TextControl over a plain TextView that sets its text, plus the description and alignment that
 * accessibility services use.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A label in a widget's control row: its text, and the text that accessibility services speak.
 */
final class TextLabel extends TextControl
{
    TextLabel(final Context context) {
        super(new TextView(context));
    }

    public void setText(final String text) {
        this.view.setText(text);
    }

    /**
     * @param text the spoken text, null for none
     * @param alignment the text alignment (View.TEXT_ALIGNMENT_*)
     */
    public void setAccessibility(final String text, final int alignment) {
        // A null text clears any description, so nothing overrides the visible text.
        this.view.setContentDescription(text);
        this.view.setTextAlignment(alignment);
    }
}
