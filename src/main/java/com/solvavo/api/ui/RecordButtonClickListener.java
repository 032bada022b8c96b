/*
 * Toggles recording on each tap of the owner's record button. It checks the owner's recording flag
 * and then calls stopRecording or startRecording.
 */
package com.solvavo.api.ui;

import android.view.View;

final class RecordButtonClickListener implements View.OnClickListener
{
    private VideoRecorderView owner;
    
    RecordButtonClickListener(final VideoRecorderView videoRecorderView) {
        this.owner = videoRecorderView;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.owner.recording) {
            this.owner.stopRecording();
            return;
        }
        this.owner.startRecording();
    }
}
