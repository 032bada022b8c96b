/*
 * Holds how an editor or a label is painted: two colours given at construction, plus an optional
 * font size and bold flag set through public fields. Text boxes ask it for a background drawable,
 * the font colour and the font state. A background colour of 0 leaves the editor's own background
 * in place.
 */
package com.solvavo.api.ui;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import app.image.GradientBackground;

/**
 * A skin: the background colour, the font colour and the font size of an editor or a label.
 */
public class BackgroundSkin {

    public int backgroundColor;
    public int fontColor;
    /** The font size in sp; 0 keeps the view's own size. */
    public float fontSize;
    /** Bold text: the alternate state of an editor's font. */
    public boolean bold;

    public BackgroundSkin(int backgroundColor, int fontColor) {
        this.backgroundColor = backgroundColor;
        this.fontColor = fontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void applyFont(TextView view) {
        // A size of 0 or below leaves the text size as it is. setTextSize(float) takes sp, so 14
        // gives 14 sp.
        if (fontSize > 0) {
            view.setTextSize(fontSize);
        }
    }

    /** A fresh background drawable on every call. */
    public Drawable getDrawable() {
        // Each view needs its own drawable, because a drawable keeps the bounds and state of the
        // view it is set on.
        return new ColorDrawable(backgroundColor);
    }

    public boolean usesAlternateState() {
        return bold;
    }

    /**
     * Gives the editor this skin's font, bold when alternate. It runs inside the editor's
     * drawableStateChanged, so it must not change the editor's drawable state.
     */
    public void applyTo(EditText editor, boolean alternate) {
        applyFont(editor);
        applyDefault(editor, false, alternate);
    }

    /** The default look of an editor with no skin: its own typeface, italic and bold as asked. */
    public static void applyDefault(EditText editor, boolean italic, boolean bold) {
        // The style bits are ORed together: italic and bold both true give ITALIC|BOLD, which is
        // the value of BOLD_ITALIC.
        editor.setTypeface(editor.getTypeface(),
                (italic ? Typeface.ITALIC : 0) | (bold ? Typeface.BOLD : 0));
    }

    /** Colour 0 (no background colour given) keeps the editor's own background. */
    public boolean usesDefaultBackground() {
        // Colour 0 is fully transparent black, so that colour cannot be chosen as a skin
        // background.
        return backgroundColor == 0;
    }

    /**
     * The editor's background, null when it keeps its own: padded gives a GradientBackground,
     * which carries the editor's padding, else a plain colour.
     */
    public Drawable getBackgroundDrawable(boolean padded) {
        // Both branches build a new drawable on each call, so a returned drawable is never shared
        // between editors.
        if (usesDefaultBackground()) {
            return null;
        }
        return padded ? new GradientBackground(0, new int[] {backgroundColor, backgroundColor}, null)
                : getDrawable();
    }

    /** A skin carries no text format of its own: null, so the raw value is shown. */
    public CharSequence formatText(String text) {
        return null;
    }
}
