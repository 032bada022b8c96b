package app.image;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Service to trigger segment events
 */
final class SegmentEventDispatcher implements PullController {
    private PullEvent pullEvent;

    SegmentEventDispatcher(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    @Override
    public final void fireRowsAdded() {

        // Nothing is sent unless the event has an events table that holds a rowsAdded handler, and
        // only then is the pending action set.
        Object data = this.pullEvent.getTable(PullEvent.eventsKey);
        if (data != LuaNil.nil) {
            Object func = ((LuaTable) data).getTable(PullEvent.rowsAddedKey);
            if (func != LuaNil.nil) {
                // Set before the message is sent, so it is already in place whenever the queued
                // message is handled.
                pullEvent.pendingAction = PullEvent.primaryAction;
                Message dataAdapterObject = Message.obtain();
                dataAdapterObject.what = 1;
                dataAdapterObject.obj = func;
                Bundle bundle = new Bundle(1);
                // key0 carries this event, the same layout used by every callback message in this
                // package.
                bundle.putSerializable("key0", this.pullEvent);
                dataAdapterObject.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getCallbackHandler().sendMessage(dataAdapterObject);
            }
        }
    }

    @Override
    public final void fireRowsRemoved() {

        Object data = this.pullEvent.getTable(PullEvent.eventsKey);
        if (data != LuaNil.nil) {
            // Same flow as fireRowsAdded, but removals mark the secondary action.
            Object func = ((LuaTable) data).getTable(PullEvent.rowsRemovedKey);
            if (func != LuaNil.nil) {
                pullEvent.pendingAction = PullEvent.secondaryAction;
                Message dataAdapterObject = Message.obtain();
                dataAdapterObject.what = 1;
                dataAdapterObject.obj = func;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                dataAdapterObject.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getCallbackHandler().sendMessage(dataAdapterObject);
            }
        }
    }

    @Override
    public final void fireRowsChanged() {

        Object eventsTable = this.pullEvent.getTable(PullEvent.eventsKey);
        if (eventsTable != LuaNil.nil) {
            Object func = ((LuaTable) eventsTable).getTable(PullEvent.rowsChangedKey);
            if (func != LuaNil.nil) {
                // Changes mark the primary action, like additions.
                pullEvent.pendingAction = PullEvent.primaryAction;
                Message dataAdapterObject = Message.obtain();
                dataAdapterObject.what = 1;
                dataAdapterObject.obj = func;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                dataAdapterObject.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getCallbackHandler().sendMessage(dataAdapterObject);
            }
        }
    }

    @Override
    public final void fireRowsMoved() {

        Object data = this.pullEvent.getTable(PullEvent.eventsKey);
        if (data != LuaNil.nil) {
            Object func = ((LuaTable) data).getTable(PullEvent.rowsMovedKey);
            if (func != LuaNil.nil) {
                // Moves mark the secondary action, like removals.
                pullEvent.pendingAction = PullEvent.secondaryAction;
                Message dataAdapterObject = Message.obtain();
                dataAdapterObject.what = 1;
                dataAdapterObject.obj = func;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                dataAdapterObject.setData(bundle);
                KonyMain.getActContext();
                KonyMain.getCallbackHandler().sendMessage(dataAdapterObject);
            }
        }
    }

    @Override
    public final boolean isAnimationEnabled() {
        return this.pullEvent.animationEnabled;
    }

    @Override
    public final boolean isSelectionEnabled() {
        return this.pullEvent.selectionEnabled;
    }

    @Override
    public final boolean isRefreshing() {
        return this.pullEvent.refreshing;
    }

    @Override
    public final boolean isPaging() {
        return this.pullEvent.paging;
    }

    /**
     * Clears the pending action.
     */
    @Override
    public final void resetPendingAction() {
        pullEvent.pendingAction = PullEvent.noAction;
    }

    /**
     * A new touch: the pending action has been handled.
     */
    @Override
    public final void onTouchDown() {
        resetPendingAction();
    }

    @Override
    public final boolean isPullToRefreshEnabled() {
        return isRefreshing();
    }

    @Override
    public final boolean isPushToRefreshEnabled() {
        return isPaging();
    }

    @Override
    public final void onPullToRefresh() {
        fireEvent(PullEvent.pullKey);
    }

    @Override
    public final void onPushToRefresh() {
        fireEvent(PullEvent.pushKey);
    }

    @Override
    public final void onReachBeginning() {
        fireEvent(PullEvent.reachBeginKey);
    }

    @Override
    public final void onReachEnd() {
        fireEvent(PullEvent.reachEndKey);
    }

    /**
     * Sends the handler of the events table under key, if any, with this event, as fireRowsAdded
     * does.
     */
    final void fireEvent(Object key) {
        Object data = this.pullEvent.getTable(PullEvent.eventsKey);
        if (data != LuaNil.nil) {
            Object func = ((LuaTable) data).getTable(key);
            if (func != LuaNil.nil) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = func;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
            }
        }
    }
}
