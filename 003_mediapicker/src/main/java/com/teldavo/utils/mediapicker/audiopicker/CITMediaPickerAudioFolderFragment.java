/*
 * Shows every existing audio file on external storage grouped into folders, as the first screen of
 * the audio picker. A CursorLoader on the activity's LoaderManager queries MediaStore, and
 * onLoadFinished drops rows whose file is missing. It groups the remaining files by parent
 * directory into mResultFolder, which feeds the folder grid. Clicking a folder clears the host
 * activity's resultList and pushes a CITMediaPickerAudioFragment for that folder onto the back
 * stack, forwarding this fragment's select count, mode and recorder flag.
 */
package com.teldavo.utils.mediapicker.audiopicker;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerAudioFolderAdapter;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerAudioGridAdapter;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerFolder;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CITMediaPickerAudioFolderFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "CITMediaPickerAudioFolderFragment";
    // Saved-state key for the temp file
    private static final String KEY_TEMP_FILE = "key_temp_file";
    // intent params max select count
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    // intent params select mode: default single mode
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /**
     * Folder path for the next fragment; "All" when the clicked folder item is null.
     */
    public static final String EXTRA_PARENT_FOLDER = "parent_folder";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_result";

    public static final int MODE_MULTI = 1;

    // All audio loader ID.
    private static final int LOADER_ALL = 0;
    //folder audio loader ID
    private static final int LOADER_CATEGORY = 1;
    /**
     * Built once from the first non-empty load in first-seen order; each folder holds its files
     * and uses the first one seen as its cover.
     */
    private ArrayList<CITMediaPickerFolder> mResultFolder = new ArrayList<>();
    // Folder grid view
    private GridView mGridView;
    // Folder adapter
    private CITMediaPickerAudioFolderAdapter mFolderAdapter;
    private Button mPreviewBtn;

    /**
     * Receives the flat list of existing files on every load.
     */
    public CITMediaPickerAudioGridAdapter mAudioAdapter; // Create adapter for the CITMediaPickerAudioGridAdapter
    /**
     * Selection limit from the arguments, forwarded unchanged to the folder fragment.
     */
    private int mDesireAudioCount;
    int mode;
    /**
     * Set after the first non-empty load so that later loads do not add files into mResultFolder a
     * second time.
     */
    private boolean hasFolderGenned = false;

    private boolean mIsShowRecorder = false;

    /**
     * Only saved and restored with the instance state here.
     */
    private File mTmpFile;
    private CITMediaPickerAudioActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException for any other host; this fragment reads and clears
        // that host's resultList.
        activity = (CITMediaPickerAudioActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cit_mediapicker_fragment_audiofolder, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must be set before the view is created; the activity sets them before
        // committing this fragment.
        mDesireAudioCount = getArguments().getInt(EXTRA_SELECT_COUNT);
        mode = getArguments().getInt(EXTRA_SELECT_MODE);
        // The bottom bar stays hidden while folders are shown.
        activity.bottomBarVisibility(false);

        // A missing flag defaults to showing the recorder tile.
        mIsShowRecorder = getArguments().getBoolean(EXTRA_SHOW_CAMERA, true);

        mAudioAdapter = new CITMediaPickerAudioGridAdapter(activity, mIsShowRecorder, 3);
        // Selection indicators appear only in multi mode.
        mAudioAdapter.showSelectIndicator(mode == MODE_MULTI);

        mPreviewBtn = (Button) view.findViewById(R.id.preview);
        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        mGridView = (GridView) view.findViewById(R.id.grid);

        // Adapter listing the audio folders
        mFolderAdapter = new CITMediaPickerAudioFolderAdapter(activity, "Audio");
        // This grid lists folders, not files, and taps reach onItemClick.
        mGridView.setAdapter(mFolderAdapter);
        mGridView.setOnItemClickListener(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the path survives recreation and is read back in
        // onViewStateRestored.
        outState.putSerializable(KEY_TEMP_FILE, mTmpFile);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mTmpFile = (File) savedInstanceState.getSerializable(KEY_TEMP_FILE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a running loader with the same id rather than querying again.
        activity.getSupportLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Define the columns to be loaded and the projection of the query.
        String[] projection = new String[]{
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.MediaColumns.TITLE,
                MediaStore.Files.FileColumns.PARENT
        };
        // The Files table mixes all media types, so this selection keeps only the audio rows.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

        // For local storage
        Uri queryUri = MediaStore.Files.getContentUri("external");

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            CursorLoader cursorLoader = null;
            // LOADER_ALL returns every audio row, newest DATE_ADDED first, because projection[2]
            // is DATE_ADDED.
            if (id == LOADER_ALL)
                cursorLoader = new CursorLoader(CITMediaPickerAudioFolderFragment.this.activity, queryUri, projection, selection, null,
                        projection[2] + " DESC");
            else if (id == LOADER_CATEGORY) {
                // The category query filters on the MIME_TYPE column and matches the "path"
                // argument as a substring of the _ID column. args must be non-null for this id,
                // and any other id returns null.
                cursorLoader = new CursorLoader(CITMediaPickerAudioFolderFragment.this.activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                        projection[4] + ">0 AND " + projection[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"}, projection[2] + " DESC");
            }
            return cursorLoader;
        }

        private boolean fileExist(String path) {
            // Null or empty paths count as missing without touching the disk.
            return !TextUtils.isEmpty(path) && new File(path).exists();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, @Nullable Cursor data) {
            // A null or empty cursor leaves both adapters unchanged.
            if (data != null && data.getCount() > 0) {
                List<CITMediaPickerMedia> audioList = new ArrayList<>();

                data.moveToFirst();
                do {

                    // Fetch the audio file path.
                    String path = data.getString(data.getColumnIndexOrThrow(projection[1]));

                    // Fetch the audio file name.
                    String name = data.getString(data.getColumnIndexOrThrow(projection[5]));

                    File file = new File(path);

                    // Create audio
                    long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                    CITMediaPickerMedia audio = null;
                    // Rows whose file no longer exists are skipped in both the list and the
                    // folders.
                    if (fileExist(path)) {
                        audio = new CITMediaPickerMedia(path, name, dateTime);
                        audioList.add(audio);
                    }


                    // Folders are grouped only on the first load, from rows whose file exists.
                    // Later loads refresh the audio list alone.
                    if (!hasFolderGenned && audio != null) {
                        // get all folder data
                        File folderFile = new File(path).getParentFile(); // Parent Name = Folder Name.
                        if (folderFile != null && folderFile.exists()) {
                            String fp = folderFile.getAbsolutePath();
                            CITMediaPickerFolder f = getFolderByPath(fp);
                            // Newest rows come first, so the cover is the newest file per folder:
                            // /m/a.mp3, /m/b.mp3, /r/c.amr give folder m {a, b} with cover a and
                            // folder r {c} with cover c.
                            if (f == null) {
                                CITMediaPickerFolder audioFolder = new CITMediaPickerFolder();
                                audioFolder.name = folderFile.getName();
                                audioFolder.path = fp;
                                audioFolder.cover = audio;
                                List<CITMediaPickerMedia> audioList2 = new ArrayList<>();
                                audioList2.add(audio);
                                audioFolder.media = audioList2;
                                mResultFolder.add(audioFolder);
                            } else {
                                f.media.add(audio);
                            }
                        }
                    }
                } while (data.moveToNext());
                // Replaces the adapter data on each load rather than appending.
                mAudioAdapter.setData(audioList);
                if (!hasFolderGenned) {
                    // Set folder cover
                    mFolderAdapter.setData(mResultFolder);
                    hasFolderGenned = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };


    /**
     * Linear scan returning the first folder with an equal path; TextUtils.equals tolerates nulls,
     * and null means no match.
     */
    private CITMediaPickerFolder getFolderByPath(String path) {
        if (mResultFolder != null) {
            for (CITMediaPickerFolder folder : mResultFolder) {
                if (TextUtils.equals(folder.path, path)) {
                    return folder;
                }
            }
        }
        return null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing runs before the adapter check, so every click drops any earlier selection,
        // including preselected paths.
        activity.resultList.clear();
        if ((((GridView) parent).getAdapter()).equals(mFolderAdapter)) {
            // Display folder gallery.
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_SELECT_COUNT, mDesireAudioCount);
            bundle.putInt(EXTRA_SELECT_MODE, mode);
            bundle.putBoolean(EXTRA_SHOW_CAMERA, mIsShowRecorder);
            if (mFolderAdapter.getItem(position) == null) {
                bundle.putString(EXTRA_PARENT_FOLDER, "All");
            }
            else {
                bundle.putString(EXTRA_PARENT_FOLDER, mFolderAdapter.getItem(position).path);
            }

            CITMediaPickerAudioFragment fragment = new CITMediaPickerAudioFragment();
            fragment.setArguments(bundle);
            // add rather than replace keeps this fragment underneath, so back pops to it and the
            // activity's onBackPressed hides the bar.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack("CIT_AUDIO_FRAGMENT")
                    .add(R.id.image_grid, fragment)
                    .commitAllowingStateLoss();
        }

    }


}
