/*
 * Adds top space only to the item at adapter position 0; every other item gets no offset.
 */
package app.image;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a fixed offset before the list's first item.
 */
final class OffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int firstItemOffset;

    OffsetItemDecoration(int firstItemOffset) {
        this.firstItemOffset = firstItemOffset;
    }

    int getFirstItemOffset() {
        return firstItemOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position (-1, for example while it is being removed) is skipped.
        // PullEvent installs this decoration with 0, so by default it adds no space.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = firstItemOffset;
        }
    }
}
