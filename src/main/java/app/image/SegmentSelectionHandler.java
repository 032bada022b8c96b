/*
 * Tracks a row drag through three states. State 0 records the start location from x, state 1
 * passes moves to the drag controller, and state 2 finishes the drag. On finish, the end location
 * comes from the pending position and the model's selection moves there. If a row-moved callback
 * is set, start and end tables are posted to the callback handler.
 */
package app.image;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class SegmentSelectionHandler implements PullStateListener {
    private PullEvent pullEvent;
    private int pendingSection;
    private int pendingPosition;
    /**
     * Locations are {section, row} arrays from locateItem, and row is -1 for a section header.
     */
    private int[] startLocation;
    private int[] endLocation;
    /** 2, the finished state, while no drag is under way. */
    private int state = 2;

    SegmentSelectionHandler(PullEvent pullEvent) {
        // -1 marks that no section or position is pending.
        pendingSection = -1;
        pendingPosition = -1;
        startLocation = null;
        endLocation = null;
        this.pullEvent = pullEvent;
    }

    @Override
    public final int getState() {
        return state;
    }

    /**
     * Moves to the state and runs its action.
     */
    @Override
    public final void setState(int state, int x, int y) {
        // The state is stored before its action runs, so getState already returns the new state
        // during that action.
        this.state = state;
        onSelectionAction(state, x, y);
    }

    @Override
    public final int getPendingSection() {
        return pendingSection;
    }

    @Override
    public final void setPendingSelection(int section, int subSection, int position) {
        // subSection is ignored, so only the section and the position are kept.
        pendingSection = section;
        pendingPosition = position;
    }

    @Override
    public final boolean isRowPosition(int position) {
        int[] path = this.pullEvent.segmentModel.locateItem(position);
        // A section header position (row -1), or a position outside every section (null), gives
        // false.
        return path != null && path[1] != -1;
    }

    @Override
    public final void onSelectionAction(int state, int x, int y) {
        switch (state) {
            case 0:
                // x is used as an adapter position here, not as a coordinate.
                this.startLocation = this.pullEvent.segmentModel.locateItem(x);
                break;
            case 1:
                this.pullEvent.dragController.onMove(x, y);
                break;
            case 2:
                // The pending section is cleared even when the drag ends without a valid start or
                // end.
                pendingSection = -1;
                // The end is located from the position stored by setPendingSelection, not from x
                // and y.
                this.endLocation = this.pullEvent.segmentModel.locateItem(pendingPosition);
                // When either location is null, the selection stays unchanged and no callback is
                // posted.
                if (startLocation != null && endLocation != null) {
                    this.pullEvent.segmentModel.selectedSection = this.endLocation[0];
                    this.pullEvent.segmentModel.selectedRow = this.endLocation[1];
                    if (this.pullEvent.rowMovedCallback != null) {
                        LuaTable startLoc = new LuaTable(2, 0);
                        startLoc.setTable(PullEvent.sectionIndexKey, LuaValueUtil.toLuaNumber(startLocation[0]));
                        // A header start such as {0, -1} gives a table with only sectionIndex 0.
                        if (startLocation[1] != -1) {
                            startLoc.setTable(PullEvent.rowIndexKey, LuaValueUtil.toLuaNumber(startLocation[1]));
                        }

                        LuaTable endLoc = new LuaTable(2, 0);
                        endLoc.setTable(PullEvent.sectionIndexKey, LuaValueUtil.toLuaNumber(endLocation[0]));
                        if (endLocation[1] != -1) {
                            endLoc.setTable(PullEvent.rowIndexKey, LuaValueUtil.toLuaNumber(endLocation[1]));
                        }
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = this.pullEvent.rowMovedCallback;
                        // key0 holds the PullEvent, key1 the start table and key2 the end table.
                        Bundle bundle = new Bundle(3);
                        bundle.putSerializable("key0", this.pullEvent);
                        bundle.putSerializable("key1", startLoc);
                        bundle.putSerializable("key2", endLoc);
                        message.setData(bundle);
                        KonyMain.getCallbackHandler().sendMessage(message);
                    }
                    break;
                }
        }
    }
}
