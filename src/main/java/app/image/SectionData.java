package app.image;

import java.util.Vector;

/**
 * <p>This is the data holder class for a section in the Segmented UI:
 * its rows and its optional header item.</p>
 *
 */
public final class SectionData {

    /**
     * Neither constructor creates rows, so it stays null until assigned, yet most SegmentModel
     * methods read its size directly.
     */
    Vector rows;
    ListItem header;


    /**
     * Construct an empty section without a header.
     */
    //package-private
    SectionData() {
    }

    /**
     * Construct the section with only its header.
     *
     * @param header The header item.
     */
    //package-private
    SectionData(ListItem header) {
        this.header = header;
    }
}
