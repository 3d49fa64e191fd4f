/*
 * Runs the video picker screen. It reads options from the caller's intent, asks for storage
 * permission on Android 6 and later, then either starts the camera at once or shows a grid
 * fragment of videos. The fragment reports picks through the Callback methods into resultList,
 * which drives the Done button. Done, a single pick or a finished recording turns the list into a
 * CITResponseHelper JSON response and returns it in the result intent together with the raw paths.
 * proceedActions sets mode and mDefaultCount, which the callbacks read afterwards.
 */
package com.teldavo.utils.mediapicker.videopicker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;
import com.teldavo.utils.mediapicker.utils.CITResponseHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Activity to show videos from device and record a new video
 */
public class CITMediaPickerVideoActivity extends AppCompatActivity
        implements CITMediaPickerVideoFragment.Callback {


    /**
     * Constant value for request storage permission code
     */
    private static final int EXTERNAL_READ_PERMISSION_REQUEST = 2352;
    /**
     * Request code for recording a video with the camera
     */
    private static final int REQUEST_CAMERA = 100;


    /**
     * Results list data
     */
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Done button to return all selected videos into caller activity
     */
    private Button mSubmitButton;
    /**
     * Maximum number of videos that can be selected
     */
    private int mDefaultCount = 5;
    /*
     * Picker mode ( Single or Multiple )
     * */
    private int mode;
    /**
     * cit input intent that requested from caller activity
     */
    private Intent citInputIntent;
    /**
     * Temporary output file for a newly recorded video
     */
    private File mTmpFile;

    /**
     * Single Selection
     */
    public static final int MODE_SINGLE = 0;
    /**
     * Multiple Selection
     */
    public static final int MODE_MULTI = 1;

    /**
     * Camera Only
     */
    public static final int PICKER_CAMERA = 0;
    /**
     * Gallery Only
     */
    public static final int PICKER_GALLERY = 1;
    /**
     * Camera and Gallery Both
     */
    public static final int PICKER_MIX = 2;
    /**
     * When false in multiple mode, a video recorded with the camera is added into the output selected video list.
     */
    public boolean recordFormAll;

    /**
     * Maximum video record duration passed to the camera intent; 0 means no limit is set.
     */
    public long videoRecordDuration = 0;

    /**
     * Quality of the camera recorded video, either 0 (low) or 1 (high).
     */
    @CITMediaPickerUtils.RecordVideoQuality
    int videoQuality = CITMediaPickerUtils.HIGH_VIDEO_QUALITY;

    /**
     * Duration and quality are read before the permission check, so they are set whether
     * proceedActions runs here or later from onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_mediapicker_activity_default);

        citInputIntent = getIntent();
        ((TextView) findViewById(R.id.txt_back)).setText(getString(R.string.cit_videos_title));

        // Without an input intent the screen returns a cancel response with code -1 and stops.
        if (citInputIntent == null) {
            setResultAndFinish(-1, "Input failed.", null);
            return;
        }

        // Read as an int and held in a long; showCameraAction casts it back to int.
        videoRecordDuration = citInputIntent.getIntExtra(CITMediaPickerUtils.MAXIMUM_VIDEO_RECORD_DURATION, 0);
        videoQuality = citInputIntent.getIntExtra(CITMediaPickerUtils.RECORD_VIDEO_QUALITY_KEY, CITMediaPickerUtils.HIGH_VIDEO_QUALITY);

        // Before Android 6 permissions are granted at install time, so the picker proceeds at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (checkReadPermission != PackageManager.PERMISSION_GRANTED) {

                // onRequestPermissionsResult reads grant results by position, so the order of this
                // array matters.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, EXTERNAL_READ_PERMISSION_REQUEST);

            } else {
                proceedActions();
            }
        } else {
            proceedActions();
        }

    }

    /**
     * Works out the picker type, selection mode and camera tile from the intent. It then either
     * opens the camera directly or adds the grid fragment and wires the Done and back controls.
     */
    private void proceedActions() {

        boolean isShow = true;
        int pickerType = PICKER_MIX;
        mode = MODE_SINGLE;

        // Only OPEN_VIDEO_PICKER changes the defaults. Any other action, or none, keeps the mix
        // picker, single mode and the camera tile.
        switch (String.valueOf(citInputIntent.getAction())) {

            case CITMediaPickerUtils.OPEN_VIDEO_PICKER:

                if (citInputIntent.hasExtra(CITMediaPickerUtils.VIDEO_PICKER_TYPE)) {
                    String citImgPickType = citInputIntent.getStringExtra(CITMediaPickerUtils.VIDEO_PICKER_TYPE);
                    if (citImgPickType.equals(CITMediaPickerUtils.GALLERY_ONLY)) {
                        pickerType = PICKER_GALLERY;
                        isShow = false;
                    } else if (citImgPickType.equals(CITMediaPickerUtils.CAMERA_ONLY)) {
                        pickerType = PICKER_CAMERA;
                    } else {
                        pickerType = PICKER_MIX;
                    }
                }
                if (citInputIntent.hasExtra(CITMediaPickerUtils.VIDEO_SELECTION_SIZE)) {
                    // Example: a size of 3 gives multi mode with up to 3 picks; 1 or 0 gives
                    // single mode.
                    mDefaultCount = citInputIntent.getIntExtra(CITMediaPickerUtils.VIDEO_SELECTION_SIZE, 1);
                    mode = mDefaultCount <= 1 ? MODE_SINGLE : MODE_MULTI;
                } else {
                    mode = MODE_SINGLE;
                }
                // Gallery-only hides the camera tile; camera and mixed pickers show it.
                isShow = pickerType != PICKER_GALLERY;
                break;

        }

        // Preselected paths are only loaded in multi mode, so in single mode resultList starts
        // empty.
        if (mode == MODE_MULTI && citInputIntent.hasExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = citInputIntent.getStringArrayListExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST);
        }

        if (pickerType == PICKER_MIX) {
            isShow = true;
        }

        // Only a camera-only picker in single mode skips the grid and opens the recorder.
        // Camera-only in multi mode still shows the grid with its camera tile.
        if (isShow && mode == MODE_SINGLE && pickerType == PICKER_CAMERA) {
            showCameraAction();
        } else {
            mSubmitButton = (Button) findViewById(R.id.commit);

            Bundle bundle = new Bundle();
            // The fragment receives the limit, mode, camera tile flag and preselected paths
            // through these arguments.
            bundle.putInt(CITMediaPickerVideoFragment.EXTRA_SELECT_COUNT, mDefaultCount);
            bundle.putInt(CITMediaPickerVideoFragment.EXTRA_SELECT_MODE, mode);
            bundle.putBoolean(CITMediaPickerVideoFragment.EXTRA_SHOW_CAMERA, isShow);
            bundle.putStringArrayList(CITMediaPickerVideoFragment.EXTRA_DEFAULT_SELECTED_LIST, resultList);

            final CITMediaPickerVideoFragment fragment = new CITMediaPickerVideoFragment();
            fragment.setArguments(bundle);

            // Add the video grid fragment after a short delay, unless one was restored after a
            // rotation; a screen closed in the meantime gets none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (getSupportFragmentManager().findFragmentById(R.id.image_grid) == null)
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.image_grid, fragment)
                                .commitAllowingStateLoss();

                }
            }, 250);

            // Preselected paths enable Done straight away and show their count.
            if (resultList != null && resultList.size() > 0) {

                updateDoneText();
                mSubmitButton.setEnabled(true);

            } else {
                mSubmitButton.setText(R.string.cit_action_done);
                mSubmitButton.setEnabled(false);

            }
            mSubmitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Done does nothing while nothing is selected.
                    if (resultList != null && resultList.size() > 0) {

                        if (citInputIntent == null) {
                            citInputIntent = new Intent();
                        }

                        // The raw paths go back as a string list alongside the JSON response.
                        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
                        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
                    }
                }
            });

        }

        // Both back controls cancel with code -1 and an empty data object.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResultAndFinish(-1, "Request cancelled.", null);
            }
        });

        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setResultAndFinish(-1, "Request cancelled.", null);
            }
        });

    }

    /**
     * Appends the count and the limit to the label, for example "(2/5)" for two picks out of five.
     */
    private void updateDoneText() {
        mSubmitButton.setText(String.format("%s(%d/%d)", getString(R.string.cit_action_done), resultList.size(), mDefaultCount));
    }

    /**
     * Adds the path and finishes at once with RESULT_OK. The result holds just this path, since
     * single mode loads no preselected list.
     */
    @Override
    public void onSingleVideoSelected(String path) {

        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }

        resultList.add(path);
        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
    }

    @Override
    public void onVideoSelected(String path) {

        // A path already in the list is not added twice, so the count stays right.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }

        if (resultList.size() > 0) {

            updateDoneText();
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onVideoUnselected(String path) {
        // The count label is updated first; at zero it is reset to the plain label and Done is
        // disabled.
        if (resultList.contains(path)) {
            resultList.remove(path);
        }

        updateDoneText();
        if (resultList.size() == 0) {
            mSubmitButton.setText(R.string.cit_action_done);
            mSubmitButton.setEnabled(false);
        }
    }

    /**
     * Sets a success result for the recorded file but finishes only in single mode. In multi mode
     * the screen stays open, and a later Done or back press replaces this result.
     */
    @Override
    public void onCameraRecordDone(File videoFile) {
        if (videoFile != null) {
            //Fire broadcast receiver to add the recorded video into gallery
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));

            if (citInputIntent == null) {
                citInputIntent = new Intent();
            }
            if (mode == MODE_SINGLE || !recordFormAll) {
                resultList.add(videoFile.getAbsolutePath());
            }
            String response = CITResponseHelper.make(true).setMessage("Request success")
                    .setData(CITMediaPickerUtils.makeSuccessResponseList(resultList)).buildResponse();

            citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
            citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
            setResult(Activity.RESULT_OK, citInputIntent);

            if (mode == MODE_SINGLE) {
                finish();
            }
        }
    }

    /**
     * Creates a temporary file for the camera app to write into through EXTRA_OUTPUT. If no app
     * can record video or no file could be made, a toast is shown and the screen stays open.
     */
    private void showCameraAction() {
        recordFormAll = false;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {

            try {
                mTmpFile = CITMediaPickerFileUtils.createVideoTempFile(this);

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (mTmpFile != null && mTmpFile.exists()) {

                // 0 leaves the limit unset; the platform reads EXTRA_DURATION_LIMIT in seconds.
                if (videoRecordDuration != 0) {
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) videoRecordDuration);
                }

                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                // The outcome arrives in onActivityResult under REQUEST_CAMERA.
                startActivityForResult(intent, REQUEST_CAMERA);

            } else {
                Toast.makeText(this, "Video Error", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, R.string.cit_msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // On a cancelled recording the empty temporary file is deleted; the reference is cleared
        // only if the delete succeeds.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CAMERA) {

            if (mTmpFile.exists()) {
                boolean success = mTmpFile.delete();
                if (success) {
                    mTmpFile = null;
                }
            }

            if (mode != PICKER_MIX) {
                setResultAndFinish(-1, "Request cancelled.", null);
            }
        }

        if (requestCode == REQUEST_CAMERA) {

            // On success the temporary file, now holding the recording, goes to
            // onCameraRecordDone.
            if (resultCode == Activity.RESULT_OK && mTmpFile != null) {
                onCameraRecordDone(mTmpFile);

            }

        } else {
            // A result for any other request code also removes a leftover temporary file.
            if (mTmpFile != null && mTmpFile.exists()) {
                boolean success = mTmpFile.delete();
                if (success) {
                    mTmpFile = null;
                }
            }
        }
    }

    /**
     * If storage access was granted, the picker proceeds. Otherwise it either cancels at once or
     * first shows a dialog that cancels when dismissed.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_READ_PERMISSION_REQUEST: {

                // Only the read grant result is checked. In request order that is the second,
                // READ_EXTERNAL_STORAGE.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    proceedActions();
                } else {

                    // True means the platform would show a rationale, and the screen cancels at
                    // once. False, as after the user chose not to be asked again, leads to a
                    // dialog explaining the need for storage access.
                    boolean neverAskCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (neverAskCheck) {
                        setResultAndFinish(-1, "Permission deny.", null);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.cit_sdcard_permission));
                        builder.setPositiveButton(getString(R.string.cit_ok_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResultAndFinish(-1, "Permission deny.", null);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // Not cancelable, so only the OK button or the back key close the dialog,
                        // and both cancel the request.
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    setResultAndFinish(-1, "Permission deny.", null);
                                }
                                return false;
                            }
                        });
                        dialog.show();

                    }
                }
                break;
            }
            default: {

            }
        }
    }

    /**
     * Code 1 maps to RESULT_OK and any other code to RESULT_CANCELED. The same number becomes the
     * JSON success value, so -1 gives "-1". The activity always finishes.
     */
    private void setResultAndFinish(int resultCode, String message, Object data) {

        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }
        String response = CITResponseHelper.make(resultCode).setMessage(message).setData(data).buildResponse();
        citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
        setResult(resultCode == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, citInputIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
