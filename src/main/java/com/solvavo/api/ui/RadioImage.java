/*
 * An ImageView showing a single-select segment row's radio mark; the caller swaps its image
 * between the checked and unchecked drawables.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A row's radio image in a single-select segment.
 */
public class RadioImage extends ImageView {

    public RadioImage(Context context) {
        super(context);
    }

    /** Shows the given image: the unchecked one when another row is selected. */
    public void setStateImage(Drawable image) {
        // No state is kept here; the drawable passed in is shown as given.
        setImageDrawable(image);
    }
}
