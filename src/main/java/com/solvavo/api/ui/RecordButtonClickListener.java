package com.solvavo.api.ui;

import android.view.View;

/**
 * A single button toggles the recording: it stops while recording and starts otherwise.
 */
final class RecordButtonClickListener implements View.OnClickListener
{
    private VideoRecorderView view;
    
    RecordButtonClickListener(final VideoRecorderView videoRecorderView) {
        this.view = videoRecorderView;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.view.recording) {
            this.view.stopRecording();
            return;
        }
        this.view.startRecording();
    }
}
