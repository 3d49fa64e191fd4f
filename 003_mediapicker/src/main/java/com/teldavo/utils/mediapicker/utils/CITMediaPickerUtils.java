/*
 * Holds the intent actions and extra keys that a caller and the media pickers must agree on, and
 * turns a list of picked file paths into the JSON array returned to the caller. The video activity
 * reads its options by these exact key strings. It passes the output of makeSuccessResponseList to
 * CITResponseHelper as the response data. Renaming a key here changes what callers must send.
 */
package com.teldavo.utils.mediapicker.utils;

import android.annotation.SuppressLint;
import android.support.annotation.IntDef;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CITMediaPickerUtils {
    /**
     * Intent actions a caller sets. The video activity only changes its defaults for
     * OPEN_VIDEO_PICKER; any other action keeps mixed picking in single mode.
     */
    public static final String OPEN_IMAGE_PICKER = "com.teldavo.mediapicker.image";
    public static final String OPEN_VIDEO_PICKER = "com.teldavo.mediapicker.video";
    public static final String OPEN_AUDIO_PICKER = "com.teldavo.mediapicker.audio";
    public static final String OPEN_FILE_PICKER = "com.teldavo.mediapicker.file";
    public static final String OPEN_IMAGE_EDITOR = "com.teldavo.action.citimageeditor";
    public static final String KEY_PATH = "path";
    public static final String KEY_IS_CROP_ENABLED = "isCropEnable";
    public static final String KEY_IS_ACTION_ENABLE = "isActionEnable";
    public static final String KEY_IS_FILTER_ENABLE = "isFilterEnable";
    public static final String KEY_OUTPUT_FILE = "OutputFile";

    public static final String MEDIA_PICKER_LOG_ENABLE = "log_enable";

    public static final String CIT_RESPONSE = "citresponse";

    public static final String EXTRA_RESULT = "cit_select_result";

    public static final String EXTRA_DEFAULT_SELECTED_LIST = "cit_default_list";

    public static final String MAXIMUM_VIDEO_RECORD_DURATION = "cit_max_video_record_duration";
    public static final String RECORD_VIDEO_QUALITY_KEY = "cit_video_record_quality";

    /**
     * Values for RECORD_VIDEO_QUALITY_KEY. The video activity hands the chosen value to the camera
     * intent as the video quality extra, so only 0 and 1 belong here.
     */
    public static final int HIGH_VIDEO_QUALITY = 1;
    public static final int LOW_VIDEO_QUALITY = 0;
    public static final String CAPTURED_IMAGE_HEIGHT = "cit_captured_image_height";
    public static final String CAPTURED_IMAGE_WIDTH = "cit_captured_image_width";


    /**
     * Values of the picker type extras. The video activity maps GALLERY_ONLY to gallery-only,
     * CAMERA_ONLY to camera-only, and any other string to both.
     */
    public static final String CAMERA_ONLY = "cit_open_only_camera";
    public static final String GALLERY_ONLY = "cit_open_only_gallery";
    public static final String CAMERA_GALLERY_BOTH = "cit_open_camera_and_gallery_both";
    public static final String CIT_FILEPATH = "cit_filepath";
    public static final String CIT_FILENAME = "cit_filename";
    /**
     * Keys of the per-file JSON object built by makeSuccessResponseList.
     */
    public static final String CIT_FILESIZEKB = "cit_filesizekb";
    public static final String CIT_FILESIZEMB = "cit_filesizemb";
    public static final String CIT_FILESIZE = "cit_filesize";
    public static final String CIT_FILETYPE = "cit_filetype";
    /**
     * Selection size extras: the video activity treats a value of 1 or less as single selection
     * and anything larger as the multi-selection limit.
     */
    public static final String IMAGES_SELECTION_SIZE = "cit_images_selection_size";
    public static final String IMAGE_PICKER_TYPE = "cit_image_picker_type";

    public static final String VIDEO_SELECTION_SIZE = "cit_video_selection_size";
    public static final String VIDEO_PICKER_TYPE = "cit_video_picker_type";
    public static final String AUDIO_PICKER_TYPE = "cit_audio_picker_type";
    public static final String AUDIO_SELECTION_SIZE = "cit_audio_selection_size";

    public static final String RECORDER_ONLY = "cit_open_only_recorder";
    public static final String MEDIA_ONLY = "cit_open_only_media";
    public static final String RECORDER_MEDIA_BOTH = "cit_open_recorder_and_media_both";

    public static final String FILE_PICKER_TYPE = "cit_file_picker_type";
    public static final String FILE_SELECTION_SIZE = "cit_file_selection_size";


    /**
     * String.format below uses the default locale, so the decimal separator in the KB and MB
     * strings follows the device locale.
     */
    @SuppressLint("DefaultLocale")
    public static JSONArray makeSuccessResponseList(ArrayList<String> mediaList) {

        JSONArray array = new JSONArray();

        // A null or empty list gives an empty array.
        if (mediaList != null && mediaList.size() >= 1) {
            for (String filePath : mediaList) {
                try {
                    File file = new File(filePath);
                    JSONObject imageObj = new JSONObject();

                    // A path whose file is missing still adds an empty object below, so the array
                    // keeps one entry per path unless an exception skips one.
                    if (file.exists()) {

                        String strFileName = file.getName();
                        long size = file.length();

                        // With no dot, lastIndexOf returns -1, so lastIndex is 0 and the whole
                        // file name becomes the type. "/a/b.mp4" gives "mp4".
                        int lastIndex = strFileName.lastIndexOf(".") + 1;
                        String fileType = strFileName.substring(lastIndex, strFileName.length());

                        imageObj.put(CIT_FILEPATH, filePath);
                        imageObj.put(CIT_FILENAME, strFileName);
                        // Raw byte count stored as a string.
                        imageObj.put(CIT_FILESIZE, size + "");

                        // Worked example: 1536 bytes gives 1.5 KB and about 0.00146 MB, stored as
                        // "1.50KB" and "0.001MB".
                        double sizeInKB = (size / 1024.0);
                        double sizeInMB = sizeInKB / 1024;
                        imageObj.put(CIT_FILESIZEKB, String.format("%.2f", sizeInKB) + "KB");
                        imageObj.put(CIT_FILESIZEMB, String.format("%.3f", sizeInMB) + "MB");

                        imageObj.put(CIT_FILETYPE, fileType);
                    }
                    array.put(imageObj);

                } catch (Exception e) {
                    // A failing path is logged and skipped, and the loop goes on with the next
                    // path.
                    e.printStackTrace();
                }

            }
        }

        return array;
    }


    /**
     * Lint restricts fields and parameters marked with this annotation to the two quality
     * constants; SOURCE retention keeps it out of the class files.
     */
    @IntDef(value = {
            HIGH_VIDEO_QUALITY,
            LOW_VIDEO_QUALITY,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecordVideoQuality {
    }


}
