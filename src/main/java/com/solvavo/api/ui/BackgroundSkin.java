package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * A skin: the background colour, the font colour and the font size of an editor or a label.
 */
public class BackgroundSkin {

    public int backgroundColor;
    public int fontColor;
    /** The font size in sp; 0 keeps the view's own size. */
    public float fontSize;

    public BackgroundSkin(int backgroundColor, int fontColor) {
        this.backgroundColor = backgroundColor;
        this.fontColor = fontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void applyFont(TextView view) {
        if (fontSize > 0) {
            view.setTextSize(fontSize);
        }
    }

    /** A fresh background drawable on every call. */
    public Drawable getDrawable() {
        return new ColorDrawable(backgroundColor);
    }

    /** A fresh background drawable; a mutable one can be changed without touching others. */
    public Drawable createDrawable(boolean mutable) {
        return mutable ? getDrawable().mutate() : getDrawable();
    }
}
