package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.EditText;

final class EditTextField extends EditText {

    private EditorHost owner;

	public EditTextField(EditorHost host, Context context) {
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

	/**
	 * Same rule as the autocomplete field: only the style bits the typeface lacks are faked, with
	 * bold on the paint and italic as a -0.25 skew.
	 */
	@Override
	public final void setTypeface(Typeface tf, int style) {
		if (style > 0) {
			setTypeface(tf);
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
			getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			// Clears synthetic bold and skew left over from an earlier styled call.
			getPaint().setFakeBoldText(false);
			getPaint().setTextSkewX(0);
			setTypeface(tf);
		}
	}

}
