/*
 * Supplies accessibility events and node info for list rows, reading the row's selected flag from
 * the adapter's model on every call rather than caching it. Each host view must carry its
 * ItemViewHolder as its tag, which bindItem sets, so that the holder's adapter position can be
 * mapped back to a ListItem.
 */
package app.image;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

/**
 * Reports rows as checkable items of SegRecyclerView. The checked value is the row's selected
 * state, which a tap sets through updateSelection in ListAdapter.
 */
final class AdapterAccessibilityDelegate extends AccessibilityDelegateCompat {

    private ListAdapter adapter;

    AdapterAccessibilityDelegate(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);

        event.setClassName(SegRecyclerView.class.getName());
        event.setPackageName(KonyMain.getActivityContext().getPackageName());

        event.setChecked(adapter.model.itemAt(((ItemViewHolder) host.getTag()).getAdapterPosition()).selected);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);

        info.setClassName(SegRecyclerView.class.getName());
        // Marking the node checkable is what lets accessibility services announce the checked
        // value set on the next line.
        info.setCheckable(true);

        info.setChecked(adapter.model.itemAt(((ItemViewHolder) host.getTag()).getAdapterPosition()).selected);
    }
}
