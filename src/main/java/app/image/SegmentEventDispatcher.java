/*
 * Turns list callbacks into Lua event calls. Each fire method looks up the segment's events table
 * and then a handler by key. When both exist, it posts a message carrying the handler and the
 * PullEvent to the platform callback handler instead of calling the handler directly. Adding and
 * changing rows set the pending action to primary, and removing and moving rows set it to
 * secondary. fireEvent leaves the pending action as it is, and a new touch resets it to none. The
 * feature queries read PullEvent flags.
 */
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

        // With no events table, or no handler under the key, nothing is posted and pendingAction
        // keeps its old value.
        Object events = this.pullEvent.getTable(PullEvent.eventsKey);
        if (events != LuaNil.nil) {
            Object handler = ((LuaTable) events).getTable(PullEvent.rowsAddedKey);
            if (handler != LuaNil.nil) {
                // The pending action is set only when a handler exists, and before the message is
                // posted.
                pullEvent.pendingAction = PullEvent.primaryAction;
                Message message = Message.obtain();
                // Every message built in this class has the same shape: what 1, the handler as
                // obj, and the PullEvent under key0.
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void fireRowsRemoved() {

        Object events = this.pullEvent.getTable(PullEvent.eventsKey);
        if (events != LuaNil.nil) {
            Object handler = ((LuaTable) events).getTable(PullEvent.rowsRemovedKey);
            if (handler != LuaNil.nil) {
                // Removing rows is grouped with moving rows under the secondary action.
                pullEvent.pendingAction = PullEvent.secondaryAction;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void fireRowsChanged() {

        Object events = this.pullEvent.getTable(PullEvent.eventsKey);
        if (events != LuaNil.nil) {
            Object handler = ((LuaTable) events).getTable(PullEvent.rowsChangedKey);
            if (handler != LuaNil.nil) {
                // Changing rows is grouped with adding rows under the primary action.
                pullEvent.pendingAction = PullEvent.primaryAction;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
            }
        }
    }

    @Override
    public final void fireRowsMoved() {

        Object events = this.pullEvent.getTable(PullEvent.eventsKey);
        if (events != LuaNil.nil) {
            Object handler = ((LuaTable) events).getTable(PullEvent.rowsMovedKey);
            if (handler != LuaNil.nil) {
                pullEvent.pendingAction = PullEvent.secondaryAction;
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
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
        // noAction is the value both onTouchDown and this method write.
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
        // Pull-to-refresh is on exactly while the segment's refreshing flag is set.
        return isRefreshing();
    }

    @Override
    public final boolean isPushToRefreshEnabled() {
        // Push-to-refresh is on exactly while the segment's paging flag is set.
        return isPaging();
    }

    @Override
    public final void onPullToRefresh() {
        // Refresh and edge events go through fireEvent, so they never touch pendingAction.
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
        Object events = this.pullEvent.getTable(PullEvent.eventsKey);
        if (events != LuaNil.nil) {
            Object handler = ((LuaTable) events).getTable(key);
            if (handler != LuaNil.nil) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = handler;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", this.pullEvent);
                message.setData(bundle);
                KonyMain.getCallbackHandler().sendMessage(message);
            }
        }
    }
}
