/*
 * Robolectric tests for a sectioned, selectable list widget and for its position model. Most tests
 * show the main activity, whose segment lists a pull header at position 0 followed by sections
 * such as Fruits and Vegetables. They check row text, alternating row colours, the sticky section
 * header, and selection through clicks reported to a recording handler. The last test builds
 * SegmentModel objects directly and checks how flat adapter positions map to section and row
 * indices, with and without section headers.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PullEventTest {

    private final List<Object[]> calls = new ArrayList<>();
    private final Function recorder = new Function() {
        @Override
        public Object[] execute(Object[] args) {
            // Each argument array is copied, so later changes to it cannot alter what a test
            // checks; returning null gives the script no values.
            calls.add(args.clone());
            return null;
        }
    };
    private PullEvent segment;

    @Before
    public void start() {
        // visible() attaches the activity's views so the recycler view lays out its rows, and
        // idling finishes any work posted during setup.
        segment = Robolectric.buildActivity(KonyMain.class).setup().visible().get().segment;
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        // Only positions that are currently laid out have a view holder; for any other position
        // the lookup is null and this throws.
        return segment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        // This handles a TextView, or a group whose first child is the TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString()
                : ((TextView) ((android.view.ViewGroup) view).getChildAt(0)).getText().toString();
    }

    private static int color(View view) {
        android.graphics.drawable.Drawable background = view.getBackground();
        // For a StateListDrawable the colour is taken from the drawable for the view's current
        // state, so a selected row shows its selected colour.
        if (background instanceof StateListDrawable) {
            background = background.getCurrent();
        }
        return ((ColorDrawable) background).getColor();
    }

    private View tap(int position) {
        View view = row(position);
        view.performClick();
        // Idling lets the click's posted work and any rebind finish; the row is looked up again
        // because the rebound holder may hold a different view.
        ShadowLooper.idleMainLooper();
        return row(position);
    }

    @Test
    public void showsHeadersAndRowsWithAlternatingSkinsAndKeepsTheSectionHeaderOnTop() throws Exception {
        // position 0 is the pull header
        assertEquals("Fruits", text(row(1)));
        assertEquals("Apple", text(row(2)));
        assertEquals("Banana", text(row(3)));
        assertEquals(Color.WHITE, color(row(2)));
        // Rows alternate white and #E8F0F8 by their index in the section, starting with white.
        assertEquals(Color.parseColor("#E8F0F8"), color(row(3)));

        // stickyHeader is private, so it is read through reflection.
        Field sticky = SegRecyclerView.class.getDeclaredField("stickyHeader");
        sticky.setAccessible(true);
        // Scrolling by row 3's top brings Banana to the top edge and the Fruits header out of
        // view, so the sticky copy must show Fruits at 0.
        segment.recyclerView.scrollBy(0, row(3).getTop());
        assertEquals("Fruits", text((View) sticky.get(segment.recyclerView)));
        assertEquals(0, ((View) sticky.get(segment.recyclerView)).getTop());
        // the next header pushes the sticky one up as it arrives
        segment.recyclerView.scrollBy(0, row(7).getTop() - 10);
        View header = (View) sticky.get(segment.recyclerView);
        assertEquals("Fruits", text(header));
        // With 10 pixels left before the Vegetables header reaches the top, the sticky header's
        // bottom sits at 10 and its top at 10 minus its height.
        assertEquals(10 - header.getHeight(), header.getTop());
        assertEquals("Vegetables", text(row(7)));
        // the first row of each section takes the row skin
        assertEquals(Color.WHITE, color(row(8)));
        // Once the Vegetables header passes the top, it replaces Fruits as the sticky header.
        segment.recyclerView.scrollBy(0, 20);
        assertEquals("Vegetables", text((View) sticky.get(segment.recyclerView)));
    }

    @Test
    public void tapSelectsTheRowAndCallsTheHandlerWithItsPlace() {
        // The handler stored under itemSelectKey is called on each tap.
        segment.setTable(PullEvent.itemSelectKey, recorder);
        tap(2);
        View banana = tap(3);
        assertEquals(2, calls.size());
        // The handler gets the widget, the section index and the row index as doubles, and whether
        // the row is now selected; Banana at position 3 is section 0, row 1.
        assertArrayEquals(new Object[] {segment, 0.0, 1.0, true}, calls.get(1));
        // Selection is single here, so tapping Banana clears Apple.
        assertFalse(segment.segmentModel.itemAt(2).selected);
        assertTrue(segment.segmentModel.itemAt(3).selected);
        assertEquals(0, segment.segmentModel.selectedSection);
        assertEquals(1, segment.segmentModel.selectedRow);
        assertEquals(Color.parseColor("#FFCC80"), color(banana));
        assertEquals(Color.WHITE, color(row(2)));
    }

    @Test
    public void multiSelectTapTogglesAndNoHandlerStillSelects() {
        // The test sets actionState to 2 for multi-select, where a second tap on the same row
        // deselects it.
        segment.segmentModel.actionState = 2;
        // Even with no handler set, the tap selects position 4, which is section 0, row 2.
        tap(4);
        assertTrue(segment.segmentModel.itemAt(4).selected);
        assertEquals(0, segment.segmentModel.selectedSection);
        assertEquals(2, segment.segmentModel.selectedRow);
        segment.setTable(PullEvent.itemSelectKey, recorder);
        tap(4);
        assertFalse(segment.segmentModel.itemAt(4).selected);
        // Only the second tap reaches the handler, and it reports false for the row just
        // deselected.
        assertArrayEquals(new Object[] {segment, 0.0, 2.0, false}, calls.get(0));
    }

    private Vector sections;

    /**
     * Builds one section per count, each with a header item and that many rows, plus one header
     * item ahead of all sections; the sections field keeps them for item().
     */
    private SegmentModel model(boolean headers, int... rowCounts) {
        sections = new Vector();
        for (int count : rowCounts) {
            SectionData section = new SectionData(new ListItem());
            section.rows = new Vector();
            for (int i = 0; i < count; i++) {
                section.rows.add(new ItemEntry(new ListItem()));
            }
            sections.add(section);
        }
        SegmentModel model = new SegmentModel(sections);
        model.headersEnabled = headers;
        Vector headerItems = new Vector();
        headerItems.add(new ListItem());
        model.setHeaderItems(headerItems);
        return model;
    }

    private ListItem item(int section, int row) {
        return ((ItemEntry) ((SectionData) sections.get(section)).rows.get(row)).item;
    }

    @Test
    public void positionsCountTheHeaderItemsAndSectionHeaders() {
        // With headers, position 0 is the header item, 1 section 0's header, 2 and 3 its rows, 4
        // section 1's header and 5 to 7 its rows; so section 1 row 1 is at 6, and position 4
        // locates to row -1.
        SegmentModel model = model(true, 2, 3);
        assertEquals(6, model.getFlatIndex(1, 1));
        assertArrayEquals(new int[] {1, 1}, model.locateItem(6));
        assertArrayEquals(new int[] {1, -1}, model.locateItem(4));
        assertNull(model.locateItem(0));
        assertSame(item(1, 1), model.itemAt(6));
        assertEquals(6, model.indexOf(item(1, 1)));

        // without section headers, positions run on through the sections
        model = model(false, 2, 3);
        // Without section headers, 0 is the header item, 1 and 2 are section 0 and 3 to 5 are
        // section 1; so section 1 row 1 is at 4 and position 6 is past the end.
        assertEquals(4, model.getFlatIndex(1, 1));
        assertArrayEquals(new int[] {1, 1}, model.locateItem(4));
        assertSame(item(1, 1), model.itemAt(4));
        assertEquals(4, model.indexOf(item(1, 1)));
        assertNull(model.locateItem(6));
        // With no sections at all, an item not in the model gives -1.
        assertEquals(-1, model(false).indexOf(new ListItem()));
    }
}
