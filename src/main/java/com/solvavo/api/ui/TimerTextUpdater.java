/*
 * Applies one tick of the recording timer on the UI thread. It sets the time label's text and its
 * accessibility description. The alignment is read from the owner when this runs, not when the
 * tick was queued.
 */
package com.solvavo.api.ui;

final class TimerTextUpdater implements Runnable
{
    private RecordingTimerTask parent;
    private String timeText;
    private String description;
    
    TimerTextUpdater(final RecordingTimerTask parent, final String timeText, final String description) {
        this.parent = parent;
        this.timeText = timeText;
        this.description = description;
    }
    
    @Override
    public final void run() {
        this.parent.owner.timeLabel.setText(this.timeText);
        this.parent.owner.timeLabel.setAccessibility(this.description, this.parent.owner.labelAlignment);
    }
}
