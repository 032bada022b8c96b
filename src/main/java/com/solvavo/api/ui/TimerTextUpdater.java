package com.solvavo.api.ui;

/**
 * Applies one timer tick on the UI thread: the visible time and the accessibility text, which may
 * be null.
 */
final class TimerTextUpdater implements Runnable
{
    private RecordingTimerTask parent;
    private String timeText;
    private String extraText;
    
    TimerTextUpdater(final RecordingTimerTask parent, final String timeText, final String extraText) {
        this.parent = parent;
        this.timeText = timeText;
        this.extraText = extraText;
    }
    
    @Override
    public final void run() {
        this.parent.owner.timeLabel.setText(this.timeText);
        this.parent.owner.timeLabel.setAccessibility(this.extraText, this.parent.owner.labelAlignment);
    }
}
