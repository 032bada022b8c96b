package app.image;

import com.solvavo.api.ui.SegmentSkin;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * <p>
 * This is the data model class that is used to design
 * the data structure for the segments support.
 * </p>
 */
public final class SegmentModel {


    /**
     * The skins of rows and section headers
     **/
    protected SegmentSkin selectedRowSkin;
    protected SegmentSkin alternateRowSkin;
    protected SegmentSkin emptyTemplate;
    protected SegmentSkin rowSkin;
    protected SegmentSkin sectionHeaderSkin;



    /**
     * Total number of item
     **/
    private int itemCount = 0;
    protected LinkedHashMap itemsById;
    protected boolean headersEnabled = false;
    protected boolean hasFooter = false;
    protected boolean hasSelection = false;
    protected int selectedSection = -1;
    /**
     * Selecting a section header sets this to -1, so -1 alone does not mean nothing is selected.
     */
    protected int selectedRow = -1;
    protected ListItem pendingItem = null;
    protected LuaTable firstRowData = null;
    protected LuaTable lastRowData = null;
    protected int actionState = 0;
    /**
     * Starts equal to actionState, which is 0.
     */
    protected int lastActionState = actionState;
    private Vector sections;
    private Vector headerItems;
    private Vector footerItems;

    public SegmentModel(Vector sections) {
        this.sections = sections;
        this.itemsById = new LinkedHashMap();
    }

    private static void removeAt(Vector items, int idx) {
        // Out-of-range indexes are ignored, so removing from an empty vector does nothing.
        if (idx >= 0 && idx <= items.size() - 1) {
            items.remove(idx);
        }

    }

    /**
     * Returns the index of the entry backed by the given item, or -1.
     */
    public static int indexOfItem(Vector items, ListItem item) {
        int index = -1;
        if (item != null) {
            int i = 0;

            for (int len = items.size(); i < len; ++i) {
                if (((ItemEntry) items.get(i)).item == item) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * With replace, the entry at index is removed and the new one is put in its place, or appended
     * when index is out of range. Without replace, index is ignored: direction 0 appends, 1
     * prepends, and any other value inserts nothing.
     */
    private void insertItem(Vector items,
                            int index,
                            ItemEntry item,
                            boolean replace,
                            int direction) {
        if (replace) {
            removeAt(items, index);
            if (index >= 0 && index <= items.size()) {
                items.add(index, item);
            } else {
                items.add(item);
            }
        } else if (direction == 0) {
            items.add(items.size(), item);
        } else if (direction == 1) {
            items.add(0, item);
        }

    }

    private ItemEntry getRowEntry(int section, int row) {
        ItemEntry rowData = null;
        // Only negative indexes, or a section with null or empty rows, give null; any other index
        // goes straight to Vector.get.
        if (section >= 0 && row >= 0) {
            SectionData s = (SectionData) this.sections.get(section);
            if (s.rows != null && s.rows.size() > 0) {
                rowData = (ItemEntry) s.rows.get(row);
            }
        }

        return rowData;
    }

    /**
     * Maps a position counted after the header items to an item. With section headers, each
     * section takes rowCount + 1 slots, and slot 0 is its header. For example, with rows of sizes
     * 2 and 3, position 4 is row 0 of section 1. Without section headers only rows count, so empty
     * sections are skipped. Past the end it returns null.
     */
    private ListItem getItemAt(int locationIndex) {
        ListItem item = null;
        if (this.headersEnabled) {
            int sectionCount = this.sections.size();
            int i = 0;

            while (true) {
                while (i < sectionCount) {
                    SectionData s = (SectionData) this.sections.get(i);
                    Vector rows = s.rows;
                    int rowCount = rows.size();
                    ++rowCount;
                    if (locationIndex < rowCount) {
                        if (locationIndex == 0) {
                            item = s.header;
                        } else {
                            item = ((ItemEntry) rows.get(locationIndex - 1)).item;
                        }

                        return item;
                    }

                    locationIndex -= rowCount;
                    ++i;
                }

                return null;
            }
        } else {
            int sectionCount = this.sections.size();
            int i = 0;

            while (true) {
                if (i < sectionCount) {
                    Vector rows = ((SectionData) this.sections.get(i)).rows;
                    if (locationIndex < rows.size()) {
                        item = ((ItemEntry) rows.get(locationIndex)).item;
                    } else {
                        locationIndex -= rows.size();
                        ++i;
                        continue;
                    }
                }
                return item;
            }
        }
    }

    /**
     * Counts header items, all rows, footer items and, with section headers, one slot per section,
     * and caches the total in itemCount. For example, 1 header item, rows 2 and 3, no footers,
     * headers on: 1 + 5 + 2 = 8.
     */
    public final int getTotalCount() {
        int c = 0;
        if (this.headerItems != null) {
            c = this.headerItems.size();
        }

        int sectionCount = this.sections.size();

        for (int i = 0; i < sectionCount; ++i) {
            c += ((SectionData) this.sections.get(i)).rows.size();
        }

        if (this.footerItems != null) {
            c += this.footerItems.size();
        }

        this.itemCount = this.headersEnabled ? c + sectionCount : c;
        return this.itemCount;
    }

    public final int getFlatIndex(int section, int row) {
        int sectionCount = this.sections.size();
        int index;
        // A section out of range gives -1. With section headers, every earlier section adds
        // rowCount + 1 (without, rowCount), and the target adds row + 1. For example, rows 2 and 3, section 1 row 1: 3
        // + 2 = 5, plus the header item count. Row -1, or a row past the end, gives the section's
        // own header position.
        if (sectionCount > 0 && section >= 0 && section < this.sections.size()) {
            index = 0;

            int i;
            for (i = 0; i < sectionCount; ++i) {
                int rowCount = ((SectionData) this.sections.get(i)).rows.size();
                if (i != section) {
                    index += this.headersEnabled ? rowCount + 1 : rowCount;
                    continue;
                }

                if (row == -1 || row >= rowCount) {
                    break;
                }

                index += row + 1;
                break;
            }

            if (!this.headersEnabled && row != -1) {
                --index;
            }

            // Negative results become -1.
            if (index < 0) {
                index = -1;
            }
        } else {
            index = -1;
        }

        if (index != -1) {
            index += this.headerItems != null ? this.headerItems.size() : 0;
        }

        return index;
    }

    /**
     * <p>
     * Returns the index at which the specified item is found,
     * or -1 if no matching element is found.
     * </p>
     */
    public final int indexOf(ListItem item) {
        if (item == null) {
            return -1;
        } else {
            int position = 0;

            // Header items are searched first, then sections, then footer items.
            if (this.headerItems != null && this.headerItems.size() > 0) {
                position = this.headerItems.indexOf(item);
                if (position != -1) {
                    return position;
                }
            }

            position = -1;
            int sectionCount;
            int i;
            int sectionStart;
            SectionData section;
            // A section header matches at the section's start and a row at start + 1 + row,
            // counted from the first section as getItemAt does. Without section headers only
            // rows are counted.
            if (this.headersEnabled) {
                sectionCount = 0;
                search:
                {
                    if (this.sections != null) {
                        sectionCount = this.sections.size();
                        sectionStart = 0;

                        for (i = 0; i < sectionCount; ++i) {
                            section = (SectionData) this.sections.get(i);
                            if (section.header == item) {
                                position = sectionStart;
                                break search;
                            }

                            Vector rows = section.rows;
                            int rowIndex = indexOfItem(rows, item);
                            if (rowIndex != -1) {
                                position = rowIndex + 1 + sectionStart;
                                break search;
                            }

                            sectionStart += rows.size() + 1;
                        }

                        // This only refreshes the cached itemCount; position stays -1 when nothing
                        // matched.
                        this.getTotalCount();
                        break search;
                    }

                    position = -1;
                }
            } else if (this.sections != null) {
                for (i = 0, sectionStart = 0; position == -1 && i < this.sections.size(); ++i) {
                    Vector rows = ((SectionData) this.sections.get(i)).rows;
                    int rowIndex = indexOfItem(rows, item);
                    position = rowIndex != -1 ? rowIndex + sectionStart : -1;
                    sectionStart += rows.size();
                }
            }

            if (position != -1 && this.headerItems != null) {
                position += this.headerItems.size();
            }

            if (position == -1 && this.footerItems != null && this.footerItems.size() > 0) {
                // A footer match is counted after every other position.
                position = this.footerItems.indexOf(item);
                if (position != -1) {
                    position += this.getTotalCount() - this.footerItems.size();
                }
            }

            return position;
        }
    }

    /**
     * <p>Returns the item located at the given data position.</p>
     *
     * @param index
     * @return ListItem the item at the specified @index.
     */
    public final ListItem itemAt(int index) {
        ListItem item = null;
        // Negative positions give null. Positions run header items, then section positions, then
        // footer items. For example, 1 header item and a row count of 8: 0 is the header item, 1
        // to 8 go to getItemAt(index - 1), and 9 is footer item 0.
        if (index < 0) {
            return item;
        } else {
            int headerCount = this.headerItems != null ? this.headerItems.size() : 0;
            int itemCount = this.getRowCount();
            if (index < headerCount) {
                item = (ListItem) this.headerItems.get(index);
            } else if (index < headerCount + itemCount) {
                item = this.getItemAt(index - headerCount);
            } else if (this.footerItems != null && this.footerItems.size() > 0) {
                if (index >= headerCount + itemCount) {
                    item = (ListItem) this.footerItems.get(index - (headerCount + itemCount));
                }
            }

            return item;
        }
    }

    public final void setHeaderItems(Vector items) {
        this.headerItems = items;
    }

    public final void swapItems(int[] from, int[] to) {
        // from and to are {section, row} pairs.
        ItemEntry fromEntry = this.getRowEntry(from[0], from[1]);
        ItemEntry toEntry = this.getRowEntry(to[0], to[1]);
        // Only when both are rows in the same section do the two rows swap places.
        if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
            SectionData fromSection = (SectionData) this.sections.get(from[0]);
            this.insertItem(fromSection.rows, from[1], toEntry, true, -1);
            SectionData toSection = (SectionData) this.sections.get(to[0]);
            this.insertItem(toSection.rows, to[1], fromEntry, true, -1);
        } else {
            byte direction;
            if (from[0] == to[0]) {
                if (to[0] == 0) {
                    // A same-section move with a header index in section 0 has no previous
                    // section, so nothing changes.
                    return;
                }

                // to is changed in place, so the caller's array now points at the previous section,
                // where the row is appended.
                to[0] = to[0] - 1;
                direction = 0;
            } else {
                // Across sections, the row is put at the start of section to[0]; to[1] is not used.
                direction = 1;
            }

            SectionData section = (SectionData) this.sections.get(from[0]);
            removeAt(section.rows, from[1]);
            section = (SectionData) this.sections.get(to[0]);
            this.insertItem(section.rows, to[1], fromEntry, false, direction);
        }

    }

    /**
     * <p>Returns the number of rows, plus one per section when headers are enabled.</p>
     *
     * @return int total items available.
     */
    protected final int getRowCount() {
        int sectionCount = this.sections.size();
        int rowCount = 0;

        for (int i = 0; i < sectionCount; ++i) {
            SectionData s = (SectionData) this.sections.get(i);
            rowCount += s.rows.size();
        }
        return this.headersEnabled ? rowCount + sectionCount : rowCount;
    }

    public final ListItem getItemById(int viewType) {
        // The view type is boxed to Integer, so the map must be keyed by Integer view types for
        // lookups to match.
        return (ListItem) this.itemsById.get(viewType);
    }

    public final void setFooterItems(Vector items) {
        this.footerItems = items;
    }


    /**
     * <p>Returns the type for data item at the given @pos in the
     * overall data set.</p>
     *
     * @param pos
     * @return the type for data item at the given @pos in the
     * overall data set.
     */
    public final int getItemTypeAt(int pos) {
        int headerCount = this.headerItems != null ? this.headerItems.size() : 0;
        int itemCount = this.getRowCount();
        // Uses the same position layout as itemAt. It stays 0 for a section position with no item,
        // or past the end when there are no footer items.
        int itemType = 0;
        if (pos < headerCount) {
            itemType = ((ListItem) this.headerItems.get(pos)).viewType;
        } else if (pos < headerCount + itemCount) {
            ListItem item = this.getItemAt(pos - headerCount);
            if (item != null) {
                itemType = item.viewType;
            }
        } else if (this.footerItems != null && this.footerItems.size() > 0) {
            if (pos >= headerCount + itemCount) {
                itemType = ((ListItem) this.footerItems.get(pos - (headerCount + itemCount))).viewType;
            }
        }

        return itemType;
    }

    /**
     * Counts rows only, ignoring all headers. For example, with rows 2 and 3, position 4 gives {1,
     * 2}; empty sections are skipped, and positions past the last row or negative give null.
     */
    public final int[] locateRow(int pos) {
        boolean found = false;
        if (pos >= 0) {
            int adjPos = pos;
            int sectionIndex = -1;
            int lastIndex = this.sections.size() - 1;

            // adjPos takes the position left over after each passed section, so it holds the row
            // within the section where the loop stops.
            for (Iterator iterator = this.sections.iterator(); iterator.hasNext(); adjPos = pos) {
                SectionData section = (SectionData) iterator.next();
                ++sectionIndex;
                int len = section.rows.size();
                if (pos < len) {
                    found = true;
                    break;
                }

                pos -= len;
                if (pos != 0 || sectionIndex != lastIndex) {
                    continue;
                }

                pos = 0;
            }

            if (found) {
                return new int[]{sectionIndex, adjPos};
            }
        }

        return null;
    }

    /**
     * <p>Finds the section and row index for the given position; the row
     * index is -1 for a section header.</p>
     *
     * @param pos
     * @return an array containing the location as sectionIndex and rowIndex.
     */
    public final int[] locateItem(int pos) {
        if (this.sections != null && !this.sections.isEmpty()) {
            // Positions among the header items give null, and so do positions past the sections.
            int offset = pos - (this.headerItems != null ? this.headerItems.size() : 0);
            int[] location;
            if (offset < 0) {
                location = null;
            } else if (this.headersEnabled) {
                int sectionCount = this.sections.size();
                int i = 0;

                while (true) {
                    while (i < sectionCount) {
                        SectionData section = (SectionData) this.sections.get(i);
                        int rowCount = section.rows.size() + 1;
                        if (offset < rowCount) {
                            if (offset == 0) {
                                location = new int[]{i, -1};
                            } else {
                                location = new int[]{i, offset - 1};
                            }

                            return location;
                        }

                        offset -= rowCount;
                        ++i;
                    }

                    return null;
                }
            } else {
                // Without section headers only rows are counted.
                location = this.locateRow(offset);
            }

            return location;
        } else {
            return null;
        }
    }


    /**
     * <p>
     * Returns the start position of the section that contains the given
     * position, counting one header per section, or -1 when there are no sections.
     * </p>
     *
     * @param position
     * @return start position of the containing section, or -1.
     */
    public final int getSectionStart(int position) {
        // Every section counts rows + 1 whether or not headers are enabled, and header items are
        // not subtracted. For example, with rows 2 and 3: positions 0 to 2 give 0, 3 to 6 give 3,
        // and anything later gives the total, 7.
        int sectionCount = this.sections.size();
        if (sectionCount > 0) {
            int start = 0;

            for (int i = 0; i < sectionCount; ++i) {
                int slots = ((SectionData) this.sections.get(i)).rows.size() + 1;
                if (position < slots) {
                    return start;
                }

                position -= slots;
                start += slots;
            }
            return start;
        } else {
            return -1;
        }
    }
}
