/*
 * Lets a calling screen pick images from a gallery grid or the device camera and returns the
 * chosen file paths as the activity result. onCreate reads options from the launching intent and,
 * on Android 6.0 and above, may wait for the storage permission before proceedActions decides
 * whether to launch the camera at once or to add the image grid fragment. The fragment reports
 * picks back through the Callback methods, which grow or shrink resultList and keep the submit
 * button in step with it. Camera shots are written to a temp file, optionally resized on a
 * background task, and handed to onCameraShot. The submit button, single-pick callback and camera
 * callback all put resultList and a CITResponseHelper response string into the same input intent
 * before setting the result.
 */
package com.teldavo.utils.mediapicker.imagepicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;
import com.teldavo.utils.mediapicker.utils.CITResponseHelper;
import com.teldavo.utils.mediapicker.utils.ImageUtils;
import com.teldavo.utils.mediapicker.utils.LOGApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The grid fragment calls back into this activity through its Callback interface for single picks,
 * multi-select toggles and camera shots.
 */
public class CITMediaPickerImageActivity extends AppCompatActivity implements CITMediaPickerImageFragment.Callback {

    /*
Request Codes
*/
    private static final int ACTION_REQUEST_EDIT_IMAGE = 3325;

    /**
     * The chosen mode is passed to the grid fragment under EXTRA_SELECT_MODE, and onCameraShot
     * also uses it to decide whether to finish.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Picker types are used only inside proceedActions, to choose between launching the camera
     * directly and showing the grid.
     */
    public static final int PICKER_CAMERA = 0;
    public static final int PICKER_GALLERY = 1;
    public static final int PICKER_MIX = 2;

    // ArrayList indicate selected image
    private ArrayList<String> resultList;

    // Maximum number of images to select
    private int mDefaultCount = 1;

    /**
     * Looked up only when the grid is shown, so it stays null when the camera is launched
     * directly; the Callback methods that touch it are driven by the grid fragment.
     */
    private Button mSubmitButton;

    /**
     * Output target for the camera intent, set by showCameraAction; it is deleted and nulled again
     * when the capture is cancelled or fails.
     */
    private File mTmpFile;

    // Input intent, also used to return the result
    private Intent citInputIntent;

    /**
     * Set to MODE_SINGLE by default and to MODE_MULTI only when the requested selection size is
     * above one.
     */
    private int mode;
    /**
     * -1 means no resizing; both values must differ from -1 before a capture is resized.
     */
    private int resizeImageHeight, resizeImageWidth;

    /**
     * isImageEdit is derived in proceedActions from the other three flags and is forwarded to the
     * fragment.
     */
    public boolean isCropEnable;
    public boolean isActionEnable;
    public boolean isFilterEnable;
    public boolean isImageEdit;
    /**
     * Set false only in showCameraAction; when it is true in multi mode, onCameraShot leaves the
     * captured path out of resultList.
     */
    public boolean recordFormAll;

    /**
     * True from construction until onDestroy runs.
     */
    public boolean isAlive = true;

    /*
    Request Codes
 */
    private static final int REQUEST_CAMERA = 100;

    /**
     * Request code matched in onRequestPermissionsResult to resume setup once storage access is
     * answered.
     */
    private static final int EXTERNAL_READ_PERMISSION_REQUEST = 2352;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_mediapicker_activity_default);
        resultList = new ArrayList<>();

        citInputIntent = getIntent();
        if (citInputIntent == null) {
            setResultAndFinish(-1, "Input failed.", null);
            return;
        }
        // Writes a static flag, so the log setting applies to every LOGApp user in the process,
        // not only this screen.
        LOGApp.ENABLE_LOG = citInputIntent.getBooleanExtra(CITMediaPickerUtils.MEDIA_PICKER_LOG_ENABLE, false);

        isCropEnable = citInputIntent.getBooleanExtra(CITMediaPickerUtils.KEY_IS_CROP_ENABLED, false);
        isActionEnable = citInputIntent.getBooleanExtra(CITMediaPickerUtils.KEY_IS_ACTION_ENABLE, false);
        isFilterEnable = citInputIntent.getBooleanExtra(CITMediaPickerUtils.KEY_IS_FILTER_ENABLE, false);
        // -1 is the default when the caller gives no size, which turns resizing off.
        resizeImageHeight = citInputIntent.getIntExtra(CITMediaPickerUtils.CAPTURED_IMAGE_HEIGHT, -1);
        resizeImageWidth = citInputIntent.getIntExtra(CITMediaPickerUtils.CAPTURED_IMAGE_WIDTH, -1);

        //Check permission for andriod version 6.0 or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When read access is missing, proceedActions is deferred until
            // onRequestPermissionsResult reports a grant, so the screen shows no picker until
            // then.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If storage permission is not given then request for External Storage Permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_READ_PERMISSION_REQUEST);
            } else {
                /**
                 * Code to be executed if permission has already been granted
                 */
                proceedActions();
            }
        } else {
            proceedActions();
        }

    }

    /**
     * Code block for code to perform if permission is granted
     */
    private void proceedActions() {
        // Any one of crop, action or filter being on counts as image editing.
        if (isActionEnable || isFilterEnable || isCropEnable) {
            isImageEdit = true;
        } else {
            isImageEdit = false;
        }

        boolean isShow = true;
        int pickerType = PICKER_MIX;

        mode = MODE_SINGLE;

        // Only the image action reads the picker extras. Any other action, or none, keeps the
        // mixed picker in single mode.
        switch (String.valueOf(citInputIntent.getAction())) {
            case CITMediaPickerUtils.OPEN_IMAGE_PICKER: {

                if (citInputIntent.hasExtra(CITMediaPickerUtils.IMAGE_PICKER_TYPE)) {
                    String citImgPickType = citInputIntent
                            .getStringExtra(CITMediaPickerUtils.IMAGE_PICKER_TYPE);
                    // GALLERY_ONLY hides the camera cell in the grid by sending EXTRA_SHOW_CAMERA
                    // as false.
                    if (citImgPickType.equals(CITMediaPickerUtils.GALLERY_ONLY)) {
                        pickerType = PICKER_GALLERY;
                        isShow = false;
                    } else if (citImgPickType.equals(CITMediaPickerUtils.CAMERA_ONLY)) {
                        pickerType = PICKER_CAMERA;
                    } else {
                        pickerType = PICKER_MIX;
                    }
                }

                // Extra select mode
                if (citInputIntent.hasExtra(CITMediaPickerUtils.IMAGES_SELECTION_SIZE)) {
                    // For example, a size of 3 gives MODE_MULTI with a limit of 3, while 1, 0 or a
                    // negative size gives MODE_SINGLE.
                    mDefaultCount = citInputIntent.getIntExtra(CITMediaPickerUtils.IMAGES_SELECTION_SIZE, 1);
                    mode = mDefaultCount <= 1 ? MODE_SINGLE : MODE_MULTI;
                } else {
                    mode = MODE_SINGLE;
                }

                // Show the camera unless only the gallery is requested
                if (pickerType != PICKER_GALLERY) {
                    isShow = true;
                }

                // If only the camera is requested but image editing is enabled, use the mixed picker
                if (pickerType == PICKER_CAMERA && isImageEdit) {
                    pickerType = PICKER_MIX;
                }

                break;
            }
            default:

                break;
        }

        // Extra select mode result list
        if (mode == MODE_MULTI) {
            if (citInputIntent.hasExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST)) {
                // Preselected paths replace the empty list, so they count toward the done text and
                // can be submitted without further picks.
                resultList = citInputIntent.getStringArrayListExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST);
            }
        }

        // Extra show camera
        if (pickerType == PICKER_MIX) {
            // The mixed picker always offers the camera cell, whatever the type extra said.
            isShow = true;
        }
        // Only CAMERA_ONLY with a single pick and no editing reaches this branch; for example,
        // CAMERA_ONLY with crop enabled was turned into PICKER_MIX above and gets the grid
        // instead.
        if ((isShow && mode == MODE_SINGLE && pickerType == PICKER_CAMERA)) {
            showCameraAction();

        } else {

            // The submit button is wired up only on the grid path.
            mSubmitButton = (Button) findViewById(R.id.commit);

            // Arguments for the image grid fragment
            final Bundle b = new Bundle();
            b.putInt(CITMediaPickerImageFragment.EXTRA_SELECT_COUNT, mDefaultCount);
            b.putInt(CITMediaPickerImageFragment.EXTRA_SELECT_MODE, mode);
            b.putBoolean("cit_mediapicker_edit_image", isImageEdit);
            b.putBoolean(CITMediaPickerImageFragment.EXTRA_SHOW_CAMERA, isShow);
            // default result
            b.putStringArrayList(CITMediaPickerImageFragment.EXTRA_DEFAULT_SELECTED_LIST, resultList);
            resizeImageHeight = citInputIntent.getIntExtra(CITMediaPickerUtils.CAPTURED_IMAGE_HEIGHT, -1);
            resizeImageWidth = citInputIntent.getIntExtra(CITMediaPickerUtils.CAPTURED_IMAGE_WIDTH, -1);

            // Sizes are passed to the fragment only when both are given, matching the check in
            // onActivityResult.
            if (resizeImageHeight != -1 && resizeImageWidth != -1) {
                b.putInt(CITMediaPickerUtils.CAPTURED_IMAGE_HEIGHT, resizeImageHeight);
                b.putInt(CITMediaPickerUtils.CAPTURED_IMAGE_WIDTH, resizeImageWidth);
            }

            final CITMediaPickerImageFragment fragment = new CITMediaPickerImageFragment();
            fragment.setArguments(b);

            // The fragment is added on the main thread 250 ms after this runs, so the grid appears
            // after the button state below is set. A grid restored after a rotation stays alone,
            // and a screen closed in the meantime gets none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getSupportFragmentManager().findFragmentById(R.id.image_grid) == null)
                        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, fragment).commitAllowingStateLoss();
                }
            }, 250);


            // With two preselected paths and a limit of 5 the button opens enabled and shows the
            // count, while an empty list leaves it disabled with the plain done label.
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
                    // Clicks do nothing while the list is empty, so the activity never returns an
                    // empty success.
                    if (resultList != null && resultList.size() > 0) {
                        if (citInputIntent == null) {
                            citInputIntent = new Intent();
                        }

                        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
                        // Status 1 maps to RESULT_OK in setResultAndFinish, and the response data
                        // is built from the same list stored under EXTRA_RESULT.
                        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
                    }
                }
            });
        }

        // Extra show back header
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both back controls cancel the whole request with a failed response rather than
                // only closing the screen.
                setResultAndFinish(-1, "Request canceled..!", null);
            }
        });

        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultAndFinish(-1, "Request canceled..!", null);
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void updateDoneText() {
        // Shows the done label followed by the count and limit, for example (2/5) with two paths
        // picked out of five.
        mSubmitButton.setText(String.format("%s(%d/%d)", getString(R.string.cit_action_done), resultList.size(), mDefaultCount));
    }

    @Override
    public void onSingleImageSelected(String path) {
        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }
        // Preselected paths are loaded only in multi mode, so in single mode the returned list
        // holds just this path.
        resultList.add(path);
        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
    }

    @Override
    public void onImageSelected(String path) {
        // Duplicate paths are ignored, so the count in the button never counts the same image
        // twice.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // update button text
        if (resultList.size() > 0) {
            updateDoneText();
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        // update button text
        updateDoneText();
        if (resultList.size() == 0) {
            mSubmitButton.setText(R.string.cit_action_done);
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraShot(File imageFile) {
        if (imageFile != null) {
            // Asks the media scanner to index the new file so the capture shows up in the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            if (citInputIntent == null) {
                citInputIntent = new Intent();
            }
            // A capture is added to the result unless the picker is in multi mode and
            // recordFormAll is set.
            if (mode == MODE_SINGLE || !recordFormAll) {
                resultList.add(imageFile.getAbsolutePath());
            }
            citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);

            String response = CITResponseHelper.make(true)
                    .setMessage("Request success")
                    .setData(CITMediaPickerUtils.makeSuccessResponseList(resultList))
                    .buildResponse();
            citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
            // The result is set here directly instead of through setResultAndFinish, so in multi
            // mode the activity stays open after a capture and later submits overwrite this
            // result.
            setResult(RESULT_OK, citInputIntent);
            if (mode == MODE_SINGLE) {
                finish();
            }
        }
    }

    /**
     * Universal approach  camera action .
     */
    private void showCameraAction() {
        // A capture started from here is always recorded in resultList by onCameraShot.
        recordFormAll = false;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            try {
                // On IOException the field keeps its earlier value, so the existence check below
                // decides whether the camera is started.
                mTmpFile = CITMediaPickerFileUtils.createTmpFile(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mTmpFile != null && mTmpFile.exists()) {
                // The camera writes the full-size picture into the temp file, which
                // onActivityResult later reads by path.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } else {
                Toast.makeText(this, "Picture Error", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.cit_msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture removes the empty temp file and clears the field only when the
        // delete succeeds.
        if (resultCode == RESULT_CANCELED && (requestCode == REQUEST_CAMERA || requestCode == ACTION_REQUEST_EDIT_IMAGE)) {
            if (mTmpFile.exists()) {
                boolean success = mTmpFile.delete();
                if (success) {
                    mTmpFile = null;
                }
            }

            if (mode != PICKER_MIX) {
                setResultAndFinish(-1, "Request cancelled.", null);
            }
        } else if (resultCode == RESULT_OK
                && (requestCode == REQUEST_CAMERA || requestCode == ACTION_REQUEST_EDIT_IMAGE)) {
            // With both resize values set, the file is shrunk on a background task whose
            // onPostExecute calls onCameraShot; otherwise the original file is delivered at once.
            if (mTmpFile != null) {
                if (resizeImageWidth != -1 && resizeImageHeight != -1)
                    new ImageResize(mTmpFile.getAbsolutePath(), resizeImageHeight, resizeImageWidth).execute();
                else
                    onCameraShot(mTmpFile);

            }
        } else {
            // For any other result the temp file is discarded.
            if (mTmpFile != null && mTmpFile.exists()) {
                boolean success = mTmpFile.delete();
                if (success) {
                    mTmpFile = null;
                }
            }
        }
    }

    /**
     * Resizes the captured image in the background and delivers the result.
     */
    private class ImageResize extends AsyncTask<Void, Void, String> {
        /**
         * These fields copy the resize values at construction, so the task works on the sizes read
         * when the capture returned.
         */
        private String filePath;
        private ProgressDialog pd;
        private int resizeImageHeight, resizeImageWidth;

        public ImageResize(String filePath, int resizeImageHeight, int resizeImageWidth) {
            this.filePath = filePath;
            this.resizeImageHeight = resizeImageHeight;
            this.resizeImageWidth = resizeImageWidth;
            // The progress dialog is created with the task and cannot be cancelled, so the user
            // waits until the resize finishes.
            pd = new ProgressDialog(CITMediaPickerImageActivity.this);
            pd.setMessage("Image resizing...");
            pd.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd != null && !pd.isShowing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap processingImage = null;
            try {
                // Any exception while decoding, resizing or writing is caught and turned into a
                // null result, which onPostExecute treats as a failure.
                processingImage = ImageUtils.getBitmapFromFile(filePath);
                // The resized bitmap is written with the original file path as its target, and the
                // returned path is what the caller receives.
                return ImageUtils.createFileFromBitmap(ImageUtils.getResizedBitmapNew(processingImage, resizeImageHeight, resizeImageWidth), filePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            // A null or empty path means the resize failed, so the request ends with a cancelled
            // result and a toast.
            if (!TextUtils.isEmpty(filePath))
                onCameraShot(new File(filePath));
            else {
                setResultAndFinish(-1, "Image resize failed.", null);
                Toast.makeText(CITMediaPickerImageActivity.this, "Image resize failed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults[1] belongs to READ_EXTERNAL_STORAGE, the second entry requested. When
            // the rationale check is false after a denial, the user has blocked the request, so a
            // blocking dialog explains it before cancelling.
            case EXTERNAL_READ_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    /**
                     * Code  to be executed if permission is granted
                     */
                    proceedActions();

                } else {
                    // Permission deny
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        /**
                         * Code block when Permission denied
                         */
                        setResultAndFinish(-1, "Permission deny.", null);
                    } else {
                        /**
                         * Code block when user checked to not allow permission for ever
                         */
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.cit_sdcard_permission));
                        builder.setPositiveButton(getString(R.string.cit_ok_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResultAndFinish(-1, "Permission deny.", null);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // The dialog cannot be cancelled by touch, so its only ways out are the OK
                        // button and the back key handled below.
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                                 KeyEvent event) {
                                // Back also ends the request with the same denial response as the
                                // OK button.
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
            }
            break;
        }
    }

    /**
     * Shared exit path: status 1 gives RESULT_OK and any other value gives RESULT_CANCELED, with
     * the response string stored under CIT_RESPONSE in both cases.
     */
    private void setResultAndFinish(int statusFailed, String failedMsg, Object data) {
        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }

        // The same status, message and data go into the response string, so callers can read the
        // outcome from the extra as well as from the result code.
        String response = CITResponseHelper.make(statusFailed)
                .setMessage(failedMsg)
                .setData(data)
                .buildResponse();
        citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
        setResult(statusFailed == 1
                ? RESULT_OK
                : RESULT_CANCELED, citInputIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass call, so the flag is already false while the rest of
        // teardown runs.
        isAlive = false;
        super.onDestroy();
    }
}
