/*
 * Defines what the list needs from a row-drag tracker. The list sets and reads the drag state with
 * its touch point, stores a pending section selection and reports selection actions.
 */
package app.image;

/**
 * Follows a row being dragged to another place: state 0 records the start, 1 follows the move and 2
 * finishes it.
 */
interface PullStateListener {

    int getState();

    void setState(int state, int x, int y);

    int getPendingSection();

    void setPendingSelection(int section, int subSection, int position);

    boolean isRowPosition(int position);

    void onSelectionAction(int state, int x, int y);
}
