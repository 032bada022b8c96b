/*
 * Builds a GradientDrawable whose orientation comes from the nearest lower 45-degree step of an
 * angle and whose colours stop at given positions. PullEvent uses it as the fallback section
 * header background.
 */
package app.image;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A linear gradient background that carries its own padding.
 */
public class GradientBackground extends GradientDrawable {

    // GradientDrawable's orientations by angle, in steps of 45 degrees from left to right.
    private static final Orientation[] ORIENTATIONS = {
            Orientation.LEFT_RIGHT, Orientation.BL_TR, Orientation.BOTTOM_TOP, Orientation.BR_TL,
            Orientation.RIGHT_LEFT, Orientation.TR_BL, Orientation.TOP_BOTTOM, Orientation.TL_BR};

    /**
     * @param angle direction of the gradient in degrees
     * @param colors the colours
     * @param positions where each colour stands, from 0 to 1
     */
    public GradientBackground(int angle, int[] colors, float[] positions) {
        // The angle is first brought into 0..359, even when it is negative, and then divided by 45
        // to index the table. For example, -90 gives ((-90 % 360) + 360) % 360 = 270, and 270 / 45
        // = 6 selects TOP_BOTTOM. Angles between steps round down, so 100 gives index 2,
        // BOTTOM_TOP.
        super(ORIENTATIONS[((angle % 360 + 360) % 360) / 45], null);
        setColors(colors, positions);
    }

    /**
     * Copies the rectangle's four sides into the drawable's own padding, which it then reports
     * instead of reading padding from its view.
     */
    public void applyPadding(Rect padding) {
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
