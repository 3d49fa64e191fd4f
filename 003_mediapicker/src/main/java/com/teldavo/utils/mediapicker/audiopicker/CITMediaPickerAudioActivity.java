/*
 * Runs an audio pick-or-record flow for a calling app and returns the chosen absolute file paths.
 * onCreate checks the storage read permission, then proceedActions reads the launch intent's
 * extras to choose a mode. Recorder-only mode starts the system sound recorder in a loop driven by
 * startRecorderAction, onActivityResult and onRecord. The other types show
 * CITMediaPickerAudioFolderFragment and collect selections into the shared resultList through the
 * fragment callbacks. Each exit stores a response string built by CITResponseHelper in the launch
 * intent under CIT_RESPONSE, with RESULT_OK on success and RESULT_CANCELED otherwise.
 */
package com.teldavo.utils.mediapicker.audiopicker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;
import com.teldavo.utils.mediapicker.utils.CITResponseHelper;
import com.teldavo.utils.mediapicker.utils.LOGApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CITMediaPickerAudioActivity extends AppCompatActivity implements CITMediaPickerAudioFragment.Callback {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int PICKER_RECORDER = 0;
    public static final int PICKER_MEDIA = 1;
    public static final int PICKER_MIX = 2;
    private static final int EXTERNAL_READ_PERMISSION_REQUEST = 2352;
    // Predefined Request Code for Recording intent.
    private static final int REQUEST_RECORDER = 100;
    /**
     * Selected or recorded absolute paths, returned to the caller; public because the folder
     * fragment clears it directly on every folder click.
     */
    public ArrayList<String> resultList = new ArrayList<>();
    /**
     * Reset to false each time a recording starts; onRecord only continues the multi-record loop
     * while it is false.
     */
    public boolean recordFormAll;
    private Button mSubmitButton;
    private Button mCancelButton;
    /**
     * Selection limit passed to the fragment; taken from AUDIO_SELECTION_SIZE when present,
     * otherwise 1.
     */
    private int mDefaultCount = 1;
    private int mode; // 0 for single, 1 for multiple.
    /**
     * Recorder launches so far, counted only in multi mode; onRecord compares it with
     * audio_record_count to decide when to stop.
     */
    private int recordAudioCount;
    /**
     * Target number of recordings read from AUDIO_SELECTION_SIZE; it stays 0 when that extra is
     * absent.
     */
    private int audio_record_count;
    private TextView selectedCount;
    private RelativeLayout relativeLayoutBottomBar;
    /**
     * The launch intent is reused as the result intent, so the caller gets its own extras back
     * along with the response.
     */
    private Intent citInputIntent;
    private File mTmpFile; // Temporary recorded file.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_mediapicker_audio_activity);
        citInputIntent = getIntent();
        if (citInputIntent == null) {
            // -1 is not 1, so setResultAndFinish reports RESULT_CANCELED.
            setResultAndFinish(-1, "Input failed.", null);
            return;
        }
        // LOGApp.ENABLE_LOG is a static flag, so this setting affects every user of LOGApp, not
        // only this screen.
        LOGApp.ENABLE_LOG = citInputIntent.getBooleanExtra(CITMediaPickerUtils.MEDIA_PICKER_LOG_ENABLE, false);


        // Runtime permission requests exist only from M onward; on older releases the setup runs
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasExtStoPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasExtStoPermission != PackageManager.PERMISSION_GRANTED) {
                // Setup now waits for onRequestPermissionsResult, and no views are bound until
                // then.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        EXTERNAL_READ_PERMISSION_REQUEST);
            } else {
                proceedActions();
            }
        } else {
            proceedActions();
        }
    }

    private void proceedActions() {

        relativeLayoutBottomBar = (RelativeLayout) findViewById(R.id.bottombar);
        relativeLayoutBottomBar.setVisibility(View.GONE);
        int type = PICKER_MIX;
        boolean showCamera = true; // Show camera or not
        mode = MODE_SINGLE; // Audio selection mode.

        // Only this action applies the extras. Any other action, or none, keeps the defaults:
        // mixed picker in single mode.
        switch (String.valueOf(citInputIntent.getAction())) {
            case CITMediaPickerUtils.OPEN_AUDIO_PICKER: {

                if (citInputIntent.hasExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE)) {
                    // This reads the same extra as mDefaultCount below. With AUDIO_SELECTION_SIZE
                    // 3, both become 3, mode becomes multi, and the recorder loop stops after the
                    // third recording.
                    audio_record_count = citInputIntent.getIntExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE, 5);
                }

                if (citInputIntent.hasExtra(CITMediaPickerUtils.AUDIO_PICKER_TYPE)) {
                    String citImgPickType = citInputIntent.getStringExtra(CITMediaPickerUtils.AUDIO_PICKER_TYPE);
                    if (citImgPickType.equals(CITMediaPickerUtils.MEDIA_ONLY)) {
                        type = PICKER_MEDIA;
                        showCamera = false;
                    } else if (citImgPickType.equals(CITMediaPickerUtils.RECORDER_ONLY)) {
                        type = PICKER_RECORDER;
                    } else {
                        type = PICKER_MIX;
                    }
                }
                if (citInputIntent.hasExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE)) {

                    mDefaultCount = citInputIntent.getIntExtra(CITMediaPickerUtils.AUDIO_SELECTION_SIZE, 1);
                    // For example, 0 or 1 gives single mode and 4 gives multi mode.
                    mode = mDefaultCount <= 1 ? MODE_SINGLE : MODE_MULTI; // Single and Multiple selection handled.
                } else {
                    mode = MODE_SINGLE;
                }
                showCamera = (type != PICKER_MEDIA);
                break;
            }
        }
        // Preselected paths apply only in multi mode; in single mode resultList starts empty.
        if (mode == MODE_MULTI && citInputIntent.hasExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = citInputIntent.getStringArrayListExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST);
        }
        // This overrides both earlier assignments. The recorder tile shows only for PICKER_MIX:
        // MEDIA_ONLY hides it, and RECORDER_ONLY never builds the grid at all.
        showCamera = (type == PICKER_MIX);
        // The recorder-only branch never binds mSubmitButton or selectedCount, so the selection
        // callbacks and updateDoneText must not run in this mode.
        if (type == PICKER_RECORDER) {

            // Invoke the Audio Recorder here.
            startRecorderAction();
        } else {
            mSubmitButton = (Button) findViewById(R.id.btn_ok);
            mCancelButton = (Button) findViewById(R.id.btn_cancle);
            selectedCount = (TextView) findViewById(R.id.txt_selected_audio);


            // For Audio Selection Fragment.
            Bundle bundle = new Bundle();
            bundle.putInt(CITMediaPickerAudioFolderFragment.EXTRA_SELECT_COUNT, mDefaultCount);
            bundle.putInt(CITMediaPickerAudioFolderFragment.EXTRA_SELECT_MODE, mode);
            bundle.putBoolean(CITMediaPickerAudioFolderFragment.EXTRA_SHOW_CAMERA, showCamera);
            bundle.putStringArrayList(CITMediaPickerAudioFolderFragment.EXTRA_DEFAULT_SELECTED_LIST, resultList);

            // Audio Folder Fragment initialised.
            final CITMediaPickerAudioFolderFragment fragment = new CITMediaPickerAudioFolderFragment();
            fragment.setArguments(bundle);

            // The fragment is committed 250 ms later through a handler on the current thread;
            // commitAllowingStateLoss does not throw if state was saved in the meantime.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.image_grid, fragment)
                            .commitAllowingStateLoss();
                }
            }, 250);


            // Submit starts enabled only when preselected paths exist, and the count label then
            // shows their number.
            if (resultList != null && resultList.size() > 0) {
                updateDoneText();
                mSubmitButton.setEnabled(true);
            } else {
                mSubmitButton.setText(R.string.cit_action_done);
                mSubmitButton.setEnabled(false);
            }

            // Button Click actions.
            mSubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty selection the tap does nothing.
                    if (resultList != null && resultList.size() > 0) {
                        if (CITMediaPickerAudioActivity.this.citInputIntent == null) {
                            citInputIntent = new Intent();
                        }
                        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
                        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
                    }
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CITMediaPickerAudioActivity.this.citInputIntent == null) {
                        citInputIntent = new Intent();
                    }
                    setResultAndFinish(-1, "User cancelled", null);
                }
            });
        }

        // Both back controls go through onBackPressed, so they follow the same fragment-dependent
        // rule.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    public void updateDoneText() {
        // Requires selectedCount to be bound, which only happens outside recorder-only mode.
        selectedCount.setText(String.format("%d", resultList.size()));
    }

    /**
     * CallBack Interface implementation.
     */
    @Override
    public void onSingleAudioSelected(String path) {
        // In single mode a pick is appended to whatever resultList holds and returned as success
        // at once.
        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }
        resultList.add(path);
        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
        setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
    }

    @Override
    public void onAudioSelected(String path) {
        // Duplicates are ignored, so the count shows distinct paths.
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
    public void onAudioUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        updateDoneText();
        // At zero the button returns to its initial done label and disabled state.
        if (resultList.size() == 0) {
            mSubmitButton.setText(R.string.cit_action_done);
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void onRecord(File audioFile) {
        if (audioFile != null) {
            // Notify media scanner after successful audio file storage.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(audioFile)));
            // Only the finishing branch below replaces this empty value.
            String response = "";
            if (citInputIntent == null) {
                citInputIntent = new Intent();
            }
            citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
            // This finishes in single mode, or in multi mode once the launch count reaches the
            // target. With a target of 2: the first launch sets the count to 1, so its recording
            // is added and a second launch sets the count to 2; that recording is added and both
            // paths are returned.
            if (mode == MODE_SINGLE || recordAudioCount == audio_record_count) {
                resultList.add(audioFile.getAbsolutePath());
                // Same response shape as setResultAndFinish with the success flag set to true.
                response = CITResponseHelper.make(true).setMessage("Request success").setData(CITMediaPickerUtils.makeSuccessResponseList(resultList)).buildResponse();
                citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
                setResult(RESULT_OK, citInputIntent);
                finish();
            } else if (mode == MODE_MULTI && !recordFormAll) {
                // Keep recording until the requested count is reached.
                resultList.add(audioFile.getAbsolutePath());
                // Each re-launch raises recordAudioCount by one in multi mode.
                startRecorderAction();
            }


        }
    }

    /**
     * Invocation of Recorder Action.
     */
    private void startRecorderAction() {

        // Cleared before each launch so that onRecord can continue the loop.
        recordFormAll = false;
        if (mode != MODE_SINGLE)
            recordAudioCount = recordAudioCount + 1;
        Intent recordIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        // resolveActivity returns null when no app handles RECORD_SOUND_ACTION; then only a toast
        // shows and the activity stays open.
        if (recordIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File.
            try {
                mTmpFile = CITMediaPickerFileUtils.createTmpAudioFile(this);
            } catch (IOException e) {
                // The last recording's file must not be handed to the recorder again.
                mTmpFile = null;
                e.printStackTrace();
            }
            // The recorder receives the temp file's URI, and onActivityResult reads the same file
            // back through mTmpFile.
            if (mTmpFile != null && mTmpFile.exists()) {
                // To pass the File to the Intent start action result.
                recordIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                // Start activity for the results.
                startActivityForResult(recordIntent, REQUEST_RECORDER);
            } else {
                Toast.makeText(CITMediaPickerAudioActivity.this, "Audio Error", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.cit_msg_no_recorder, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Receiving the activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Recorder cancelled: the temp file is deleted, then either the earlier recordings are
        // returned or the flow is cancelled.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_RECORDER) {
            if (mode != PICKER_MIX && citInputIntent != null) {
                // Delete the File if Exists.
                if (mTmpFile != null && mTmpFile.exists()) {
                    boolean deleted = mTmpFile.delete();
                    if (deleted) {
                        // The field is cleared only when the deletion succeeded.
                        mTmpFile = null;
                    }
                }
                // In multi mode, backing out after some recordings returns them as success;
                // cancelling the third of three still yields two paths.
                if (mode == MODE_MULTI && resultList != null && resultList.size() > 0) {
                    if (citInputIntent == null) {
                        citInputIntent = new Intent();
                    }
                    citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
                    setResultAndFinish(1, "Recording success.", CITMediaPickerUtils.makeSuccessResponseList(resultList));
                    return;
                }
                setResultAndFinish(-1, "Request cancelled.", null);
            }
        }

        // Handling the result based on the request code.
        if (requestCode == REQUEST_RECORDER) {
            if (resultCode == RESULT_OK) {
                if (mTmpFile != null) {
                    // recordedFile receives the recorder's reply and the temp file; its result
                    // goes to onRecord, which ignores null.
                    onRecord(CITMediaPickerFileUtils.recordedFile(this, data, mTmpFile));
                }
            }
        } else {
            // Any other request code discards the temp file.
            if (mTmpFile != null && mTmpFile.exists()) {
                boolean deleted = mTmpFile.delete();
                if (deleted) {
                    mTmpFile = null;
                }
            }
        }

    }


    /**
     * To handle the permission request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case EXTERNAL_READ_PERMISSION_REQUEST: {
                // Only the read result is checked. It belongs to READ_EXTERNAL_STORAGE, the
                // second permission in the request array.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    proceedActions();
                } else {
                    // True when the user denied without choosing not to be asked again, in which
                    // case the flow just cancels; otherwise a dialog explains the need first.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        setResultAndFinish(-1, "User cancelled", null);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(this.getString(R.string.cit_sdcard_permission));
                        builder.setPositiveButton(this.getString(R.string.cit_ok_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                setResultAndFinish(-1, "User cancelled", null);
                            }
                        });

                        AlertDialog dialog = builder.create();
                        // Not cancelable, so the dialog closes only via OK or the back key, and
                        // both cancel the flow.
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    setResultAndFinish(-1, "User cancelled", null);
                                }
                                return false;
                            }
                        });
                        dialog.show();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {

        Fragment fragmentById = getSupportFragmentManager()
                .findFragmentById(R.id.image_grid);

        // The folder fragment is the root screen, so back there cancels the whole pick. Otherwise
        // the default handling pops the stack, for example the audio list pushed by the folder
        // fragment, and the bar is hidden.
        if (fragmentById instanceof CITMediaPickerAudioFolderFragment) {

            setResultAndFinish(-1, "User cancelled", null);

        } else {
            bottomBarVisibility(false);
            super.onBackPressed();
        }

    }

    /**
     * relativeLayoutBottomBar is bound in proceedActions, so this only works after setup has run.
     */
    public void bottomBarVisibility(boolean isShown) {
        if (isShown) {
            relativeLayoutBottomBar.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutBottomBar.setVisibility(View.GONE);
        }
    }

    private void setResultAndFinish(int success, String message, Object data) {
        if (citInputIntent == null) {
            citInputIntent = new Intent();
        }
        String response = CITResponseHelper.make(success).setMessage(message).setData(data).buildResponse();
        citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, response);
        // Only 1 maps to RESULT_OK; -1 and every other value give RESULT_CANCELED.
        setResult(success == 1 ? RESULT_OK : RESULT_CANCELED, citInputIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
