/*
 * Shows MediaStore's external videos in the grid, with the video camera tile layout, and forwards
 * picks to CITMediaPickerVideoActivity. The camera tile builds a capture intent from the
 * activity's videoRecordDuration and videoQuality and records into an empty .mp4 made by
 * CITMediaPickerFileUtils. The finished file goes to the activity's onCameraRecordDone. The
 * activity is cast in onCreate, so the fragment must be attached to that activity type.
 */
package com.teldavo.utils.mediapicker.videopicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.teldavo.utils.mediapicker.CITMediaPickerGridFragment;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerMediaGridAdapter;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerSelectableAdapter;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Video grid of CITMediaPickerVideoActivity; the camera tile records a new video.
 */
public class CITMediaPickerVideoFragment extends CITMediaPickerGridFragment {

    public interface Callback {
        void onSingleVideoSelected(String path);

        void onVideoSelected(String path);

        void onVideoUnselected(String path);

        void onCameraRecordDone(File videoFile);
    }

    private CITMediaPickerVideoActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later callback goes through this reference.
        activity = (CITMediaPickerVideoActivity) getActivity();
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected CITMediaPickerSelectableAdapter createAdapter() {
        return new CITMediaPickerMediaGridAdapter(activity, showCamera, COLUMNS, R.layout.cit_mediapicker_list_item_camera_video);
    }

    @Override
    protected void onSingleSelected(String path) {
        activity.onSingleVideoSelected(path);
    }

    @Override
    protected void onSelected(String path) {
        activity.onVideoSelected(path);
    }

    @Override
    protected void onUnselected(String path) {
        activity.onVideoUnselected(path);
    }

    /**
     * Records with the activity's duration limit (none when 0) and quality.
     */
    @Override
    protected void showCameraAction() {
        activity.recordFormAll = true;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Only a non-zero duration adds the limit; EXTRA_DURATION_LIMIT is read in seconds, so 30
        // caps a recording at 30 seconds.
        if (activity.videoRecordDuration != 0) {
            // The long is narrowed to int, the type the platform reads for this extra.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) activity.videoRecordDuration);
        }
        // Passed on as is; the platform extra uses 0 for low and 1 for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, activity.videoQuality);
        startCapture(intent, R.string.cit_msg_no_camera);
    }

    @Override
    protected File createCaptureFile() throws IOException {
        return CITMediaPickerFileUtils.createVideoTempFile(activity);
    }

    @Override
    protected void onCameraDone(File file) {
        activity.onCameraRecordDone(file);
    }
}
