/*
 * Watches MediaRecorder info events. When the configured maximum duration is reached, it stops the
 * elapsed-time timer and then calls stopRecording, which saves the file and reports the result as
 * a normal stop would. Every info event is logged when logging is on.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;
import android.util.Log;

import com.solvavo.android.KonyMain;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener
{
    private VideoRecorderView owner;
    
    RecorderInfoListener(final VideoRecorderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onInfo(final MediaRecorder mediaRecorder, final int what, final int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            this.owner.cancelTimer();
            this.owner.stopRecording();
        }
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", "onInfo is called what = " + what + " extra = " + extra);
        }
    }
}
