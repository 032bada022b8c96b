/*
 * Wraps an Android Button in the TextControl base, which holds it as view, and each setter
 * forwards straight to that Button.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A button in a widget's control row: its text, and its caption, which is the spoken text.
 */
final class ControlButton extends TextControl
{
    /**
     * @param style the default style attribute of the button, 0 for none
     */
    ControlButton(final Context context, final int style) {
        // The Button is made with no attribute set, so its look comes only from the given style
        // attribute.
        super(new Button(context, null, style));
    }

    public void setEnabled(final boolean enabled) {
        this.view.setEnabled(enabled);
    }

    public void setCaption(final String caption) {
        // The content description is what accessibility services read; it is not the visible text.
        this.view.setContentDescription(caption);
    }

    public void setButtonText(final String text) {
        this.view.setText(text);
    }

    public void setOnClickListener(final View.OnClickListener listener) {
        this.view.setOnClickListener(listener);
    }
}
