/*
 * Turns device-tilt events into the rotation, in degrees, that the video recorder should stamp on
 * its output. Each reading is rounded to a multiple of 90. When the rounded angle changes, it is
 * combined with the current camera's facing and sensor angle. The result goes into the owner's
 * package-visible deviceOrientation and outputOrientation fields, and prepareRecorder reads
 * outputOrientation when it sets up the recorder.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;

final class CameraOrientationListener extends OrientationEventListener
{
    private VideoRecorderView owner;
    
    public CameraOrientationListener(final VideoRecorderView owner, final Context context) {
        super(context);
        this.owner = owner;
    }
    
    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            // Round to the nearest multiple of 90 degrees.
            orientation = (orientation + 45) / 90 * 90;
            // Rounding gives 0, 90, 180, 270 or 360. For example 350 becomes (350+45)/90*90 = 360.
            // That differs from a stored 0 and so triggers a recompute, but the modulo below makes
            // it behave like 0.
            if (orientation != this.owner.deviceOrientation) {
                this.owner.deviceOrientation = orientation;
                // The facing and sensor angle are read afresh for the owner's current cameraId on
                // each change. A camera switched through selectCamera is therefore picked up.
                final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(this.owner.cameraId, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // The front camera is mirrored, so the device angle is subtracted. For
                    // example, sensor 270 and device 90 give (360-90+270)%360 = 180.
                    orientation = (360 - orientation + cameraInfo.orientation) % 360;
                }
                else {
                    // Back camera: sensor 90 and device 90 give 180, and device 270 gives 0.
                    orientation = (orientation + cameraInfo.orientation) % 360;
                }
                this.owner.outputOrientation = orientation;
            }
        }
    }
}
