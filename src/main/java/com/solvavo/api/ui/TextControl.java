/*
 * Wraps a TextView in a control row and keeps the weight and alignment that initLayout later turns
 * into LinearLayout params. The alignment reaches the view's gravity at once, but the weight takes
 * effect only when initLayout runs. The view's starting text colours are saved so that a null skin
 * can restore them.
 */
package com.solvavo.api.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text view in a widget's control row: its skin, background, layout weight and alignment.
 */
abstract class TextControl
{
    final TextView view;
    private final ColorStateList defaultColors;
    private float weight;
    private int alignment;

    TextControl(final TextView view) {
        this.view = view;
        // Captured at construction, before any skin is applied, so these are the view's original
        // colours.
        this.defaultColors = view.getTextColors();
    }

    /** A null skin restores the view's own text colours. */
    public void setSkin(final TextStyle skin) {
        if (skin != null) {
            this.view.setTextColor(skin.textColor);
        }
        else {
            this.view.setTextColor(this.defaultColors);
        }
    }

    public void setBackgroundDrawable(final Drawable background) {
        this.view.setBackground(background);
    }

    public void setLayoutWeight(final float weight) {
        // Only stored here; initLayout must run afterwards for the weight to take effect.
        this.weight = weight;
    }

    public void setAlignment(final int alignment) {
        this.alignment = alignment;
        this.view.setGravity(alignment);
    }

    /** Gives the view LinearLayout params carrying the weight and the alignment. */
    public void initLayout() {
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, this.weight);
        params.gravity = this.alignment;
        this.view.setLayoutParams(params);
    }

    public View getView() {
        return this.view;
    }
}
