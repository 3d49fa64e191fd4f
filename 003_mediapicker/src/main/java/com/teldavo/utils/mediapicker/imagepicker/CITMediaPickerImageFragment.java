/*
 * Shows MediaStore's external images in the grid and reports picks to CITMediaPickerImageActivity.
 * A camera shot first goes through onCaptured, which may resize the file in place. After that, as
 * with a single pick, the edit flag decides whether the path goes straight to the activity or to
 * an editor started with OPEN_IMAGE_EDITOR. startImageEditor stores the output file and the camera
 * flag in fields, and onActivityResult reads both back, so only one edit is tracked at a time.
 * Multi-select picks never pass through the editor.
 */
package com.teldavo.utils.mediapicker.imagepicker;

import android.app.Activity;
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
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;
import com.teldavo.utils.mediapicker.utils.ImageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Image grid of CITMediaPickerImageActivity. With cit_mediapicker_edit_image, a single pick or a
 * camera shot goes to the image editor app first, and its output file is what gets reported.
 */
public class CITMediaPickerImageFragment extends CITMediaPickerGridFragment {

    /**
     * Results with any other request code are handed to the base class.
     */
    private static final int REQUEST_EDIT_IMAGE = 101;

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    private CITMediaPickerImageActivity activity;
    private boolean isImageEdit;
    private int resizeImageHeight, resizeImageWidth;
    private File editOutputFile;
    private boolean isEditFromCamera;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CITMediaPickerImageActivity) getActivity();
        isImageEdit = getArguments().getBoolean("cit_mediapicker_edit_image");
        // -1 marks a size that was not given; a resize happens only when both are set.
        resizeImageHeight = getArguments().getInt(CITMediaPickerUtils.CAPTURED_IMAGE_HEIGHT, -1);
        resizeImageWidth = getArguments().getInt(CITMediaPickerUtils.CAPTURED_IMAGE_WIDTH, -1);
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected CITMediaPickerSelectableAdapter createAdapter() {
        return new CITMediaPickerMediaGridAdapter(activity, showCamera, COLUMNS, R.layout.cit_mediapicker_list_item_camera);
    }

    @Override
    protected void onSingleSelected(String path) {
        // With editing on, the activity hears of the pick only after the editor returns, or at
        // once if no editor can be started.
        if (isImageEdit) {
            startImageEditor(path, false);
        } else {
            activity.onSingleImageSelected(path);
        }
    }

    @Override
    protected void onSelected(String path) {
        activity.onImageSelected(path);
    }

    @Override
    protected void onUnselected(String path) {
        activity.onImageUnselected(path);
    }

    @Override
    protected void showCameraAction() {
        activity.recordFormAll = true;
        startCapture(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), R.string.cit_msg_no_camera);
    }

    @Override
    protected File createCaptureFile() throws IOException {
        return CITMediaPickerFileUtils.createTmpFile(activity);
    }

    @Override
    protected void onCameraDone(File file) {
        activity.onCameraShot(file);
    }

    /**
     * Resizes the shot in place when both sizes were given, then edits it or hands it on.
     */
    @Override
    protected void onCaptured(File file) {
        // The scale is exact and ignores aspect: height 800 and width 600 turn a 4000x3000 shot
        // into 600x800. If decoding fails, the scaling call throws before the file is opened, so
        // the shot stays as taken.
        if (resizeImageHeight != -1 && resizeImageWidth != -1) {
            try {
                ImageUtils.createFileFromBitmap(ImageUtils.getResizedBitmapNew(
                        ImageUtils.getBitmapFromFile(file.getAbsolutePath()), resizeImageHeight, resizeImageWidth),
                        file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The editor receives the already resized file.
        if (isImageEdit) {
            startImageEditor(file.getAbsolutePath(), true);
        } else {
            super.onCaptured(file);
        }
    }

    /**
     * Without an editor app, or without an output file, the image is reported unedited.
     */
    private void startImageEditor(String path, boolean fromCamera) {
        Intent intent = new Intent(CITMediaPickerUtils.OPEN_IMAGE_EDITOR);
        // Reset first, so a failed creation below leaves null and the image is reported unedited,
        // rather than reusing an earlier edit's file.
        editOutputFile = null;
        // An output file is created only when some activity answers the editor intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            try {
                editOutputFile = CITMediaPickerFileUtils.createTmpFile(activity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (editOutputFile == null) {
            reportImage(path, fromCamera);
            return;
        }
        // Remembered so the result goes to the camera path or to the single-pick callback.
        isEditFromCamera = fromCamera;
        intent.putExtra(CITMediaPickerUtils.KEY_PATH, path);
        intent.putExtra(CITMediaPickerUtils.KEY_IS_CROP_ENABLED, activity.isCropEnable);
        intent.putExtra(CITMediaPickerUtils.KEY_IS_ACTION_ENABLE, activity.isActionEnable);
        intent.putExtra(CITMediaPickerUtils.KEY_IS_FILTER_ENABLE, activity.isFilterEnable);
        intent.putExtra(CITMediaPickerUtils.KEY_OUTPUT_FILE, editOutputFile.getAbsolutePath());
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    private void reportImage(String path, boolean fromCamera) {
        // A camera image goes to the base onCaptured, skipping this class's resize step; a picked
        // image goes straight to the activity.
        if (fromCamera) {
            super.onCaptured(new File(path));
        } else {
            activity.onSingleImageSelected(path);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_EDIT_IMAGE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            // The editor's output file is reported, not the image it was given.
            reportImage(editOutputFile.getAbsolutePath(), isEditFromCamera);
        } else {
            // A cancelled edit reports nothing and the grid stays.
            editOutputFile.delete();
        }
    }
}
