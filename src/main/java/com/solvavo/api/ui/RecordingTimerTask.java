/*
 * Counts the seconds of a recording on the Timer thread that startRecording schedules once a
 * second. On each tick it builds two strings: an "HH:MM:SS" text and a spoken description shaped
 * by the owner's accessibility table. It then posts both to the UI thread in a TimerTextUpdater,
 * which writes them to the owner's time label.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.util.TimerTask;

final class RecordingTimerTask extends TimerTask
{
    /**
     * Package-visible so TimerTextUpdater can reach the owner's time label and alignment.
     */
    final VideoRecorderView owner;
    private int hours;
    private int minutes;
    private int seconds;
    
    RecordingTimerTask(final VideoRecorderView owner) {
        super();
        this.hours = 0;
        this.minutes = 0;
        this.seconds = 0;
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // The first tick comes one second after recording starts. After 3725 ticks the text reads
        // 01:02:05.
        ++this.seconds;
        if (this.seconds == 60) {
            this.seconds = 0;
            ++this.minutes;
            if (this.minutes == 60) {
                this.minutes = 0;
                ++this.hours;
                // The hours wrap to 00 after 23:59:59.
                if (this.hours == 24) {
                    this.hours = 0;
                }
            }
        }
        final String timeText = String.format("%02d", this.hours) + ":" + String.format("%02d", this.minutes) + ":" + String.format("%02d", this.seconds);
        // Zero hours and zero minutes are left out, and there are no spaces. For example, 3605
        // ticks give "1hours5seconds".
        final StringBuilder sb = new StringBuilder();
        if (this.hours > 0) {
            sb.append(this.hours + "hours");
        }
        if (this.minutes > 0) {
            sb.append(this.minutes + "minutes");
        }
        sb.append(this.seconds + "seconds");
        String description = null;
        if (this.owner.accessibilityTable != null) {
            final Object hiddenFlag = this.owner.accessibilityTable.getTable("a11yHidden");
            // When a11yHidden is present and true, the description is null.
            if (hiddenFlag != LuaNil.nil && (Boolean)hiddenFlag) {
                description = null;
            }
            else {
                final Object label = this.owner.accessibilityTable.getTable("a11yLabel");
                // The description is the label, then the spoken time, then the hint, joined with
                // no separators. A missing label or hint is skipped.
                description = "";
                if (label != LuaNil.nil) {
                    description = description + (String)label;
                }
                description += sb.toString();
                final Object hint = this.owner.accessibilityTable.getTable("a11yHint");
                if (hint != LuaNil.nil) {
                    description += (String)hint;
                }
            }
        }
        else {
            description = sb.toString();
        }
        // run() executes on the Timer thread, so the label change is handed to the UI thread.
        KonyMain.postOnUiThread(new TimerTextUpdater(this, timeText, description));
    }
}
