package com.teldavo.utils.mediapicker.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Creates the empty files that the camera, the video recorder, the audio recorder and the image
 * editor write into.
 */
public class CITMediaPickerFileUtils {

    public static File createTmpFile(Context context) throws IOException {
        return createFile(context, "CIT_IMG_", ".jpg");
    }

    public static File createVideoTempFile(Context context) throws IOException {
        return createFile(context, "CIT_VID_", ".mp4");
    }

    public static File createTmpAudioFile(Context context) throws IOException {
        return createFile(context, "CIT_AUD_", ".m4a");
    }

    /**
     * A new empty file in the app's external files folder, or in its cache folder when there is
     * no external storage.
     */
    private static File createFile(Context context, String prefix, String suffix) throws IOException {
        File folder = context.getExternalFilesDir(null);
        if (folder == null) {
            folder = context.getCacheDir();
        }
        return File.createTempFile(prefix + System.currentTimeMillis() + "_", suffix, folder);
    }
}
