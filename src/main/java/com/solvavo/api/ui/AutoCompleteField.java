/*
 * Auto-complete editor that reports every drawable state change to its TextBoxLayout, which then
 * rebuilds padding, background, text colors and focus styling. setTypeface fakes bold or italic
 * for the styles the typeface lacks.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AutoCompleteTextView;

final class AutoCompleteField extends AutoCompleteTextView {

    private TextBoxLayout owner;

	public AutoCompleteField(TextBoxLayout host, Context context) {
		super(context);
		this.owner = host;
	}

	/*
	 * Updates the host's background whenever the drawable state changes.
	 */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        owner.updateBackground();
    }

	@Override
	public final void setTypeface(Typeface tf, int style) {
		if (style > 0) {
			setTypeface(tf);
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
			getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			getPaint().setFakeBoldText(false);
			// Both fakes are cleared first, so an earlier styled call does not carry over to a
			// plain typeface.
			getPaint().setTextSkewX(0);
			setTypeface(tf);
		}
	}

}
