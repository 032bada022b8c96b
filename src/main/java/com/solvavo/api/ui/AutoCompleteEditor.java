/*
 * Auto-complete text editor owned by a TextBoxLayout. Scaling multiplies the layout's base padding
 * by a percent, writes the result into the layout's paddingRect and then rebuilds the layout's
 * background. A drawable state change only restyles the editor for focus, and the default height
 * follows the layout's multiLine setting.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.AutoCompleteTextView;

import app.image.DimensionLookup;
import app.image.Flaggable;

final class AutoCompleteEditor extends AutoCompleteTextView implements ScaledEditor, Flaggable {

    private TextBoxLayout parent;
    /**
     * Last percent given, kept so refreshScale can redo the scaling from the unscaled base
     * padding.
     */
    private int scalePercent;
    private boolean flagged = false;

    public AutoCompleteEditor(TextBoxLayout layout, Context context) {
        super(context);
        this.parent = layout;
    }

    /**
     * Scales the parent's base padding by the given percent and refreshes
     * the parent's background.
     */
    @Override
    public final void setScalePercent(int scalePercent) {
        this.scalePercent = scalePercent;
        if (parent.basePaddingRect !=null) {
            // Integer maths truncates: base 10 at 33 percent gives 330 / 100 = 3, and base 20 at
            // 150 percent gives 30.
            parent.paddingRect.left = parent.basePaddingRect.left *  scalePercent/100;
            parent.paddingRect.top = parent.basePaddingRect.top *  scalePercent/100;
            parent.paddingRect.right = parent.basePaddingRect.right *  scalePercent/100;
            parent.paddingRect.bottom = parent.basePaddingRect.bottom *  scalePercent/100;
        }
        parent.updateBackground();
    }


    @Override
    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public final long getDefaultHeight() {
        return parent.multiLine ? DimensionLookup.lookup("TextAreaHeight") : DimensionLookup.lookup("TextBoxHeight");
    }

    /**
     * Refreshes the focus styling when the drawable state changes
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        parent.refreshFocusState();
    }

    @Override
    public final long getDefaultWidth() {
        return DimensionLookup.lookup("TextAreaWidth");
    }

    @Override
    public final void refreshScale() {
        setScalePercent(scalePercent);
    }

    @Override
    public final boolean isFlagged() {
        return flagged;
    }
    
	@Override
	public final void setTypeface(Typeface tf, int style) {
		if (style > 0) {
			setTypeface(tf);
			// Only the styles the typeface lacks are faked: BOLD_ITALIC on a bold typeface leaves
			// need = ITALIC, so only the skew is set, while a null typeface fakes the whole style.
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
			getPaint().setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			getPaint().setFakeBoldText(false);
			getPaint().setTextSkewX(0);
			setTypeface(tf);
		}
	}
}
