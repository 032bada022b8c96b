/*
 * Camera widget that records video: a preview surface sits above or beside a control row holding a
 * record button and an elapsed-time label. startCameraPreview loads the camcorder profile for the
 * chosen quality, sizes and starts the preview, and enables the button. A tap, or
 * startVideoCapture, runs startRecording: prepareRecorder unlocks the camera into a MediaRecorder,
 * and a one-second Timer drives the label. stopRecording publishes the file through the result
 * listener, and abortRecording reports an error instead. Both end in resetRecorder, which releases
 * the recorder and relocks the camera. The listener and timer classes share this view's
 * package-visible recording, orientation, label and accessibility fields.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.image.MediaFiles;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public final class VideoRecorderView extends WidgetBase
{
    /**
     * The row holding the record button and time label. It takes weight 0.15 against the preview
     * container's 0.85.
     */
    private LinearLayout controlRow;
    private ControlButton recordButton;
    TextLabel timeLabel;
    private LinearLayout.LayoutParams buttonParams;
    private LinearLayout.LayoutParams labelParams;
    private String recordingCaption;
    private TextStyle buttonSkin;
    private TextStyle labelSkin;
    private TextStyle recordingSkin;
    /**
     * Set from the profile's file format in prepareRecorder and stored in the MediaStore entry.
     */
    private String outputMimeType;
    /**
     * Passed with cameraId to CamcorderProfile.get in startCameraPreview, so a new value takes
     * effect at the next preview start.
     */
    private int quality;
    /**
     * A new file is made for each prepared recording. A missing or empty file at stop is treated
     * as a failure.
     */
    private File outputFile;
    private boolean videoStabilization;
    /**
     * In milliseconds. Any value of 0 or less, such as the default -1, sets no limit. Reaching a
     * set limit makes RecorderInfoListener stop the recording.
     */
    private int maxDuration;
    private LinearLayout.LayoutParams controlRowParams;
    /**
     * Loaded by startCameraPreview and used by prepareRecorder and stopRecording. It is null after
     * resetState until the next preview start.
     */
    private CamcorderProfile profile;
    /**
     * Set true in one place, after MediaRecorder.start succeeds. It is cleared by resetRecorder,
     * stopRecording and resetState.
     */
    boolean recording;
    /**
     * The last device angle, rounded to a multiple of 90, or ORIENTATION_UNKNOWN to force the next
     * event to recompute.
     */
    int deviceOrientation;
    /**
     * Rotation in degrees handed to the recorder as its orientation hint. It stays 0 while no
     * orientation listener exists.
     */
    int outputOrientation;
    private int backgroundColor;
    private MediaRecorder mediaRecorder;
    private CameraOrientationListener orientationListener;
    private String recordingButtonText;
    /**
     * Read on each timer tick, from the Timer thread, to build the label's spoken description.
     */
    LuaTable accessibilityTable;
    int labelAlignment;
    /**
     * Non-null only while label updates are scheduled.
     */
    private Timer timer;
    /**
     * Yellow background used for the time label when no label skin is set. cleanup detaches it.
     */
    private Drawable defaultBackground;
    
    public VideoRecorderView(final Context context) {
        super(context);
        this.outputMimeType = "video/mp4";
        this.quality = MediaFiles.DEFAULT_QUALITY;
        this.maxDuration = -1;
        this.backgroundColor = Color.YELLOW;
        // No device angle is known yet, so the first orientation event always recomputes
        // outputOrientation.
        this.deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        this.outputOrientation = 0;
        this.labelAlignment = View.TEXT_ALIGNMENT_GRAVITY;
        this.content = null;
        this.controlRow = new LinearLayout(context);
        this.controlRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.recordButton = new ControlButton(context, 0);
        (this.timeLabel = new TextLabel(context)).setText("00:00:00");
        this.defaultBackground = new PaintDrawable(this.backgroundColor);
        this.timeLabel.setBackgroundDrawable(this.defaultBackground);
        // The orientation listener is created only from API level 9 (Gingerbread). Below that it
        // stays null, every use checks for null, and outputOrientation stays 0.
        if (KonyMain.apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
            this.orientationListener = new CameraOrientationListener(this, context);
        }
    }
    
    /**
     * Builds and prepares a MediaRecorder on the open camera and returns true only when prepare()
     * succeeds. The calls follow MediaRecorder's required order: camera, sources, profile, output
     * file, preview surface and hints, then prepare. Any exception is logged and gives false. The
     * recorder may then be left half set up and the camera unlocked; startRecording's
     * abortRecording call releases the recorder and relocks the camera through resetRecorder. With
     * no camera it returns false without touching anything.
     */
    private boolean prepareRecorder() {
        boolean prepared = false;
        if (this.camera != null) {
            try {
                this.mediaRecorder = new MediaRecorder();
                // The camera must be unlocked so the recorder can use it. resetRecorder locks it
                // again.
                this.camera.unlock();
                this.mediaRecorder.setCamera(this.camera);
                this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                this.mediaRecorder.setProfile(this.profile);
                if (KonyMain.loggingEnabled) {
                    Log.d("KonyVideoCamera", "Quality = " + this.quality + "fileFormat = " + this.profile.fileFormat + " width x height =" + this.profile.videoFrameWidth + " x " + this.profile.videoFrameHeight + " videoCodec =" + this.profile.videoCodec + " videoBitRate = " + this.profile.videoBitRate + " videoFrameRate = " + this.profile.videoFrameRate + " audioCodec =" + this.profile.audioCodec + " audioBitRate =" + this.profile.audioBitRate + " audioSampleRate =" + this.profile.audioSampleRate + " no of audioChannels =" + this.profile.audioChannels);
                }
                // The MIME type later stored with the MediaStore entry follows this profile's file
                // format: 3GPP, otherwise MPEG-4.
                this.outputMimeType = this.profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? "video/3gpp" : "video/mp4";
                this.outputFile = MediaFiles.createOutputFile(this.profile.fileFormat, this.outputType);
                this.mediaRecorder.setOutputFile(this.outputFile.toString());
                this.mediaRecorder.setPreviewDisplay(this.getHolder().getSurface());
                if (this.maxDuration > 0) {
                    if (KonyMain.loggingEnabled) {
                        Log.d("KonyVideoCamera", "video duration set in mili seconds  = " + this.maxDuration);
                    }
                    this.mediaRecorder.setMaxDuration(this.maxDuration);
                }
                // The hint must be set before prepare. Disabling the listener right after freezes
                // outputOrientation for this recording; surfaceCreated is where it is enabled
                // again.
                this.mediaRecorder.setOrientationHint(this.outputOrientation);
                if (this.orientationListener != null) {
                    this.orientationListener.disable();
                }
                this.mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
                this.mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
                this.mediaRecorder.prepare();
                prepared = true;
            }
            catch (Exception ex) {
                if (KonyMain.loggingEnabled) {
                    Log.d("KonyVideoCamera", "Exception : " + ex.toString());
                }
            }
        }
        return prepared;
    }
    
    /**
     * Tears down any recorder and returns the view to preview. The record button is disabled, and
     * startCameraPreview is the one place that enables it again. reset comes before release, and
     * the camera is relocked only when a recorder existed, since only prepareRecorder unlocks it.
     * A second call finds mediaRecorder null and skips the release and lock.
     */
    private void resetRecorder() {
        this.recording = false;
        this.recordButton.setEnabled(false);
        if (this.mediaRecorder != null) {
            this.mediaRecorder.reset();
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            if (this.camera != null) {
                this.camera.lock();
            }
        }
        this.restorePreview();
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
    }
    
    /**
     * Timer.cancel stops further ticks, but a tick already running may still post one last label
     * update.
     */
    final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = null;
    }
    
    /**
     * Refuses and reports an error through abortRecording if the recorder can't be prepared.
     * Otherwise it switches the button to its recording caption, text and skin, then starts the
     * recorder. With no recording skin, the button falls back to baseBackground.
     */
    final void startRecording() {
        if (!this.prepareRecorder()) {
            this.abortRecording();
        }
        else {
            try {
                this.recordButton.setCaption(this.recordingCaption);
                this.recordButton.setButtonText(this.recordingButtonText);
                if (this.recordingSkin != null) {
                    this.recordButton.setSkin(this.recordingSkin);
                    this.recordButton.setBackgroundDrawable(this.recordingSkin.getBackgroundDrawable());
                }
                else {
                    this.recordButton.setBackgroundDrawable(this.baseBackground);
                }
                this.mediaRecorder.start();
                // Delay and period are both 1000 ms, so the label first shows 00:00:01 one second
                // after start.
                this.timer = new Timer();
                this.timer.schedule(new RecordingTimerTask(this), 1000L, 1000L);
                // Set only after start() and scheduling succeeded, so a failure never leaves the
                // flag true.
                this.recording = true;
            }
            catch (Exception ex) {
                if (KonyMain.loggingEnabled) {
                    Log.d("KonyVideoCamera", "MediaRecorder.start() exception  = " + ex.toString());
                }
                this.abortRecording();
            }
        }
    }
    
    /**
     * Finishes a recording and hands its location to the result listener. MediaRecorder.stop
     * throws if no valid data was recorded, for example when stopping right after starting. That,
     * and any other exception here, leads to abortRecording, as does a missing or empty output
     * file.
     */
    final void stopRecording() {
        try {
            if (this.mediaRecorder != null) {
                this.mediaRecorder.stop();
            }
            this.cancelTimer();
            this.recordButton.setEnabled(false);
            if (this.outputFile == null || this.outputFile.length() < 1L) {
                this.abortRecording();
            }
            else {
                Uri uri = null;
                // outputType 1 makes a MediaStore video entry and reports its content URI. Type 2
                // reports a file URI. Any other value reports success with a null URI.
                switch (this.outputType) {
                    case 1: {
                        final ContentValues contentValues = new ContentValues(5);
                        contentValues.put("title", "App Recorded Video");
                        contentValues.put("description", "Recorded via application");
                        contentValues.put("mime_type", this.outputMimeType);
                        // From API level 29 the MediaStore refuses a path: the recording is copied
                        // into the new entry instead.
                        if (KonyMain.apiLevel < Build.VERSION_CODES.Q) {
                            contentValues.put("_data", this.outputFile.toString());
                        }
                        // The resolution comes from the profile. For example, a 1280 by 720
                        // profile gives "1280x720".
                        contentValues.put("resolution", Integer.toString(this.profile.videoFrameWidth) + "x" + Integer.toString(this.profile.videoFrameHeight));
                        uri = KonyMain.getAppContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                        if (KonyMain.apiLevel >= Build.VERSION_CODES.Q) {
                            try (OutputStream out = KonyMain.getAppContext().getContentResolver().openOutputStream(uri)) {
                                Files.copy(this.outputFile.toPath(), out);
                            }
                        }
                        break;
                    }
                    case 2: {
                        uri = Uri.fromFile(this.outputFile);
                        break;
                    }
                }
                // Success is reported before resetRecorder runs.
                this.resultListener.onResult(true, uri);
            }
            this.resetRecorder();
            this.recording = false;
        }
        catch (Exception ex) {
            if (KonyMain.loggingEnabled) {
                Log.d("KonyVideoCamera", "exception while stoping the media recorder , exception = " + ex.toString());
            }
            this.cancelTimer();
            this.abortRecording();
        }
    }
    
    /**
     * Stops the timer, reports error code 6 to the error listener if one is set, and tears down
     * the recorder. It is used by the error listener and by every failure path in start and stop.
     */
    final void abortRecording() {
        this.cancelTimer();
        if (this.errorListener != null) {
            this.errorListener.onError(6);
        }
        this.resetRecorder();
    }
    
    @Override
    public final void selectCamera(final int cameraIndex) {
        super.selectCamera(cameraIndex);
        this.deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    }
    
    /**
     * The table and alignment are kept for later timer ticks, and the given text is applied to the
     * label now.
     */
    public final void setTimeLabelAccessibility(final LuaTable accessibilityTable, final String text, final int labelAlignment) {
        this.accessibilityTable = accessibilityTable;
        this.labelAlignment = labelAlignment;
        this.timeLabel.setAccessibility(text, labelAlignment);
    }
    
    @Override
    public final void setButtonText(final String text) {
        this.recordButton.setButtonText(text);
    }
    
    @Override
    public final void buildLayout() {
        if (!this.laidOut) {
            int width;
            if (this.startBorder != null && this.endBorder != null) {
                if (this.startBorder.getBorderWidth() > this.endBorder.getBorderWidth()) {
                    width = this.startBorder.getBorderWidth();
                }
                else {
                    width = this.endBorder.getBorderWidth();
                }
            }
            else if (this.startBorder != null) {
                width = this.startBorder.getBorderWidth();
            }
            else if (this.endBorder != null) {
                width = this.endBorder.getBorderWidth();
            }
            else {
                width = 0;
            }
            this.containerParams.setMargins(width, width, width, width);
            this.container.addView(this, this.viewParams);
            if (this.overlay != null) {
                // The overlay is detached from any earlier parent first, because Android throws
                // when a view that already has a parent is added again.
                if (this.overlay.getParent() != null) {
                    ((ViewGroup)this.overlay.getParent()).removeView(this.overlay);
                }
                this.container.addView(this.overlay);
            }
            this.containerParams.weight = 0.85f;
            this.controlRowParams.weight = 0.15f;
            // Button and label each take weight 0.5, splitting the control row in half.
            this.recordButton.setLayoutWeight(0.5f);
            this.recordButton.setAlignment(Gravity.CENTER);
            this.recordButton.initLayout();
            if (this.buttonSkin == null) {
                this.recordButton.setBackgroundDrawable(this.baseBackground);
            }
            // These params are captured after initLayout. applyOrientation resizes them, so it
            // needs buildLayout to have run first.
            this.buttonParams = (LinearLayout.LayoutParams)this.recordButton.getView().getLayoutParams();
            this.recordButton.setOnClickListener(new RecordButtonClickListener(this));
            this.timeLabel.setLayoutWeight(0.5f);
            this.timeLabel.setAlignment(Gravity.CENTER);
            this.timeLabel.initLayout();
            if (this.labelSkin == null) {
                this.timeLabel.setBackgroundDrawable(this.defaultBackground);
            }
            this.labelParams = (LinearLayout.LayoutParams)this.timeLabel.getView().getLayoutParams();
            this.controlRow.addView(this.recordButton.getView());
            this.controlRow.addView(this.timeLabel.getView());
            this.root.setLayoutParams(this.rootParams);
            this.root.addView(this.container, this.containerParams);
            this.root.addView(this.controlRow, this.controlRowParams);
            this.laidOut = true;
        }
    }
    
    public final void setButtonCaption(final String text) {
        this.recordButton.setCaption(text);
    }
    
    @Override
    public final void setControlsHidden(final boolean hide) {
        // Repeating the current state does nothing. GONE takes the row out of layout rather than
        // just hiding it.
        if (this.hidden == hide) {
            return;
        }
        this.hidden = hide;
        int visibility;
        if (this.hidden) {
            visibility = View.GONE;
        }
        else {
            visibility = View.VISIBLE;
        }
        this.controlRow.setVisibility(visibility);
    }
    
    public final void setButtonSkin(final TextStyle buttonSkin) {
        // A null skin leaves the button's current look. When no skin is set, buildLayout gives the
        // button baseBackground.
        this.buttonSkin = buttonSkin;
        if (this.buttonSkin != null) {
            this.recordButton.setSkin(this.buttonSkin);
            this.recordButton.setBackgroundDrawable(this.buttonSkin.getBackgroundDrawable());
        }
    }
    
    public final void setRecordingCaption(final String recordingCaption) {
        // The caption, text and skin set in the following setters take effect at the next
        // startRecording.
        this.recordingCaption = recordingCaption;
    }
    
    public final void setVideoStabilization(final boolean enabled) {
        // Applied at the next startCameraPreview, and only on API level 15 or later where the
        // camera supports it.
        this.videoStabilization = enabled;
    }
    
    public final void setRecordingSkin(final TextStyle recordingSkin) {
        this.recordingSkin = recordingSkin;
    }
    
    public final void setRecordingButtonText(final String recordingButtonText) {
        this.recordingButtonText = recordingButtonText;
    }
    
    @Override
    public final void startCameraPreview() {
        if (this.camera != null && !this.recording) {
            this.cameraParams = this.camera.getParameters();
            final List<Camera.Size> supportedPreviewSizes = this.cameraParams.getSupportedPreviewSizes();
            Camera.Size previewSize = null;
            // Without a camcorder profile the preview size is left as is, but the camera is still configured.
            sizeSelection: {
                try {
                    this.profile = CamcorderProfile.get(this.cameraId, this.quality);
                }
                catch (Exception ex) {
                    if (KonyMain.loggingEnabled) {
                        Log.d("KonyVideoCamera", "exception = " + ex.toString());
                    }
                    this.reportCameraError();
                    this.resetRecorder();
                    break sizeSelection;
                }
                if (KonyMain.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                    final Camera.Size preferredPreviewSizeForVideo = this.cameraParams.getPreferredPreviewSizeForVideo();
                    if (preferredPreviewSizeForVideo != null) {
                        // Supported sizes larger in area than the preferred video preview size are
                        // dropped. For example, with a preferred 1280x720 (921600 pixels), a
                        // 1920x1080 size is removed.
                        final int maxArea = preferredPreviewSizeForVideo.width * preferredPreviewSizeForVideo.height;
                        final Iterator<Camera.Size> iterator = supportedPreviewSizes.iterator();
                        while (iterator.hasNext()) {
                            final Camera.Size candidate = iterator.next();
                            if (candidate.width * candidate.height > maxArea) {
                                iterator.remove();
                            }
                        }
                        if (this.profile != null) {
                            // The target aspect ratio is the profile's frame ratio. For example,
                            // 1920x1080 gives about 1.78.
                            previewSize = getOptimalPreviewSize(supportedPreviewSizes, (double)this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
                        }
                        else {
                            previewSize = getOptimalPreviewSize(supportedPreviewSizes, (double)preferredPreviewSizeForVideo.width / preferredPreviewSizeForVideo.height, this.surfaceWidth, this.surfaceHeight);
                        }
                    }
                    else if (this.profile != null) {
                        previewSize = getOptimalPreviewSize(supportedPreviewSizes, (double)this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
                    }
                }
                else if (this.profile != null) {
                    previewSize = getOptimalPreviewSize(supportedPreviewSizes, (double)this.profile.videoFrameWidth / this.profile.videoFrameHeight, this.surfaceWidth, this.surfaceHeight);
                }
                if (previewSize != null) {
                    if (KonyMain.loggingEnabled) {
                        Log.d("KonyVideoCamera", "preview size set is width = " + previewSize.width + "x height" + previewSize.height);
                    }
                    this.cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                }
            }
            // Continuous video focus is used when the API level is 9 or higher, focusModeValue is
            // 1 and the camera lists it. Otherwise auto is used if listed. If neither applies, the
            // focus mode is left unchanged.
            final String focusModes = this.cameraParams.get("focus-mode-values");
            if (focusModes != null) {
                if (KonyMain.apiLevel >= Build.VERSION_CODES.GINGERBREAD && this.focusModeValue == 1 && focusModes.contains("continuous-video")) {
                    if (KonyMain.loggingEnabled) {
                        Log.d("KonyVideoCamera", "focusMode =  FOCUS_MODE_CONTINUOUS_VIDEO");
                    }
                    this.cameraParams.setFocusMode("continuous-video");
                }
                else if (focusModes.contains("auto")) {
                    if (KonyMain.loggingEnabled) {
                        Log.d("KonyVideoCamera", "focusMode =  FOCUS_MODE_AUTO");
                    }
                    this.cameraParams.setFocusMode("auto");
                }
            }
            // The camera's own flash mode is remembered only the first time.
            if (this.flashMode == null) {
                this.flashMode = this.cameraParams.getFlashMode();
            }
            if (this.visibilityState != -1) {
                this.applyCameraSettings(this.cameraParams);
            }
            if (this.circleEnabled && this.zoomEnabled) {
                // The circle size is half of the shorter surface side minus minCircleSize. The
                // radius then grows with zoom from minCircleSize up to that size. Example: surface
                // 1080x1920 with minCircleSize 100 gives (1080-100)/2 = 490. With initialZoom 10
                // and maxZoom 20 the radius is 100 + 10*390/20 = 295.
                this.circleSize = Math.min(this.surfaceWidth, this.surfaceHeight);
                this.circleSize = (this.circleSize - this.minCircleSize) / 2.0f;
                this.circleRadius = (int)(this.minCircleSize + this.initialZoom * (this.circleSize - this.minCircleSize) / this.maxZoom);
                if (KonyMain.loggingEnabled) {
                    Log.d("KonyVideoCamera", "Surface changed : width = " + this.surfaceWidth + " height = " + this.surfaceHeight + "  mCircleSize = " + this.circleRadius + "  mMaxZoom = " + this.maxZoom + "  initialZoom = " + this.initialZoom);
                }
            }
            if (KonyMain.apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (this.cameraParams.isVideoStabilizationSupported()) {
                    this.cameraParams.setVideoStabilization(this.videoStabilization);
                }
                else if (KonyMain.loggingEnabled) {
                    Log.d("KonyVideoCamera", "VideoStabilization is not supported ");
                }
            }
            else if (KonyMain.loggingEnabled) {
                Log.d("KonyVideoCamera", "Vidoe stabilization property is supported from API level 15,current device OS version is " + KonyMain.apiLevel + "so videoStabilization is ignored");
            }
            // The preview is stopped before new parameters are applied, since the camera accepts a
            // new preview size only while it isn't previewing.
            if (this.previewing) {
                this.camera.stopPreview();
            }
            if (KonyMain.apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                final KonyMain actContext = KonyMain.getActContext();
                // Display orientation is recomputed only when the current display rotation differs
                // from the stored displayRotation, which is -1 for a camera opened anew.
                if (actContext != null && actContext.getWindowManager().getDefaultDisplay().getRotation() != this.displayRotation) {
                    final int displayOrientation = this.computeDisplayOrientation();
                    if (displayOrientation != -1) {
                        this.camera.setDisplayOrientation(displayOrientation);
                    }
                }
            }
            this.camera.setParameters(this.cameraParams);
            this.camera.startPreview();
            this.previewing = true;
            // The one place in this class that enables the record button.
            this.recordButton.setEnabled(true);
        }
    }
    
    public final void setLabelSkin(final TextStyle labelSkin) {
        // A null skin leaves the label's current look.
        this.labelSkin = labelSkin;
        if (this.labelSkin != null) {
            this.timeLabel.setSkin(this.labelSkin);
            this.timeLabel.setBackgroundDrawable(this.labelSkin.getBackgroundDrawable());
        }
    }
    
    @Override
    public final void applyOrientation(final int orientation) {
        this.rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (orientation == 6 || orientation == 2) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            this.containerParams.width = 0;
            this.controlRowParams.width = 0;
            this.containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.controlRowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.controlRow.setOrientation(LinearLayout.VERTICAL);
            this.buttonParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.labelParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.buttonParams.height = 0;
            this.labelParams.height = 0;
            this.root.setOrientation(LinearLayout.HORIZONTAL);
        }
        else if (orientation == 7) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            this.containerParams.height = 0;
            this.controlRowParams.height = 0;
            this.containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.controlRowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.controlRow.setOrientation(LinearLayout.HORIZONTAL);
            this.buttonParams.width = 0;
            this.labelParams.width = 0;
            this.buttonParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.labelParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.root.setOrientation(LinearLayout.VERTICAL);
        }
        this.root.invalidate();
    }
    
    public final void setQuality(final int quality) {
        this.quality = quality;
    }
    
    @Override
    public final void releaseCamera() {
        // The camera is kept while recording, since the recorder is still using it.
        if (!this.recording) {
            super.releaseCamera();
        }
    }
    
    public final void setMaxDuration(final int maxDuration) {
        this.maxDuration = maxDuration;
    }
    
    @Override
    public final void capture() {
    }
    
    @Override
    public final void resetState() {
        this.root.setVisibility(View.VISIBLE);
        this.visibilityState = 4;
        this.setControlsHidden(false);
        this.displayRotation = -1;
        this.requestedOrientation = -1;
        this.circleEnabled = false;
        this.customData = null;
        this.customView = null;
        this.errorListener = null;
        this.recordButton.setSkin(null);
        if (this.baseBackground != null) {
            this.recordButton.setBackgroundDrawable(this.baseBackground);
        }
        this.recordingSkin = null;
        this.buttonSkin = null;
        this.cancelTimer();
        this.timeLabel.setText("00:00:00");
        this.labelSkin = null;
        this.timeLabel.setSkin(null);
        this.timeLabel.setBackgroundDrawable(this.defaultBackground);
        this.focusModeValue = 1;
        this.quality = MediaFiles.DEFAULT_QUALITY;
        this.videoStabilization = false;
        this.maxDuration = -1;
        this.outputMimeType = "video/mp4";
        this.deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        this.outputOrientation = 0;
        this.profile = null;
        this.recording = false;
        this.recordButton.setButtonText(null);
        this.recordingButtonText = null;
        this.timeLabel.setAccessibility(null, View.TEXT_ALIGNMENT_GRAVITY);
        this.accessibilityTable = null;
        this.labelAlignment = View.TEXT_ALIGNMENT_GRAVITY;
    }
    
    @Override
    public final void cleanup() {
        super.cleanup();
        if (this.defaultBackground != null) {
            // Detaching the callback stops the drawable from holding a reference to the view.
            this.defaultBackground.setCallback(null);
            this.defaultBackground = null;
        }
    }
    
    public final void startVideoCapture() {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", "startVideoCapture() is caleld ");
        }
        // The recording flag makes repeated calls do nothing while a recording runs.
        if (!this.recording) {
            this.startRecording();
        }
    }
    
    public final void stopVideoCapture() {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", "stopVideoCapture is called");
        }
        // A call while not recording does nothing.
        if (this.recording) {
            this.stopRecording();
        }
    }
    
    @Override
    public final void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", "surfaceChanged called ");
        }
        super.surfaceChanged(surfaceHolder, format, width, height);
    }
    
    @Override
    public final void surfaceCreated(final SurfaceHolder surfaceHolder) {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", " surfaceCreated called ");
        }
        super.surfaceCreated(surfaceHolder);
        final Activity actContext = KonyMain.getActContext();
        // A requested orientation of -1 means applyOrientation set none.
        if (actContext != null && this.requestedOrientation != -1) {
            actContext.setRequestedOrientation(this.requestedOrientation);
        }
        if (this.orientationListener != null) {
            // From here the listener keeps outputOrientation in step with the device until
            // prepareRecorder disables it.
            this.orientationListener.enable();
        }
    }
    
    @Override
    public final void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        if (KonyMain.loggingEnabled) {
            Log.d("KonyVideoCamera", " surfaceDestroyed called ");
        }
        // A running recording is stopped and saved before the surface goes away. resetRecorder
        // then also covers the case where nothing was recording.
        this.stopVideoCapture();
        this.resetRecorder();
    }
    
    public final boolean isRecording() {
        return this.recording;
    }
}
