package app.image;

import com.solvavo.api.ui.LuaWidget;

/**
 * Restores the segment when its widget state is the restore state.
 */
final class RestoreTask implements Runnable {
    private PullEvent pullEvent;

    RestoreTask(PullEvent pullEvent) {
        this.pullEvent = pullEvent;
    }

    @Override
    public final void run() {
        // Runs only when the widget state is the restore state; any other state does nothing.
        if (pullEvent.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            pullEvent.restore();
        }
    }
}
