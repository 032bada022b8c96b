/*
 * Builds a segmented list widget from a script properties table. The constructor reads selection,
 * skins, templates, pull and push settings and data, then wires a SegRecyclerView to a
 * SegmentAdapter and to helper objects that each hold a reference back to this widget. Rows live
 * in the sections Vector, which SegmentModel shares for flat positions, so every edit changes
 * sections first and then notifies the adapter. Setting "data" rebuilds everything, while addRows,
 * removeRows and setRowData edit in place and fire row events through the dispatcher.
 */
package app.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SegmentSkin;
import com.solvavo.api.ui.TemplateWidget;
import com.solvavo.api.ui.SegUIWidgetType;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The segment widget: sections of a header and rows, shown by a SegRecyclerView. Its properties
 * are its table's entries: "data" (sections, each a table of "header" and "rows", or plain rows),
 * each row a table keyed by the ids of the "rowTemplate" widgets (see TemplateWidget), a header a
 * string or a table bound to "sectionHeaderTemplate"; "selectionBehavior" (0 none, 1 single select,
 * 2 multi select); the colours "rowSkin", "alternateRowSkin", "selectedRowSkin", "sectionHeaderSkin";
 * "pullToRefresh", "pushToRefresh" and the texts "pullText", "releaseText", "pushText",
 * "pushReleaseText"; "height" in pixels; the handlers "onRowClick" and "onRowMoved", and the
 * "events" table of the row, pull, edge and scroll handlers.
 */
public final class PullEvent extends LuaWidget implements PullEventListener, StickyHeaderProvider {

    /**
     * These values index SCROLL_KEYS, so onEvent(SCROLL_END) fires onScrollEnd and DRAG_END fires
     * onScrollTouchReleased.
     */
    static final int DRAG_END = 0, SCROLL_START = 1, SCROLLING = 2, SCROLL_END = 3;
    /** The events-table handler of each scroll event, by its number. */
    private static final String[] SCROLL_KEYS = {"onScrollTouchReleased", "onScrollStart",
            "onScrolling", "onScrollEnd"};
    static final String eventsKey = "events", rowsAddedKey = "rowsAdded",
            rowsRemovedKey = "rowsRemoved", rowsChangedKey = "rowsChanged",
            rowsMovedKey = "rowsMoved", pullKey = "onPull", pushKey = "onPush",
            reachBeginKey = "onReachBegin", reachEndKey = "onReachEnd";
    static final String itemSelectKey = "onRowClick", rowMovedKey = "onRowMoved";
    static final String sectionIndexKey = "sectionIndex", rowIndexKey = "rowIndex";
    /**
     * The possible values of pendingAction, which starts at noAction.
     */
    static final int noAction = 0, primaryAction = 1, secondaryAction = 2;
    /** View types: the pull header, the push footer, a text or templated section header, a row. */
    private static final int PULL_HEADER = 0, PUSH_FOOTER = 1, TEXT_HEADER = 2, TEMPLATE_HEADER = 3,
            ROW = 4;

    /**
     * A raw Vector of SectionData shared by reference with segmentModel, so setData's clear and
     * adds are seen by the model without handing the Vector over again.
     */
    final Vector sections = new Vector();
    final SegmentModel segmentModel = new SegmentModel(sections);
    /**
     * These initializers run before the constructor body, so recyclerView and adapter are still
     * null when each helper receives this.
     */
    final ItemSelectFunction itemSelectFunction = new ItemSelectFunction(this);
    final SegmentEventDispatcher dispatcher = new SegmentEventDispatcher(this);
    final SegmentSelectionHandler selectionHandler = new SegmentSelectionHandler(this);
    final DragController dragController = new DragController(this);
    final SegRecyclerView recyclerView;
    final SegmentAdapter adapter;
    AnimationHandler animationHandler;
    int pendingAction = noAction;
    boolean animationEnabled;
    boolean selectionEnabled;
    /** Pull to refresh: the pull header is the first item. */
    boolean refreshing;
    /** Push to refresh: the push footer is the last item. */
    boolean paging;
    /** The onRowMoved handler; null when there is none. */
    Object rowMovedCallback;
    private final TemplateWidget rowTemplate;
    private final TemplateWidget headerTemplate;
    /** The properties changed on row widgets, by widget kind. */
    private final Hashtable<SegUIWidgetType, Vector<String>> changedProperties = new Hashtable<>();
    /** Starts the drag of the pressed row, unless the list began to scroll meanwhile. */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // If the list started scrolling before the timeout, it keeps scrolling and no drag
            // begins.
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // The target starts at the pressed row, so letting go without moving leaves to
                // equal to from and no move is made.
                dragController.to = dragController.from;
                selectionHandler.setPendingSelection(-1, -1, -1);
                selectionHandler.setState(0, dragController.from, -1);
                // Freezing layout holds the list still while the row is dragged; the touch-up
                // branch of handleDragEvent unfreezes it.
                recyclerView.setLayoutFrozen(true);
            }
        }
    };

    public PullEvent(Context context, LuaTable properties) {
        // Copies the properties first, so every getTable call below reads them.
        map.putAll(properties.map);
        // Setting the onRowMoved entry again through setTable fills rowMovedCallback, and a nil
        // handler leaves it null. adapter is still null at this point, but only the "data" key
        // reaches it.
        setTable(rowMovedKey, getTable(rowMovedKey));
        recyclerView = new SegRecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setController(dispatcher);
        // Only a Boolean true turns this on; any other value, or no value, leaves it off.
        refreshing = Boolean.TRUE.equals(getTable("pullToRefresh"));
        paging = Boolean.TRUE.equals(getTable("pushToRefresh"));
        Object behavior = getTable("selectionBehavior");
        // A script number arrives as a Double, so 2.0 gives multi select. Anything that is not a
        // Double gives 0, meaning no selection.
        segmentModel.actionState = behavior instanceof Double ? ((Double) behavior).intValue() : 0;
        segmentModel.hasSelection = selectionEnabled = segmentModel.actionState != 0;
        segmentModel.rowSkin = skin("rowSkin");
        segmentModel.alternateRowSkin = skin("alternateRowSkin");
        segmentModel.selectedRowSkin = skin("selectedRowSkin");
        segmentModel.sectionHeaderSkin = skin("sectionHeaderSkin");
        // Each template is built only when its property is a table; otherwise it stays null.
        rowTemplate = template(context, "rowTemplate");
        headerTemplate = template(context, "sectionHeaderTemplate");
        if (rowTemplate != null) {
            // Only the row template gets the event listener and info provider; header clones do
            // not.
            rowTemplate.setWidgetEventListener(new SegmentWidgetEvents(this));
            rowTemplate.setInfoProvider(new ItemInfoProvider(this));
        }

        Vector headerItems = new Vector();
        Vector footerItems = new Vector();
        // The texts are set before prepareTopHeader, and a PULL_HEADER item with no template or
        // data becomes the only header item.
        if (refreshing) {
            recyclerView.setPullText(text("pullText"));
            recyclerView.setReleaseText(text("releaseText"));
            recyclerView.prepareTopHeader();
            headerItems.add(newItem(PULL_HEADER, null, null));
        }
        if (paging) {
            recyclerView.setPushText(text("pushText"));
            recyclerView.setBottomReleaseText(text("pushReleaseText"));
            recyclerView.prepareBottomHeader();
            footerItems.add(newItem(PUSH_FOOTER, null, null));
        }
        segmentModel.setHeaderItems(headerItems);
        segmentModel.setFooterItems(footerItems);
        // Data is read after the header and footer items are set and before the adapter exists;
        // setData touches only sections and the model.
        setData(getTable("data"));

        // The adapter is created after setData, over the already filled model.
        adapter = new SegmentAdapter(this, segmentModel, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setStateListener(selectionHandler);
        recyclerView.setPullListener(this);
        recyclerView.setHeaderProvider(this);
        recyclerView.addOnScrollListener(recyclerView.headerScrollListener);
        recyclerView.addItemDecoration(new OffsetItemDecoration(0));
        recyclerView.touchInterceptor = new SegmentDragListener(this);
        recyclerView.setOnTouchListener(new SegmentTouchListener(this));
        // A Double height is applied directly, truncated to int, so 320.7 gives 320; any other
        // value falls back to the list's default layout params.
        Object height = getTable("height");
        if (height instanceof Double) {
            recyclerView.setLayoutHeight(((Double) height).intValue());
        } else {
            recyclerView.applyLayoutParams();
        }
    }

    private SegmentSkin skin(String key) {
        Object color = getTable(key);
        // A colour string such as "#FF0000" is parsed by Color.parseColor, which throws
        // IllegalArgumentException for a string it does not know; a value that is not a string
        // gives null.
        return color instanceof String ? new SegmentSkin(Color.parseColor((String) color)) : null;
    }

    private TemplateWidget template(Context context, String key) {
        Object description = getTable(key);
        return description instanceof LuaTable
                ? new TemplateWidget(context, (LuaTable) description) : null;
    }

    private String text(String key) {
        Object text = getTable(key);
        return text instanceof String ? (String) text : null;
    }

    private ListItem newItem(int viewType, TemplateWidget template, Object data) {
        ListItem item = new ListItem();
        item.viewType = viewType;
        item.template = template;
        item.data = data;
        // The three flags follow from viewType alone, so a ROW item has all three false.
        item.isHeader = viewType == PULL_HEADER;
        item.isFooter = viewType == PUSH_FOOTER;
        item.isSection = viewType == TEXT_HEADER || viewType == TEMPLATE_HEADER;
        item.style = new ItemStyle();
        // Only table data fills labelTable; a String header or other value leaves labelTable and
        // accessibilityConfig null.
        if (data instanceof LuaTable) {
            item.labelTable = (LuaTable) data;
            Object config = item.labelTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            item.accessibilityConfig = config instanceof LuaTable ? (LuaTable) config : null;
        }
        // Only the first item of each view type is kept; later items of that type, even from new
        // data, do not replace it.
        if (!segmentModel.itemsById.containsKey(viewType)) {
            segmentModel.itemsById.put(viewType, item);
        }
        return item;
    }

    private Vector newRows(LuaTable rows) {
        Vector entries = new Vector();
        for (Object row : rows.list) {
            // Every row uses the single rowTemplate, which is null when no template was given.
            entries.add(new ItemEntry(newItem(ROW, rowTemplate, row)));
        }
        return entries;
    }

    /** Takes the sections, or the rows of a single section without header. */
    private void setData(Object data) {
        // Clears first, so data that is not a table leaves the list with no sections.
        sections.clear();
        if (!(data instanceof LuaTable)) {
            return;
        }
        Vector list = ((LuaTable) data).list;
        // The first element decides the shape for the whole list. If it has a "rows" table, every
        // element is read as a section; otherwise the whole list becomes one section of rows
        // without a header. An empty list gives headersEnabled false and one empty section.
        segmentModel.headersEnabled = !list.isEmpty()
                && ((LuaTable) list.get(0)).getTable("rows") instanceof LuaTable;
        if (!segmentModel.headersEnabled) {
            SectionData section = new SectionData();
            section.rows = newRows((LuaTable) data);
            sections.add(section);
            return;
        }
        for (Object element : list) {
            Object header = ((LuaTable) element).getTable("header");
            boolean templated = header instanceof LuaTable;
            // A table header uses headerTemplate and TEMPLATE_HEADER; any other value becomes a
            // TEXT_HEADER item holding that value as data.
            SectionData section = new SectionData(newItem(templated ? TEMPLATE_HEADER : TEXT_HEADER,
                    templated ? headerTemplate : null, header));
            // The cast requires every element, not only the first, to carry a rows table.
            section.rows = newRows((LuaTable) ((LuaTable) element).getTable("rows"));
            sections.add(section);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // The entry is stored first, so the getTable("data") call in restore reads the new value.
        super.setTable(key, value);
        if (rowMovedKey.equals(key)) {
            // Setting nil clears the handler, which makes handleDragEvent return at once and turns
            // drag-to-reorder off.
            rowMovedCallback = value == LuaNil.nil ? null : value;
        } else if ("data".equals(key)) {
            // New rows: the old rows' widgets are let go, with the holders that show them (set
            // again, the adapter gets new holders), and no row stays selected.
            adapter.cleanupWidgets();
            // -1 in both fields means no row is selected.
            segmentModel.selectedSection = segmentModel.selectedRow = -1;
            segmentModel.pendingItem = null;
            recyclerView.setAdapter(adapter);
            // restore rebuilds sections from the new data and notifies the adapter.
            restore();
        }
    }

    @Override
    public View getWidget() {
        // In the restore state the rebuild is posted to the list's message queue and runs later;
        // the list view is returned immediately either way.
        if (widgetState == KONY_WIDGET_RESTORE) {
            recyclerView.post(new RestoreTask(this));
        }
        return recyclerView;
    }

    /** Rebuilds the rows from the kept data. */
    void restore() {
        setData(getTable("data"));
        // Sends a full data change notice, since the counts of sections and rows may all differ.
        adapter.notifyDataSetChanged();
        // Moving to the backup state stops later getWidget calls from posting another restore.
        widgetState = KONY_WIDGET_BACKUP;
    }

    /** The handler under key in the properties, or nil. */
    Object getHandler(Object key) {
        return getTable(key);
    }

    /** Inserts the rows (a table of row tables) before the row of the section. */
    public void addRows(int section, int row, LuaTable rows) {
        // Rows are inserted at index row, so a row equal to the section size appends; a row past
        // the end makes addAll throw IndexOutOfBoundsException.
        Vector entries = newRows(rows);
        Vector sectionRows = ((SectionData) sections.get(section)).rows;
        sectionRows.addAll(row, entries);
        adapter.notifyInsertedAt(section, row, entries.size());
        // The rows after them move down, and each is bound again with the skin of its new index.
        adapter.notifyItemRangeChanged(segmentModel.getFlatIndex(section, row) + entries.size(),
                sectionRows.size() - row - entries.size());
        dispatcher.fireRowsAdded();
    }

    public void removeRows(int section, int row, int count) {
        // The flat position is taken before removal, while the indices still match the old rows.
        int position = segmentModel.getFlatIndex(section, row);
        Vector sectionRows = ((SectionData) sections.get(section)).rows;
        // Clearing the subList removes count rows starting at row, in place in the section Vector.
        sectionRows.subList(row, row + count).clear();
        adapter.notifyRangeRemoved(position, count);
        // The rows after them move up, and each is bound again with the skin of its new index.
        adapter.notifyItemRangeChanged(position, sectionRows.size() - row);
        dispatcher.fireRowsRemoved();
    }

    public void setRowData(int section, int row, LuaTable data) {
        ((ItemEntry) ((SectionData) sections.get(section)).rows.get(row)).item =
                newItem(ROW, rowTemplate, data);
        adapter.notifyRangeChangedAt(section, row, 1);
        dispatcher.fireRowsChanged();
    }

    @Override
    public void onEvent(int event) {
        // event must lie in 0..3; any other value throws ArrayIndexOutOfBoundsException.
        dispatcher.fireEvent(SCROLL_KEYS[event]);
    }

    @Override
    public int getHeaderPosition(int pos) {
        // Without section headers there is no sticky header, and -1 tells the caller so.
        return segmentModel.headersEnabled ? segmentModel.getSectionStart(pos) : -1;
    }

    @Override
    public View getHeaderView(int pos) {
        // The adapter position is shifted by the list's positionOffset before it is mapped to a
        // section; a null location means no header view is returned.
        int[] location = segmentModel.locateItem(pos + recyclerView.positionOffset);
        if (location == null) {
            return null;
        }
        ListItem header = ((SectionData) sections.get(location[0])).header;
        View view;
        // A header without a template gets a new bold TextView showing its string.
        if (header.template == null) {
            view = createItemView(header);
            ((TextView) view).setText((String) header.data);
        } else {
            // A templated header gets a new clone on every call, bound from the entries of the
            // header table.
            TemplateWidget clone = header.template.createClone(this);
            bindRow(clone, ((LuaTable) header.data).map);
            view = clone.getWidget();
        }
        // Uses the section header skin's drawable when one is set, otherwise a blue-to-white
        // gradient at 180 degrees, which GradientBackground maps to RIGHT_LEFT.
        view.setBackgroundDrawable(segmentModel.sectionHeaderSkin != null
                ? segmentModel.sectionHeaderSkin.getHeaderDrawable(true)
                : new GradientBackground(180, new int[] {Color.BLUE, Color.WHITE}, new float[] {0, 1}));
        return view;
    }

    /** The text view of a section header without template. */
    View createItemView(ListItem item) {
        TextView view = new TextView(recyclerView.getContext());
        // These padding values are raw pixels, not scaled by screen density.
        view.setPadding(16, 8, 16, 8);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The header's accessibility label when its config has one, else its text. */
    String formatDescription(LuaTable config, String text) {
        // No config, or a config without a label, falls back to the text; any other label value is
        // shown through toString.
        Object label = config != null ? config.getTable("a11yLabel") : LuaNil.nil;
        return label != LuaNil.nil ? label.toString() : text;
    }

    /** Keeps the table the holder's row was bound from. */
    void bindItemState(ItemViewHolder holder, ListItem item) {
        // tableKind 0 picks labelTable and any other value picks imageTable.
        holder.table = holder.tableKind == 0 ? holder.labelTable : holder.imageTable;
    }

    void applyRowTable(ItemViewHolder holder, Hashtable rowData, TemplateWidget template) {
        // Binds the row's values into the holder's own widget clone.
        bindRow(holder.widget, rowData);
    }

    /**
     * Puts each value of the row's data into the clone's widget of that id: a table's properties,
     * or a plain value as the widget's text or image.
     */
    private static void bindRow(TemplateWidget clone, Hashtable rowData) {
        // Keys with no matching child in the clone are skipped, and the order follows the
        // Hashtable's iteration, which is unspecified.
        for (Object entry : rowData.entrySet()) {
            TemplateWidget child = clone.getChild(((Map.Entry) entry).getKey());
            Object value = ((Map.Entry) entry).getValue();
            // A table value is applied whole through showAll; any other value is written to the
            // child's default property.
            if (child != null && value instanceof LuaTable) {
                child.showAll((LuaTable) value);
            } else if (child != null) {
                child.show(child.getWidgetDefaultProperty(), value);
            }
        }
    }

    void mergeTable(LuaTable dest, LuaTable src) {
        // A shallow merge: keys from src overwrite those in dest, nested tables are shared rather
        // than copied, and dest's list part is left as it was.
        dest.map.putAll(src.map);
    }

    void updateWidgetData(TemplateWidget clone, Hashtable rowData) {
        bindRow(clone, rowData);
    }

    void registerChangedProperty(SegUIWidgetType widgetType, String property) {
        Vector<String> properties = changedProperties.get(widgetType);
        if (properties == null) {
            properties = new Vector<>();
            changedProperties.put(widgetType, properties);
        }
        // Each property is listed once per widget kind, in the order it was first registered.
        if (!properties.contains(property)) {
            properties.add(property);
        }
    }

    /**
     * Drag to reorder, while an onRowMoved handler is set: a row held for the platform's
     * long-press timeout, moved onto another row and let go moves there, and the handler gets both
     * locations. The list holds still meanwhile; any other touch scrolls it.
     */
    void handleDragEvent(MotionEvent event) {
        // Without an onRowMoved handler, this method leaves every touch to the list.
        if (rowMovedCallback == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = dragController.rowAt(event.getX(), event.getY());
                // State 2 is the no-drag state set at the end of every drag. A press starts a drag
                // only in that state and only over a row, and the drag begins after the long-press
                // timeout.
                if (selectionHandler.getState() == 2 && position != -1) {
                    dragController.from = position;
                    recyclerView.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After the drag has begun, each move reports its point with state 1; while the
                // state is still 2, moves are ignored here.
                if (selectionHandler.getState() != 2) {
                    selectionHandler.setState(1, (int) event.getX(), (int) event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancels a pending drag start, so a touch released before the timeout never
                // freezes the list.
                recyclerView.removeCallbacks(startDrag);
                // Only a drag that has started is finished; a short tap leaves the state at 2 and
                // does nothing more.
                if (selectionHandler.getState() != 2) {
                    recyclerView.setLayoutFrozen(false);
                    // from and to are flat adapter positions, and equal values mean the row was
                    // dropped where it began.
                    if (dragController.to != dragController.from) {
                        adapter.moveItem(dragController.from, dragController.to);
                        dispatcher.fireRowsMoved();
                    }
                    // Returns to the no-drag state, ready for the next press.
                    selectionHandler.setState(2, -1, -1);
                }
                break;
            default:
                break;
        }
    }
}
