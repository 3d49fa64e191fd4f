/*
 * Runs a file picker screen that first makes sure storage can be read, then passes the caller's
 * options to CITMediaPickerFileFragment and tracks what the user picks. On API 23 and later,
 * proceedActions runs only once read permission is held; on older systems it runs straight from
 * onCreate. The fragment reports picks through the Callback methods, which update resultList and
 * the Done button. Every exit goes through setResultAndFinish, which puts a response string into
 * the launching intent and finishes the screen.
 */
package com.teldavo.utils.mediapicker.filepicker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerUtils;
import com.teldavo.utils.mediapicker.utils.CITResponseHelper;

import java.util.ArrayList;

public class CITMediaPickerFileActivity extends AppCompatActivity implements CITMediaPickerFileFragment.Callback {

    /**
     * These values are sent to the fragment under EXTRA_SELECT_MODE.
     */
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    /**
     * This request code is matched in onRequestPermissionsResult.
     */
    private static final int EXTERNAL_READ_PERMISSION_REQUEST = 2352;

    private int mode;
    /**
     * This is the selection limit shown as the denominator on the Done button. It stays 1 unless
     * the caller passes FILE_SELECTION_SIZE.
     */
    private int mDefaultCount = 1;
    /**
     * These are the selected paths, in pick order. The caller's preselected list can replace this
     * list, which is why later checks allow null.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private Button mSubmitButton;
    public boolean recordFormAll;
    /**
     * The launching intent is reused as the result intent, so the caller's own extras come back
     * together with the response.
     */
    private Intent citInputIntent;
    private String fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cit_mediapicker_activity_default);

        citInputIntent = getIntent();
        final TextView appToolbar = (TextView) findViewById(R.id.txt_back);
        appToolbar.setText(getString(R.string.cit_files_title));

        // With no intent, the screen answers with a cancelled response and builds no UI.
        if(citInputIntent == null) {
            this.setResultAndFinish(-1, "Input failed.", null);
            return;
        }
        // Runtime permissions exist only from API 23 (M). Below that, the permission is granted at
        // install, so the picker starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Both storage permissions are requested together, but the result handler reads
                // only grantResults[1], which belongs to the read entry here.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, READ_PERMISSION}, EXTERNAL_READ_PERMISSION_REQUEST);
            }else{
                proceedActions();
            }
        }else{
            proceedActions();
        }
    }

    /**
     * This builds the picker UI. It runs once storage access is available, either from onCreate or
     * after the permission is granted.
     */
    private void proceedActions(){
        mode = MODE_SINGLE;
        if (citInputIntent.hasExtra(CITMediaPickerUtils.FILE_PICKER_TYPE)) {
            fileType = citInputIntent.getStringExtra(CITMediaPickerUtils.FILE_PICKER_TYPE);
        }
        if (citInputIntent.hasExtra(CITMediaPickerUtils.FILE_SELECTION_SIZE)) {
            mDefaultCount = citInputIntent.getIntExtra(CITMediaPickerUtils.FILE_SELECTION_SIZE, 1);
            // For example, a size of 5 gives MODE_MULTI, while 1, 0 or a negative size gives
            // MODE_SINGLE with that count kept.
            mode = mDefaultCount <= 1 ? MODE_SINGLE : MODE_MULTI;
        }else{
            mode = MODE_SINGLE;
        }
        // A preselected list is used only in multi mode, so single mode always starts with an
        // empty list.
        if (mode == MODE_MULTI && citInputIntent.hasExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = citInputIntent.getStringArrayListExtra(CITMediaPickerUtils.EXTRA_DEFAULT_SELECTED_LIST);
        }

        mSubmitButton = (Button) findViewById(R.id.commit);

        Bundle bundle = new Bundle();
        bundle.putInt(CITMediaPickerFileFragment.EXTRA_SELECT_COUNT, mDefaultCount);
        bundle.putInt(CITMediaPickerFileFragment.EXTRA_SELECT_MODE, mode);
        // fileType stays null when the caller gives no FILE_PICKER_TYPE.
        bundle.putString("pick_file_type", fileType);
        bundle.putStringArrayList(CITMediaPickerFileFragment.EXTRA_DEFAULT_SELECTED_LIST, resultList);
        final CITMediaPickerFileFragment fragment = new CITMediaPickerFileFragment();
        fragment.setArguments(bundle);

        final Handler handler = new Handler();
        // The file fragment is attached 250 ms after this method runs, so the grid stays empty
        // until then. A grid restored after a rotation stays alone, and a screen closed in the
        // meantime gets none.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSupportFragmentManager().findFragmentById(R.id.image_grid) == null)
                    getSupportFragmentManager().beginTransaction().add(R.id.image_grid, fragment)
                            .commitAllowingStateLoss();
            }
        }, 250);

        // With 2 preselected paths and a count of 5, the button reads as the Done text followed by
        // "(2/5)" and starts enabled.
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
                // An empty list makes submit a no-op, matching the disabled button.
                if (resultList != null && resultList.size() > 0) {
                    if(citInputIntent == null) citInputIntent = new Intent();
                    citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
                    // Code 1 becomes RESULT_OK, and the selected paths go into both the
                    // EXTRA_RESULT extra and the response data.
                    setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
                }
            }
        });
        // The back button and the title text both cancel with code -1 and no data.
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultAndFinish(-1, "Request cancelled.", null);
            }
        });

        this.findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResultAndFinish(-1, "Request cancelled.", null);
            }
        });
    }

    private void updateDoneText() {
        // The label uses the format "%s(%d/%d)": the Done text, then the current count, then the
        // limit.
        mSubmitButton.setText(String.format("%s(%d/%d)", getString(R.string.cit_action_done), resultList.size(), mDefaultCount));
    }

    @Override
    public void onSingleFileSelected(String path) {
        // In single mode the list starts empty, so the result holds just this one path and the
        // screen closes at once.
        if(citInputIntent == null) citInputIntent = new Intent();
        resultList.add(path);
        citInputIntent.putStringArrayListExtra(CITMediaPickerUtils.EXTRA_RESULT, resultList);
        this.setResultAndFinish(1, "Request success", CITMediaPickerUtils.makeSuccessResponseList(resultList));
    }

    @Override
    public void onFileSelected(String path) {
        // Duplicates are ignored, so picking the same path twice does not raise the counter.
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        // update button text.
        if (resultList.size() > 0) {
            updateDoneText();
            if (!mSubmitButton.isEnabled()) {
                mSubmitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onFileUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        // The label is refreshed even when the count reaches zero; the check below then replaces
        // it with the plain Done text and disables the button.
        updateDoneText();
        if (resultList.size() == 0) {
            mSubmitButton.setText(R.string.cit_action_done);
            mSubmitButton.setEnabled(false);
        }
    }

    // The storage permission that the picker needs
    private static final String READ_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_READ_PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && grantResults[1]
                    == PackageManager.PERMISSION_GRANTED) {
                    proceedActions();
                }else{
                    // If the user simply denied, the screen closes quietly. If the system will not
                    // show a rationale, for example after "don't ask again", a dialog explains why
                    // access is needed before the screen closes.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PERMISSION);
                    if (showRationale){
                        setResultAndFinish(-1, "Permission deny.", null);
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.cit_sdcard_permission));
                        builder.setPositiveButton(getString(R.string.cit_ok_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                setResultAndFinish(-1, "Permission deny.", null);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        // The dialog cannot be dismissed by touching outside it, so only the OK
                        // button or the back key closes it, and both finish with the denied
                        // response.
                        dialog.setCancelable(false);
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    setResultAndFinish(-1, "Permission deny.", null);
                                }
                                // Returning false leaves the key event unconsumed.
                                return false;
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            }
        }
    }

    //Return result
    private void setResultAndFinish(int resultCode, String resultMessage, Object data) {
        // The same intent collects the response whether this is a success, a cancel or a denial.
        if(citInputIntent == null) citInputIntent = new Intent();
        // The response string carries the code, the message and the data (null for every failure
        // path), chained through CITResponseHelper.
        String citresponse = CITResponseHelper.make(resultCode).setMessage(resultMessage).setData(data).buildResponse();
        citInputIntent.putExtra(CITMediaPickerUtils.CIT_RESPONSE, citresponse);
        // Only code 1 maps to RESULT_OK; every other code, here -1, is reported as
        // RESULT_CANCELED.
        setResult(resultCode == 1 ? RESULT_OK : RESULT_CANCELED, citInputIntent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
