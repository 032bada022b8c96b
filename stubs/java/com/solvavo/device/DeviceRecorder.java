// Stand-in for the device's camera recorder (Robolectric shadows); the class comment below says what it does.
package com.solvavo.device;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the device's camera recorder (a device that cannot be had here), as Robolectric
 * shadows registered in robolectric.properties. The recorder writes what it recorded (the video
 * size, frame rate, sources and length) into its output file on stop(); like a real one, stop()
 * throws when no time has passed since start(), as nothing was recorded, and at the max duration
 * it tells its info listener MEDIA_RECORDER_INFO_MAX_DURATION_REACHED on the main looper.
 * Time is SystemClock's. The nested shadows give the device's camcorder profiles and its two cameras.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

    @RealObject
    private MediaRecorder recorder;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable limitReached = new Runnable() {
        @Override
        public void run() {
            if (getInfoListener() != null) {
                getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
            }
        }
    };

    @Implementation
    @Override
    protected void start() {
        super.start();
        startTime = SystemClock.uptimeMillis();
        if (getMaxDuration() > 0) {
            handler.postDelayed(limitReached, getMaxDuration());
        }
    }

    @Implementation
    @Override
    protected void stop() {
        handler.removeCallbacks(limitReached);
        long duration = SystemClock.uptimeMillis() - startTime;
        super.stop();
        if (duration == 0) {
            throw new RuntimeException("stop failed: nothing was recorded");
        }
        // Writes one line of text naming the settings and the length, unlike Android's
        // MediaRecorder, which writes the encoded recording to the output file.
        try (FileWriter out = new FileWriter(getOutputPath())) {
            out.write("video " + getVideoWidth() + "x" + getVideoHeight() + " at " + getVideoFrameRate()
                    + " fps from source " + getVideoSource() + ", audio from source " + getAudioSource()
                    + ", " + duration + " ms\n");
        } catch (IOException e) {
            throw new RuntimeException("stop failed", e);
        }
    }

    @Implementation
    @Override
    protected void release() {
        handler.removeCallbacks(limitReached);
        super.release();
    }

    /** The device's camcorder profiles: QUALITY_LOW is 176x144 3GPP, every other 1280x720 MP4. */
    @Implements(CamcorderProfile.class)
    public static class Profiles extends ShadowCamcorderProfile {

        @Implementation
        protected static CamcorderProfile get(int cameraId, int quality) {
            // cameraId is ignored and one fixed profile is given per quality group, unlike
            // Android, which reads each camera's profiles from the device.
            if (quality == CamcorderProfile.QUALITY_LOW) {
                return createProfile(30, quality, MediaRecorder.OutputFormat.THREE_GPP,
                        MediaRecorder.VideoEncoder.H263, 192000, 15, 176, 144,
                        MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1);
            }
            return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                    MediaRecorder.VideoEncoder.H264, 12000000, 30, 1280, 720,
                    MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
        }
    }

    /**
     * The device's cameras: 0 faces back and 1 front, with sensors at 90 and 270 degrees. A sensor's
     * orientation is fixed, but ShadowCamera.setDisplayOrientation writes into the info it keeps, so
     * each call registers the infos anew.
     */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {

        @Implementation
        protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
            for (int id = 0; id < 2; id++) {
                Camera.CameraInfo camera = new Camera.CameraInfo();
                camera.facing = id;
                camera.orientation = id == 0 ? 90 : 270;
                ShadowCamera.addCameraInfo(id, camera);
            }
            ShadowCamera.getCameraInfo(cameraId, info);
        }
    }
}
