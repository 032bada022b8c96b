/*
 * Any MediaRecorder error logs its codes when logging is on. It then aborts the recording, which
 * stops the timer, reports the error and releases the recorder.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;
import android.util.Log;

import com.solvavo.android.KonyMain;

final class RecorderErrorListener implements MediaRecorder.OnErrorListener
{
    private VideoRecorderView owner;
    
    RecorderErrorListener(final VideoRecorderView owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onError(final MediaRecorder mediaRecorder, final int what, final int extra) {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", "OnError is called what = " + what + " extra = " + extra);
        }
        this.owner.abortRecording();
    }
}
