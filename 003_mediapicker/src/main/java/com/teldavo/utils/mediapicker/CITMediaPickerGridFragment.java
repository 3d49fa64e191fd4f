package com.teldavo.utils.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.teldavo.utils.mediapicker.adapter.CITMediaPickerSelectableAdapter;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;
import com.teldavo.utils.mediapicker.utils.CITMediaPickerFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid that the image, video, audio and file pickers share: it lists the MediaStore rows of
 * mediaUri() newest first, leaves out folders and rows whose file is gone, and turns taps into
 * single picks or multi-mode selections up to max_select_count. A camera or recorder tile at
 * position 0 starts showCameraAction(); a capture that comes back is handed on by onCameraDone.
 */
public abstract class CITMediaPickerGridFragment extends Fragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";
    private static final int MODE_MULTI = 1;
    protected static final int COLUMNS = 3;
    private static final int REQUEST_CAPTURE = 100;
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED
    };

    protected int maxSelectCount;
    protected boolean isMultiMode;
    protected boolean showCamera;
    // Paths selected in multi mode, starting from default_result.
    private ArrayList<String> selected = new ArrayList<>();
    private CITMediaPickerSelectableAdapter adapter;
    private File captureFile;

    /**
     * The MediaStore table to list.
     */
    protected abstract Uri mediaUri();

    protected abstract CITMediaPickerSelectableAdapter createAdapter();

    protected abstract void onSingleSelected(String path);

    protected abstract void onSelected(String path);

    protected abstract void onUnselected(String path);

    /**
     * Whether a row whose file exists belongs in the grid; every one does unless a picker filters.
     */
    protected boolean accept(String path) {
        return true;
    }

    /**
     * Started by a tap on the camera or recorder tile; a picker with a tile calls startCapture.
     */
    protected void showCameraAction() {
    }

    /**
     * The empty file that the capture writes into.
     */
    protected File createCaptureFile() throws IOException {
        return null;
    }

    /**
     * Hands a finished capture to the activity.
     */
    protected void onCameraDone(File file) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        maxSelectCount = args.getInt(EXTRA_SELECT_COUNT, 1);
        isMultiMode = args.getInt(EXTRA_SELECT_MODE) == MODE_MULTI;
        showCamera = args.getBoolean(EXTRA_SHOW_CAMERA);
        ArrayList<String> defaultResult = args.getStringArrayList(EXTRA_DEFAULT_SELECTED_LIST);
        if (isMultiMode && defaultResult != null) {
            selected.addAll(defaultResult);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(COLUMNS);
        // Opaque, as the audio grid is added over the folder list.
        grid.setBackgroundColor(Color.WHITE);
        return grid;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        adapter.showSelectIndicator(isMultiMode);
        GridView grid = (GridView) view;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), mediaUri(), PROJECTION, null, null, PROJECTION[2] + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<CITMediaPickerMedia> media = new ArrayList<>();
        if (data != null && data.moveToFirst()) {
            do {
                String path = data.getString(data.getColumnIndexOrThrow(PROJECTION[0]));
                if (!TextUtils.isEmpty(path) && new File(path).isFile() && accept(path)) {
                    media.add(new CITMediaPickerMedia(path,
                            data.getString(data.getColumnIndexOrThrow(PROJECTION[1])),
                            data.getLong(data.getColumnIndexOrThrow(PROJECTION[2]))));
                }
            } while (data.moveToNext());
        }
        adapter.setData(media);
        adapter.setDefaultSelected(selected);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CITMediaPickerMedia media = adapter.getItem(position);
        String path = media == null ? null : media.path;
        if (isMultiMode && selected.contains(path)) {
            selected.remove(path);
            adapter.select(media);
            onUnselected(path);
        } else if (isMultiMode && selected.size() >= maxSelectCount) {
            Toast.makeText(getActivity(), getString(R.string.cit_msg_amount_limit, maxSelectCount), Toast.LENGTH_SHORT).show();
        } else if (media == null) {
            showCameraAction();
        } else if (!isMultiMode) {
            onSingleSelected(path);
        } else {
            selected.add(path);
            adapter.select(media);
            onSelected(path);
        }
    }

    /**
     * Starts the camera or recorder with EXTRA_OUTPUT set to a new capture file; a toast of
     * noAppMessage when no app takes the intent.
     */
    protected void startCapture(Intent intent, @StringRes int noAppMessage) {
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), noAppMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            captureFile = createCaptureFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (captureFile == null) {
            Toast.makeText(getActivity(), "Capture Error", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * In multi mode the capture first counts as selected, so the answer that the activity builds
     * from its list holds it; then the capture is handed on.
     */
    protected void onCaptured(File file) {
        if (isMultiMode) {
            selected.add(file.getAbsolutePath());
            onSelected(file.getAbsolutePath());
        }
        onCameraDone(file);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || captureFile == null) return;
        if (resultCode == Activity.RESULT_OK) {
            onCaptured(CITMediaPickerFileUtils.recordedFile(getActivity(), data, captureFile));
        } else {
            captureFile.delete();
        }
        captureFile = null;
    }
}
