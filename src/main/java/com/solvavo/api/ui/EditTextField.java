/*
 * Plain text editor owned by a TextBoxLayout. A drawable state change triggers the layout's full
 * background rebuild, and scaling writes the scaled base padding into the layout's paddingRect.
 * The flag is only stored, for the layout to read.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.widget.EditText;

final class EditTextField extends EditText implements ScaledEditor {

    private TextBoxLayout owner;
    /**
     * Kept so refreshScale can repeat the last scaling, e.g. after the base padding changes.
     */
    private int scalePercent;
    private boolean flagged;

	public EditTextField(TextBoxLayout host, Context context) {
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
			// Masking with the inverse of the typeface's own style keeps only the styles the font
			// cannot draw, so nothing is applied twice.
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
			getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			getPaint().setFakeBoldText(false);
			getPaint().setTextSkewX(0);
			setTypeface(tf);
		}
	}

    /**
     * Scales the owner's base padding by the given percent (integer maths) and refreshes the
     * owner's background.
     */
    @Override
    public final void setScalePercent(int scalePercent) {
        this.scalePercent = scalePercent;
        Rect base = owner.basePaddingRect;
        if (base != null) {
            // set replaces all four sides at once; a base of (8, 4, 8, 4) at 150 percent becomes
            // (12, 6, 12, 6).
            owner.paddingRect.set(base.left * scalePercent / 100, base.top * scalePercent / 100,
                    base.right * scalePercent / 100, base.bottom * scalePercent / 100);
        }
        owner.updateBackground();
    }

    @Override
    public final void refreshScale() {
        setScalePercent(scalePercent);
    }

    @Override
    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public final boolean isFlagged() {
        return flagged;
    }
}
