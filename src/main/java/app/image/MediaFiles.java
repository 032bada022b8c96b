/*
 * Creates the destination files for recorded video in the app's private files directory.
 */
package app.image;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.IOException;

/**
 * The files that captured media is written to.
 */
public final class MediaFiles {

    /** The camcorder profile quality used unless another is set. */
    public static final int DEFAULT_QUALITY = CamcorderProfile.QUALITY_HIGH;

    private MediaFiles() {
    }

    /**
     * A new empty file in the app's files folder, named for the recorder's output format (3GPP or
     * MP4).
     *
     * @param outputType where the result goes (1 = MediaStore entry, 2 = file URI); every kind is
     *            written to a file first
     */
    public static File createOutputFile(int fileFormat, int outputType) throws IOException {
        // Any format other than THREE_GPP, MPEG_4 included, gets .mp4, and outputType has no
        // effect on the name.
        String suffix = fileFormat == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4";
        // createTempFile inserts a generated part between "VID_" and the suffix and creates the
        // empty file, so each call returns a file that did not exist before.
        return File.createTempFile("VID_", suffix, KonyMain.getAppContext().getFilesDir());
    }
}
