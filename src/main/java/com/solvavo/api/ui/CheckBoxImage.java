/*
 * An ImageView whose only addition is setStateImage, through which the row's check state chooses
 * the image shown.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A row's check-box image in a multi-select segment.
 */
public class CheckBoxImage extends ImageView {

    public CheckBoxImage(Context context) {
        super(context);
    }

    /** Shows the given image: the unchecked one when the row is cleared. */
    public void setStateImage(Drawable image) {
        // setImageDrawable replaces any earlier image, so only the latest state is shown.
        setImageDrawable(image);
    }
}
