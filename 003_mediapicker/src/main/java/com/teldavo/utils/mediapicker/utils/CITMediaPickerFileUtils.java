package com.teldavo.utils.mediapicker.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
     * The file that a capture app answered with: the one behind the Uri in its result, for an app
     * that kept its own file (the unused output is then deleted), else output, which EXTRA_OUTPUT
     * named.
     */
    public static File recordedFile(Context context, Intent data, File output) {
        Uri uri = data == null ? null : data.getData();
        File file = null;
        if (uri != null && "file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else if (uri != null) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column != -1 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    file = new File(cursor.getString(column));
                }
                cursor.close();
            }
        }
        if (file == null || file.equals(output)) return output;
        output.delete();
        return file;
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
