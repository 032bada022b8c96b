/*
 * Holds a mutable reference to a row's ListItem, so setRowData can swap the item while the entry
 * keeps its place in the section.
 */
package app.image;

/**
 * One row of a section.
 */
final class ItemEntry {

    ListItem item;

    ItemEntry(ListItem item) {
        this.item = item;
    }
}
