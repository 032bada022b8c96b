/*
 * A base SurfaceView for camera widgets that ties the Camera API to the surface's life cycle. The
 * constructor registers the widget as its holder's callback; surfaceCreated then opens the camera
 * of cameraId onto the surface, and surfaceChanged records the size and asks the subclass to start
 * the preview. selectCamera switches cameras only while one is open, and cleanup releases the
 * camera and removes the callback. Failures to open or bind the camera reach errorListener as
 * CAMERA_ERROR. Static helpers choose a preview size by aspect ratio and compute the display
 * orientation from the device's rotation.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

import java.util.List;

/**
 * The base of the camera widgets: a preview surface inside <code>container</code>, itself inside
 * <code>root</code>. It opens the camera of <code>cameraId</code> when the surface is created and
 * starts the preview when the surface is sized.
 */
public abstract class WidgetBase extends SurfaceView implements SurfaceHolder.Callback
{
    /** The code reported to the error listener when the camera cannot be opened or set up. */
    static final int CAMERA_ERROR = 1;

    /** Receives the outcome of a capture: success and where the result is, or null. */
    public interface ResultListener
    {
        void onResult(boolean success, Uri uri);
    }

    /** Receives an error code. */
    public interface ErrorListener
    {
        void onError(int code);
    }

    /** A border drawn around the preview. */
    interface Border
    {
        int getBorderWidth();
    }

    Object content;
    Camera camera;
    int cameraId;
    Camera.Parameters cameraParams;
    /** 1 = MediaStore entry, 2 = file URI, anything else = no URI. */
    public int outputType;
    public ResultListener resultListener;
    public ErrorListener errorListener;
    boolean laidOut;
    Border startBorder;
    Border endBorder;
    /** The outer view, to be added by whoever shows the widget. */
    public final LinearLayout root;
    ViewGroup.LayoutParams rootParams;
    ViewGroup container;
    LinearLayout.LayoutParams containerParams;
    ViewGroup.LayoutParams viewParams;
    View overlay;
    Drawable baseBackground;
    boolean hidden;
    int surfaceWidth;
    int surfaceHeight;
    /** 1 = continuous-video focus. */
    int focusModeValue;
    String flashMode;
    /** -1 skips applyCameraSettings. */
    int visibilityState;
    boolean circleEnabled;
    boolean zoomEnabled;
    float circleSize;
    float minCircleSize;
    int circleRadius;
    int initialZoom;
    int maxZoom;
    boolean previewing;
    /** The display rotation the camera's display orientation was computed for; -1 = none. */
    int displayRotation;
    /** Passed to Activity.setRequestedOrientation; -1 = none. */
    int requestedOrientation;
    Object customData;
    View customView;

    public WidgetBase(final Context context) {
        super(context);
        this.focusModeValue = 1;
        this.visibilityState = 4;
        this.displayRotation = -1;
        this.requestedOrientation = -1;
        this.root = new LinearLayout(context);
        // Views and params are created here but are not attached to one another in this
        // constructor.
        this.rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.container = new FrameLayout(context);
        this.containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // These are FrameLayout params, matching the FrameLayout container that the surface sits
        // in.
        this.viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Registering the callback is what makes the camera open once the surface exists; without
        // it, surfaceCreated never runs.
        this.getHolder().addCallback(this);
    }

    public abstract void setButtonText(String text);

    public abstract void buildLayout();

    public abstract void setControlsHidden(boolean hide);

    public abstract void startCameraPreview();

    public abstract void applyOrientation(int orientation);

    public abstract void capture();

    public abstract void resetState();

    /** Opens the camera of cameraId on the surface; a failure goes to the error listener. */
    private void openCamera() {
        try {
            // A device opens no camera over one still held, and a camera opened anew has no
            // display orientation yet.
            this.releaseCamera();
            // Camera.open throws a RuntimeException when the camera is busy or missing; the catch
            // turns that into CAMERA_ERROR.
            this.camera = Camera.open(this.cameraId);
            this.displayRotation = -1;
            // setPreviewDisplay can throw IOException when the surface cannot be used, and that
            // also lands in the catch.
            this.camera.setPreviewDisplay(this.getHolder());
        }
        catch (Exception ex) {
            if (KonyMain.loggingEnabled) {
                Log.d("KonyVideoCamera", "camera open failed: " + ex);
            }
            // Releasing again frees a camera that opened but could not be bound to the surface, so
            // no camera is held after a failure.
            this.releaseCamera();
            this.reportCameraError();
        }
    }

    public void selectCamera(final int cameraIndex) {
        // The id is stored first, so both the reopen here and a later surfaceCreated use it.
        this.cameraId = cameraIndex;
        // Only a camera in use is switched; otherwise the next surface opens the new one.
        if (this.camera != null) {
            this.releaseCamera();
            this.openCamera();
            // The preview restarts at once because the surface already exists, and switching
            // cameras does not fire surfaceChanged again.
            this.startCameraPreview();
        }
    }

    public void releaseCamera() {
        if (this.camera != null) {
            // The preview is stopped before release; previewing is cleared even when no camera was
            // open.
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        this.previewing = false;
    }

    public void cleanup() {
        this.releaseCamera();
        // Removing the callback keeps a later surface from opening the camera again after cleanup.
        this.getHolder().removeCallback(this);
    }

    /** Restarts the preview once the recorder has given the camera back. */
    void restorePreview() {
        this.startCameraPreview();
    }

    void reportCameraError() {
        if (this.errorListener != null) {
            this.errorListener.onError(CAMERA_ERROR);
        }
    }

    /**
     * The size whose width/height ratio is within 0.1 of ratio and whose height is nearest to h;
     * with no size that close in ratio, the size nearest to h. Null when there are no sizes.
     */
    static Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final double ratio, final int w, final int h) {
        Camera.Size best = null;
        if (sizes != null) {
            // Pass 0 considers only sizes whose ratio is within 0.1. Pass 1 runs only if none
            // matched, and then considers every size. The comparison is strict, so on a tie the
            // earlier size is kept.
            for (int pass = 0; pass < 2 && best == null; ++pass) {
                for (final Camera.Size size : sizes) {
                    // Example: with ratio 1.333, h 720 and sizes 1280x720 (ratio 1.78), 640x480
                    // (1.33) and 960x720 (1.33), pass 0 first keeps 640x480. 960x720 then replaces
                    // it, since its height difference of 0 beats 240.
                    if ((pass == 1 || Math.abs((double)size.width / size.height - ratio) <= 0.1) && (best == null || Math.abs(size.height - h) < Math.abs(best.height - h))) {
                        best = size;
                    }
                }
            }
        }
        return best;
    }

    /** Applies the chosen flash mode, if the camera supports it. */
    void applyCameraSettings(final Camera.Parameters params) {
        // getSupportedFlashModes returns null for a camera without flash. Only the Parameters
        // object is changed, and that reaches the camera only when passed to Camera.setParameters.
        final List<String> flashModes = params.getSupportedFlashModes();
        if (this.flashMode != null && flashModes != null && flashModes.contains(this.flashMode)) {
            params.setFlashMode(this.flashMode);
        }
    }

    /**
     * The camera's display orientation for the current display rotation, which is kept in
     * displayRotation; -1 when there is no activity.
     */
    int computeDisplayOrientation() {
        final KonyMain activity = KonyMain.getActContext();
        if (activity == null) {
            // On this path displayRotation is left as it was.
            return -1;
        }
        this.displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        // Surface rotation values run from 0 to 3, one step per 90 degrees, so multiplying by 90
        // gives degrees.
        final int degrees = this.displayRotation * 90;
        // Example: a front camera with orientation 270 at rotation 1 gives (270+90)%360 = 0, then
        // (360-0)%360 = 0. At rotation 0 it gives (360-270)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: a back camera with orientation 90 gives 90 at rotation 0 and 0 at rotation 1.
        // At rotation 3 it gives (90-270+360)%360 = 180; adding 360 keeps the value non-negative
        // before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The camera opens here rather than in the constructor because setPreviewDisplay needs a
        // surface that exists.
        this.openCamera();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // The size is kept for the subclass's startCameraPreview. surfaceChanged always follows
        // surfaceCreated, so the preview starts only after the open has been tried.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.startCameraPreview();
    }
}
