/*
 * Tests the VideoRecorderView on KonyMain's start form, with Robolectric shadows standing in for
 * the camera, surface, media recorder and content resolver. Each test starts the activity and then
 * drives the surface callbacks by hand so the preview starts. Clicks on the button start and stop
 * recording, the label ticks the elapsed time, and the status line after the view reports the file
 * or content URI, or an error. Further checks cover max duration, reopening the camera with its
 * orientation, media store MIME types, layout proportions and resetting skins.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderViewTest {

    private VideoRecorderView view;
    /**
     * The record and stop button, the first child of the control row.
     */
    private TextView button;
    /**
     * Shows the elapsed time as hh:mm:ss.
     */
    private TextView label;
    /**
     * The line after the view's root in the form, showing "Recorded: " plus a location, or an
     * error.
     */
    private TextView status;

    /** The start, then the surface created and sized as the host does it. */
    @Before
    public void startPreview() {
        // the camera also offers a 16:9 size, the profile's (1280x720) shape
        Camera camera = Camera.open(0);
        // Added before the activity starts so the preview-size choice can see the 16:9 size.
        shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
        // Released before the activity starts, so the only camera held open is the view's.
        camera.release();
        Robolectric.buildActivity(KonyMain.class).setup().visible();
        ShadowLooper.idleMainLooper();
        // Searched depth first from the decor view; the first match is used.
        view = find(KonyMain.getActContext().getWindow().getDecorView());
        ViewGroup row = (ViewGroup) view.root.getChildAt(1);
        button = (TextView) row.getChildAt(0);
        label = (TextView) row.getChildAt(1);
        ViewGroup form = (ViewGroup) view.root.getParent();
        // The status line is the form's next child after the view's root.
        status = (TextView) form.getChildAt(form.indexOfChild(view.root) + 1);
        // The test itself fires the surface callbacks, in the order a host does.
        showSurface(false);
    }

    /** The surface created and sized; again: first destroyed, as when the app leaves and comes back. */
    private void showSurface(boolean again) {
        // When again is set, each callback is told the surface was destroyed just before it is
        // created again, as on leaving and returning. Every run ends with a 320x480 size change.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (again) {
                callback.surfaceDestroyed(holder);
            }
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 480);
    }

    private static VideoRecorderView find(View view) {
        if (view instanceof VideoRecorderView) {
            return (VideoRecorderView) view;
        }
        // The instanceof check runs before the cast, so leaf views end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoRecorderView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void awaitTick(String time) throws InterruptedException {
        // The ticks arrive in real time, so this waits up to 50 rounds of 100 ms (about 5 s),
        // idling each round so posted label updates are applied.
        for (int i = 0; i < 50 && !time.contentEquals(label.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(time, label.getText().toString());
    }

    private File record(long millis) {
        button.performClick();
        // The main looper's clock is advanced between start and stop, so the recording spans
        // millis.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        button.performClick();
        // Strips the "Recorded: file:" prefix to get the path; the status must start with exactly
        // that.
        return new File(status.getText().toString().substring("Recorded: file:".length()));
    }

    @Test
    public void previewRunsWithTheProfilesSizeAndFocus() {
        Camera.Parameters params = view.camera.getParameters();
        // the 16:9 profile picks the 16:9 size, not the one nearest the surface's height
        assertEquals(1280, params.getPreviewSize().width);
        assertEquals(720, params.getPreviewSize().height);
        // Focus mode is auto, and the preview is running with the button enabled and ready to
        // record.
        assertEquals("auto", params.getFocusMode());
        assertTrue(shadowOf(view.camera).isPreviewing());
        assertTrue(button.isEnabled());
        assertEquals("Record", button.getText().toString());
    }

    @Test
    public void recordingTicksAndReportsItsFileTwice() throws Exception {
        button.performClick();
        assertTrue(view.isRecording());
        assertEquals("Stop", button.getText().toString());
        awaitTick("00:00:01");
        // The content description gives the elapsed whole seconds followed by "seconds", with no
        // space.
        assertEquals("1seconds", label.getContentDescription());
        awaitTick("00:00:02");
        assertEquals("2seconds", label.getContentDescription());
        // Advances two more seconds so the file has content before it is stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        button.performClick();
        assertFalse(view.isRecording());
        File first = new File(status.getText().toString().substring("Recorded: file:".length()));
        assertTrue(first.length() > 0);
        assertTrue(button.isEnabled());
        assertEquals("Record", button.getText().toString());
        File second = record(1000);
        assertTrue(second.length() > 0);
        // Each recording goes to a new file.
        assertNotEquals(first, second);
        // Output type 1 saves through the media store: the status holds a content URI, and reading
        // one byte shows data arrived.
        view.outputType = 1;
        button.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
        String uri = status.getText().toString().substring("Recorded: ".length());
        assertTrue(uri.startsWith("content://media/external/video/media/"));
        assertTrue(view.getContext().getContentResolver().openInputStream(Uri.parse(uri)).read() != -1);
    }

    @Test
    public void maxDurationStopsTheRecording() {
        // With a 2000 ms limit, recording is still on at 1999 ms and stops on its own at 2000 ms,
        // reporting the file.
        view.setMaxDuration(2000);
        button.performClick();
        ShadowLooper.idleMainLooper(1999, TimeUnit.MILLISECONDS);
        assertTrue(view.isRecording());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(view.isRecording());
        assertTrue(status.getText().toString().startsWith("Recorded: file:"));
    }

    @Test
    public void recorderErrorOrEmptyRecordingReportsError6AndGoesIdle() {
        button.performClick();
        // The private mediaRecorder and timer fields are read by reflection.
        MediaRecorder recorder = ReflectionHelpers.getField(view, "mediaRecorder");
        ((ShadowMediaRecorder) Shadow.extract(recorder)).getErrorListener()
                .onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // An unknown recorder error is reported as "Recorder error 6". The view goes idle, the
        // button is enabled again and the timer is cleared.
        assertEquals("Recorder error 6", status.getText().toString());
        assertFalse(view.isRecording());
        assertTrue(button.isEnabled());
        assertNull(ReflectionHelpers.getField(view, "timer"));
        // Cleared so the next message is known to be new.
        status.setText("");
        // stopped before anything was recorded
        button.performClick();
        button.performClick();
        assertEquals("Recorder error 6", status.getText().toString());
        assertFalse(view.isRecording());
        // After both failures a normal recording still works.
        assertTrue(record(500).length() > 0);
    }

    @Test
    public void aCameraOpenedAnewGetsItsDisplayOrientation() {
        view.selectCamera(1);
        // the front sensor at 270 degrees, mirrored
        assertEquals(90, shadowOf(view.camera).getDisplayOrientation());
        // A camera opened again after the surface is recreated gets the same display orientation.
        showSurface(true);
        assertEquals(90, shadowOf(view.camera).getDisplayOrientation());
    }

    @Test
    public void leavingAndComingBackLeavesOneOpenCamera() {
        Camera first = view.camera;
        showSurface(true);
        // Recreating the surface releases the old camera before the new one previews.
        assertTrue(shadowOf(first).isReleased());
        assertTrue(shadowOf(view.camera).isPreviewing());
    }

    @Test
    public void eachMediaStoreRecordingCarriesItsProfilesType() {
        ShadowContentResolver store = shadowOf(view.getContext().getContentResolver());
        view.outputType = 1;
        // The low profile records 3GPP and the high profile MP4. Recreating the surface after each
        // change starts the preview with the new profile, and each recording adds one insert.
        view.setQuality(CamcorderProfile.QUALITY_LOW);
        showSurface(true);
        record(500);
        assertEquals("video/3gpp", store.getInsertStatements().get(0).getContentValues().get("mime_type"));
        view.setQuality(CamcorderProfile.QUALITY_HIGH);
        showSurface(true);
        record(500);
        assertEquals("video/mp4", store.getInsertStatements().get(1).getContentValues().get("mime_type"));
    }

    @Test
    public void layoutSharesThePreviewAndTheControlRow() {
        View container = view.root.getChildAt(0);
        View row = view.root.getChildAt(1);
        // The preview container takes 85 percent of the 300 height (255) and the control row 15
        // percent (45).
        assertEquals(300 * 0.85, container.getHeight(), 1);
        assertEquals(300 * 0.15, row.getHeight(), 1);
        // Orientation 6 puts them side by side: the container takes 85 percent of the width and
        // the row the full 300 height.
        view.applyOrientation(6);
        ShadowLooper.idleMainLooper();
        assertEquals(view.root.getWidth() * 0.85, container.getWidth(), 1);
        assertEquals(300, row.getHeight());
        view.applyOrientation(7);
        // With orientation 7 and the controls hidden, the row is gone and the container takes the
        // whole 300.
        view.setControlsHidden(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(300, container.getHeight());
    }

    @Test
    public void resetStateClearsTheSkins() {
        // The label's colour before any skin, kept to check the reset.
        int plain = label.getCurrentTextColor();
        view.setLabelSkin(new TextStyle(Color.BLUE, Color.RED));
        assertEquals(Color.RED, label.getCurrentTextColor());
        // resetState puts back the default colour and sets the time to zero.
        view.resetState();
        assertEquals(plain, label.getCurrentTextColor());
        assertEquals("00:00:00", label.getText().toString());
    }
}
