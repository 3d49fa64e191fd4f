/*
 * Shows audio from MediaStore's external audio table in the grid, limited to one folder. accept
 * keeps a path when the folder argument is "All" or equals the absolute path of the file's parent
 * directory. Picks and unpicks go to CITMediaPickerAudioActivity. The recorder tile launches a
 * sound-recording intent into an empty .m4a file, and the resulting file goes to the activity's
 * onRecord. The activity is cast and stored in onCreate, so this fragment must be attached to that
 * activity type.
 */
package com.teldavo.utils.mediapicker.audiopicker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import com.teldavo.utils.mediapicker.CITMediaPickerGridFragment;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerAudioGridAdapter;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerSelectableAdapter;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Audio grid of one folder (EXTRA_PARENT_FOLDER, or "All"), opened from
 * CITMediaPickerAudioFolderFragment; the recorder tile records a new file.
 */
public class CITMediaPickerAudioFragment extends CITMediaPickerGridFragment {

    public interface Callback {
        void onSingleAudioSelected(String path);

        void onAudioSelected(String path);

        void onAudioUnselected(String path);

        void onRecord(File audioFile);
    }

    private CITMediaPickerAudioActivity activity;
    private String parentFolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CITMediaPickerAudioActivity) getActivity();
        // A missing argument falls back to "All", which lets every audio row through.
        parentFolder = getArguments().getString(CITMediaPickerAudioFolderFragment.EXTRA_PARENT_FOLDER, "All");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bottom bar is shown only in multi-select mode; isMultiMode comes from the base
        // class.
        if (isMultiMode) {
            activity.bottomBarVisibility(true);
        }
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected boolean accept(String path) {
        // Directory paths are compared exactly: with parent "/sdcard/Music", "/sdcard/Music/a.mp3"
        // passes but "/sdcard/Music/Old/b.mp3" does not.
        return "All".equals(parentFolder) || parentFolder.equals(new File(path).getParentFile().getAbsolutePath());
    }

    @Override
    protected CITMediaPickerSelectableAdapter createAdapter() {
        return new CITMediaPickerAudioGridAdapter(activity, showCamera, COLUMNS);
    }

    @Override
    protected void onSingleSelected(String path) {
        activity.onSingleAudioSelected(path);
    }

    @Override
    protected void onSelected(String path) {
        activity.onAudioSelected(path);
    }

    @Override
    protected void onUnselected(String path) {
        activity.onAudioUnselected(path);
    }

    @Override
    protected void showCameraAction() {
        // Sets the activity's recordFormAll flag before launching, as the image and video
        // fragments do.
        activity.recordFormAll = true;
        startCapture(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), R.string.cit_msg_no_recorder);
    }

    @Override
    protected File createCaptureFile() throws IOException {
        // The recording target is an empty .m4a in the app's external files folder, or in its
        // cache folder when there is no external storage.
        return CITMediaPickerFileUtils.createTmpAudioFile(activity);
    }

    @Override
    protected void onCameraDone(File file) {
        activity.onRecord(file);
    }
}
