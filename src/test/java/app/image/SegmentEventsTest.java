/*
 * Robolectric tests for the list widget's scripted events and row editing. Each test shows the
 * main activity and registers a recording handler under every event name in a table set on the
 * segment. It then drives the recycler view with synthetic touch events or edit calls. The tests
 * check the pull and push indicators' labels, which events fired and with what arguments, row
 * order, row skins and accessibility state. The last test exercises SegmentModel.swapItems on
 * sections built by hand.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SegmentEventsTest {

    /**
     * calls and args run in parallel: the handler name and the values it received sit at the same
     * index.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private final LuaTable events = new LuaTable();
    private PullEvent segment;
    /**
     * Event time for the synthetic events, advanced by 100 ms per event so each one is later than
     * the last.
     */
    private long time;
    /** How long drag holds its first touch, in milliseconds. */
    private long hold;

    private Function handler(final String name) {
        return new Function() {
            @Override
            public Object[] execute(Object[] values) {
                calls.add(name);
                args.add(values);
                return null;
            }
        };
    }

    @Before
    public void start() {
        segment = Robolectric.buildActivity(KonyMain.class).setup().visible().get().segment;
        ShadowLooper.idleMainLooper();
        // One handler per event name, each recording under its own name.
        for (String key : ("onPull onPush onReachBegin onReachEnd onScrollStart onScrolling onScrollEnd "
                + "onScrollTouchReleased rowsAdded rowsRemoved rowsChanged rowsMoved").split(" ")) {
            events.setTable(key, handler(key));
        }
        segment.setTable(PullEvent.eventsKey, events);
    }

    private void touch(int action, float y) {
        time += 100;
        // All events share a downTime of 0 and an x of 100; only y and the event time vary.
        MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
        segment.recyclerView.dispatchTouchEvent(event);
        event.recycle();
    }

    private String drag(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // Idling for the hold before any move turns the press into a long press, which the
        // row-moving tests use to drag a row instead of scrolling.
        if (hold > 0) {
            ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        }
        // The move is made in four equal steps; from 250 to 60 they are 202.5, 155, 107.5 and 60.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 4);
        }
        // The label is read before release: a downward drag shows the top indicator and an upward
        // one the bottom indicator.
        String label = label(from < to ? segment.recyclerView.getTopView() : segment.recyclerView.getBottomView());
        touch(MotionEvent.ACTION_UP, to);
        ShadowLooper.idleMainLooper();
        return label;
    }

    private static String label(View container) {
        // The indicator's text is the first child of its first child.
        return ((TextView) ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private String topLabel() {
        return label(segment.recyclerView.getTopView());
    }

    private static int height(View container) {
        // This is the measured height of the indicator's content, which the tests use to size
        // short and full pulls.
        return ((ViewGroup) container).getChildAt(0).getMeasuredHeight();
    }

    private View row(int position) {
        return segment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position) {
        return ((TextView) ((ViewGroup) row(position)).getChildAt(0)).getText().toString();
    }

    private int count(String name) {
        return Collections.frequency(calls, name);
    }

    @Test
    public void pullAtTheTopPastTheHeaderRefreshesOnceAndAnEarlyReleaseCollapses() {
        int top = height(segment.recyclerView.getTopView());
        touch(MotionEvent.ACTION_DOWN, 60);
        // Half the indicator height only shows the pull label; three times the height passes the
        // point where release refreshes.
        touch(MotionEvent.ACTION_MOVE, 60 + top / 2);
        assertEquals("Pull to refresh", topLabel());
        touch(MotionEvent.ACTION_MOVE, 60 + top * 3);
        assertEquals("Release to refresh", topLabel());
        touch(MotionEvent.ACTION_UP, 60 + top * 3);
        ShadowLooper.idleMainLooper();
        // After release the refresh label stays, and onPull and onReachBegin have each fired once,
        // with the segment as onPull's first argument.
        assertEquals("Refresh .. ", topLabel());
        assertEquals(1, count("onPull"));
        assertEquals(1, count("onReachBegin"));
        assertSame(segment, args.get(calls.indexOf("onPull"))[0]);

        // A short pull collapses to an empty label with no refresh.
        drag(60, 60 + top / 2);
        assertEquals("", topLabel());
        assertEquals(1, count("onPull"));
        // the indicator is back at rest after a refresh, so the next full pull refreshes again
        drag(60, 60 + top * 3);
        assertEquals(2, count("onPull"));
    }

    @Test
    public void pushAtTheBottomLoadsMoreAndScrollingReportsItsEvents() {
        // Dragging up from 250 to 60 scrolls the list, giving one start, some scrolling events and
        // one release.
        drag(250, 60);
        assertEquals(1, count("onScrollStart"));
        assertTrue(count("onScrolling") > 0);
        assertEquals(1, count("onScrollTouchReleased"));
        // Idling two seconds lets the fling settle, so the end event fires once.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, count("onScrollEnd"));

        // The list must sit at its last item before a push can count.
        segment.recyclerView.scrollToPosition(segment.adapter.getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        int bottom = height(segment.recyclerView.getBottomView());
        // Moving up three indicator heights shows the load-more label before release and the
        // refresh label after it.
        assertEquals("Release to load more", drag(250, 250 - bottom * 3));
        assertEquals("Refresh .. ", label(segment.recyclerView.getBottomView()));
        assertEquals(1, count("onPush"));
        assertEquals(1, count("onReachEnd"));
        // A push of half the indicator height fires no second onPush.
        drag(250, 250 - bottom / 2);
        assertEquals(1, count("onPush"));
    }

    @Test
    public void aRowScrolledOffAndBackFromTheCacheKeepsItsTableWithNoPullListener() {
        // With no pull listener set, the recycler view works as a plain list.
        segment.recyclerView.setPullListener(null);
        ItemViewHolder apple = (ItemViewHolder) segment.recyclerView.findViewHolderForAdapterPosition(2);
        assertSame(segment.segmentModel.itemAt(2).data, apple.table);
        // Scrolling one pixel past the row's bottom detaches it; scrolling back must give the same
        // holder, still holding the model item's data as its table.
        int off = apple.itemView.getBottom() + 1;
        segment.recyclerView.scrollBy(0, off);
        assertFalse(apple.itemView.isAttachedToWindow());
        segment.recyclerView.scrollBy(0, -off);
        assertSame(apple, segment.recyclerView.findViewHolderForAdapterPosition(2));
        assertSame(segment.segmentModel.itemAt(2).data, apple.table);
        // These programmatic scrolls fire none of the recorded events.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void rowEditsShowAndReportTheirRows() {
        LuaTable rows = new LuaTable();
        for (String name : new String[] {"Kiwi", "Lime"}) {
            LuaTable row = new LuaTable();
            row.setTable("lblName", name);
            rows.list.add(row);
        }
        // Adding at section 0, row 1 puts Kiwi and Lime after Apple, at positions 3 and 4;
        // removing two rows from row 0 then leaves Lime and Banana.
        segment.addRows(0, 1, rows);
        ShadowLooper.idleMainLooper();
        assertEquals("Kiwi", text(3));
        assertEquals("Lime", text(4));
        assertEquals("Banana", text(5));
        segment.removeRows(0, 0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("Lime", text(2));
        assertEquals("Banana", text(3));
        // Row 1 is Banana at this point, so replacing it with the Kiwi table shows Kiwi at
        // position 3.
        segment.setRowData(0, 1, (LuaTable) rows.list.get(0));
        ShadowLooper.idleMainLooper();
        assertEquals("Kiwi", text(3));
        // Each edit fires exactly one event, in order, and no scroll event fires.
        assertEquals(List.of("rowsAdded", "rowsRemoved", "rowsChanged"), calls);
    }

    @Test
    public void draggingARowOntoAnotherMovesItAndReportsBothPlaces() {
        segment.setTable(PullEvent.rowMovedKey, handler("rowMoved"));
        // Holding for the long-press timeout makes the drag move a row.
        hold = ViewConfiguration.getLongPressTimeout();
        View banana = row(3);
        // Dragging from Banana's middle to 2 pixels below Apple's top drops Banana onto Apple.
        drag(banana.getTop() + banana.getHeight() / 2f, row(2).getTop() + 2);
        ShadowLooper.idleMainLooper();
        assertEquals("Banana", text(2));
        assertEquals("Apple", text(3));
        Object[] moved = args.get(calls.indexOf("rowMoved"));
        // rowMoved gets the source place and then the target, here Banana from row 1 to row 0.
        assertEquals(1.0, ((LuaTable) moved[1]).getTable("rowIndex"));
        assertEquals(0.0, ((LuaTable) moved[2]).getTable("rowIndex"));
        assertEquals(1, count("rowsMoved"));
    }

    @Test
    public void aLabelChangedInARowIsKeptInTheRowData() {
        // The holder is kept as the row view's tag, and a text change on its cloned label is
        // written through to the row data.
        TemplateWidget clone = ((ItemViewHolder) row(2).getTag()).widget;
        clone.getChild("lblName").setTable("text", "Changed");
        assertEquals("Changed", text(2));
        LuaTable data = (LuaTable) segment.segmentModel.itemAt(2).data;
        assertEquals("Changed", ((LuaTable) data.getTable("lblName")).getTable("text"));
        LuaTable info = clone.getInfo();
        // The clone's info gives its row index and the segment itself.
        assertEquals(0.0, info.getTable("rowIndex"));
        assertSame(segment, info.getTable("widgetInfo"));
        assertTrue(clone.isJsObjectCloneCreated());
    }

    @Test
    public void accessibilityHidesFlaggedRowsAndReadsSelectionWithoutChangingIt() {
        // Row 12 must hide itself and its descendants from accessibility; row 11 has a delegate,
        // and building its node info must leave it unselected.
        segment.recyclerView.scrollToPosition(12);
        ShadowLooper.idleMainLooper();
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, row(12).getImportantForAccessibility());
        assertTrue(ViewCompat.hasAccessibilityDelegate(row(11)));
        row(11).createAccessibilityNodeInfo();
        assertFalse(segment.segmentModel.itemAt(11).selected);
    }

    // Wrong results, each driven from the start's form.

    private String texts(int from, int to) {
        StringBuilder texts = new StringBuilder();
        // Joins the texts of positions from through to with single spaces.
        for (int position = from; position <= to; position++) {
            texts.append(text(position)).append(' ');
        }
        return texts.toString().trim();
    }

    @Test
    public void aScrollBackToTheTopWithAShortOvershootIsNoPull() {
        int top = height(segment.recyclerView.getTopView());
        int slop = ViewConfiguration.get(segment.recyclerView.getContext()).getScaledTouchSlop();
        // Scrolled down by one indicator height, the list is not at the top when the touch starts.
        segment.recyclerView.scrollBy(0, top);
        touch(MotionEvent.ACTION_DOWN, 60);
        // Moves go in 5-pixel steps to slop plus one and a half indicator heights; the first
        // height only scrolls back to the top, leaving an overshoot too short to refresh.
        for (int y = 65; y < 60 + slop + top * 3 / 2; y += 5) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 60 + slop + top * 3 / 2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, count("onPull"));
    }

    @Test
    public void withOnRowMovedASwipeScrollsTheListAndMovesNoRow() {
        segment.setTable(PullEvent.rowMovedKey, handler("rowMoved"));
        // A quick drag with no hold scrolls the list even when onRowMoved is set.
        drag(250, 60);
        assertEquals(1, count("onScrollStart"));
        assertEquals(0, count("rowMoved"));
    }

    @Test
    public void draggingTheFirstRowOntoTheFourthMovesItThroughTheRowsBetween() {
        segment.setTable(PullEvent.rowMovedKey, handler("rowMoved"));
        hold = ViewConfiguration.getLongPressTimeout();
        // Dragging Apple at position 2 onto Grape at position 5 puts Apple last, and each row
        // between shifts up one.
        drag(row(2).getTop() + 5, row(5).getTop() + 2);
        assertEquals("Banana Cherry Grape Apple", texts(2, 5));
        // Rebinding every row confirms that the model holds the new order, not only the views.
        segment.adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals("Banana Cherry Grape Apple", texts(2, 5));
        // The target row index is 3, Apple's new place in section 0.
        assertEquals(3.0, ((LuaTable) args.get(calls.indexOf("rowMoved"))[2]).getTable("rowIndex"));
    }

    @Test
    public void newDataShowsItsRowsWithNoneSelected() throws Exception {
        // Banana is selected first, so the new data must clear the selection to -1.
        row(3).performClick();
        ShadowLooper.idleMainLooper();
        // The JSON uses unquoted keys and single quotes, which JSONTokener accepts.
        segment.setTable("data", LuaValueUtil.fromJson(new JSONTokener(
                "[{header: 'Nuts', rows: [{lblName: {text: 'Almond'}}, {lblName: {text: 'Pecan'}}]}]").nextValue()));
        ShadowLooper.idleMainLooper();
        assertEquals("Almond Pecan", texts(2, 3));
        assertEquals(-1, segment.segmentModel.selectedRow);
        ((ItemViewHolder) row(2).getTag()).widget.getChild("lblName").setTable("text", "Fig");
        // The label edit on the new first row must land in the new data, not the old.
        LuaTable almond = (LuaTable) ((LuaTable) segment.segmentModel.itemAt(2).data).getTable("lblName");
        assertEquals("Fig", almond.getTable("text"));
    }

    @Test
    public void aRowsA11yLabelIsItsViewsContentDescription() throws Exception {
        // The row's accessibilityConfig a11yLabel must become its view's content description.
        segment.setRowData(0, 0, (LuaTable) LuaValueUtil.fromJson(new JSONTokener(
                "{lblName: 'Apple', accessibilityConfig: {a11yLabel: 'Red apple'}}").nextValue()));
        ShadowLooper.idleMainLooper();
        assertEquals("Red apple", row(2).getContentDescription());
    }

    // A row's skin follows its index in its section after each edit.

    /** Each row's text and the colour its background shows, from position from to position to. */
    private String skins(int from, int to) {
        StringBuilder skins = new StringBuilder();
        for (int position = from; position <= to; position++) {
            int color = ((ColorDrawable) row(position).getBackground().getCurrent()).getColor();
            // Only RGB is kept by masking off alpha, so 0xFFE8F0F8 prints as #E8F0F8.
            skins.append(String.format("%s #%06X ", text(position), color & 0xFFFFFF));
        }
        return skins.toString().trim();
    }

    @Test
    public void rowsShiftedByAnEditTakeTheSkinOfTheirNewIndex() throws Exception {
        // Counts full-list refreshes; the edits below must notify changes to single items instead.
        segment.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                calls.add("whole list");
            }
        });
        // Removing Apple shifts every row up one, so each takes the other skin and Banana, now row
        // 0, is white.
        segment.removeRows(0, 0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Banana #FFFFFF Cherry #E8F0F8 Grape #FFFFFF Mango #E8F0F8", skins(2, 5));
        // Kiwi at row 1 takes the alternate skin, and every row after it flips.
        segment.addRows(0, 1, (LuaTable) LuaValueUtil.fromJson(new JSONTokener("[{lblName: 'Kiwi'}]").nextValue()));
        ShadowLooper.idleMainLooper();
        assertEquals("Banana #FFFFFF Kiwi #E8F0F8 Cherry #FFFFFF Grape #E8F0F8 Mango #FFFFFF", skins(2, 6));
        segment.setTable(PullEvent.rowMovedKey, handler("rowMoved"));
        hold = ViewConfiguration.getLongPressTimeout();
        // Grape moves from position 5 to 3, and Kiwi and Cherry shift down one.
        drag(row(5).getTop() + 5, row(3).getTop() + 2);
        // the moved row is the selected one
        assertEquals("Banana #FFFFFF Grape #FFCC80 Kiwi #FFFFFF Cherry #E8F0F8 Mango #FFFFFF", skins(2, 6));
        // onto the next section: the rows after it in that section shift too
        segment.recyclerView.scrollBy(0, row(5).getTop());
        // Mango leaves Fruits, so the Vegetables header moves to position 6 and Mango lands at 9,
        // section 1 row 2, between Leek and Onion.
        drag(row(6).getTop() + 5, row(9).getTop() + 2);
        assertEquals("Carrot #FFFFFF Leek #E8F0F8 Mango #FFCC80 Onion #E8F0F8", skins(7, 10));
        // No edit caused a full-list refresh.
        assertEquals(0, count("whole list"));
    }

    private static Vector rows(String... names) {
        Vector rows = new Vector();
        for (String name : names) {
            ListItem item = new ListItem();
            item.data = name;
            rows.add(new ItemEntry(item));
        }
        return rows;
    }

    private static String names(Vector sections, int section) {
        StringBuilder names = new StringBuilder();
        for (Object row : ((SectionData) sections.get(section)).rows) {
            names.append(((ItemEntry) row).item.data);
        }
        return names.toString();
    }

    @Test
    public void swapItemsSwapsInASectionAndMovesAcrossSections() {
        Vector sections = new Vector();
        // Two sections are built, holding a, b, c and d, e.
        for (Vector rows : new Vector[] {rows("a", "b", "c"), rows("d", "e")}) {
            SectionData section = new SectionData(new ListItem());
            section.rows = rows;
            sections.add(section);
        }
        SegmentModel model = new SegmentModel(sections);
        // Within one section the two rows trade places, a with c.
        model.swapItems(new int[] {0, 0}, new int[] {0, 2});
        assertEquals("cba", names(sections, 0));
        // across sections the row goes to the start of the other section
        model.swapItems(new int[] {0, 1}, new int[] {1, 1});
        assertEquals("ca", names(sections, 0));
        assertEquals("bde", names(sections, 1));
        // onto its own section's header: appended to the section before
        model.swapItems(new int[] {1, 2}, new int[] {1, -1});
        assertEquals("cae", names(sections, 0));
        // Section 0 has no section before it, so a move onto its own header changes nothing.
        model.swapItems(new int[] {0, 0}, new int[] {0, -1});
        assertEquals("cae", names(sections, 0));
    }
}
