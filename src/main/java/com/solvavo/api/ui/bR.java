package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A row's check-box image in a multi-select segment.
 */
public class bR extends ImageView {

    public bR(Context context) {
        super(context);
    }

    /** Shows the given image: the unchecked one when the row is cleared. */
    public void c(Drawable image) {
        setImageDrawable(image);
    }
}
