/*
 * A plain holder that PullEvent.newItem creates for every item, starting with no skin and enabled;
 * both images stay null until they are assigned.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solvavo.api.ui.SegmentSkin;

/**
 * A row's own look: its skin (null for the segment's alternating skins), whether it can be tapped,
 * and its selection image with the image shown when unchecked.
 */
final class ItemStyle {

    SegmentSkin skin;
    boolean enabled = true;
    ImageView selectionImage;
    Drawable uncheckedImage;
}
