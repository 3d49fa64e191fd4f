/*
 * Lists rows of MediaStore's external files table and filters them by extension in accept. With no
 * pick_file_type every path passes; otherwise only paths ending in a dot plus that extension pass,
 * compared in lower case. Picks go to CITMediaPickerFileActivity. No camera or capture hooks are
 * overridden here, and the adapter gets null as its third argument.
 */
package com.teldavo.utils.mediapicker.filepicker;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.teldavo.utils.mediapicker.CITMediaPickerGridFragment;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerFileGridAdapter;
import com.teldavo.utils.mediapicker.adapter.CITMediaPickerSelectableAdapter;

/**
 * File grid of CITMediaPickerFileActivity: every file MediaStore holds, or only those with the
 * extension pick_file_type (such as "pdf", in any case).
 */
public class CITMediaPickerFileFragment extends CITMediaPickerGridFragment {

    public interface Callback {
        void onSingleFileSelected(String path);

        void onFileSelected(String path);

        void onFileUnselected(String path);
    }

    private CITMediaPickerFileActivity activity;
    private String fileType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CITMediaPickerFileActivity) getActivity();
        // Null when the argument is absent, which accept treats the same as empty.
        fileType = getArguments().getString("pick_file_type");
    }

    @Override
    protected Uri mediaUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    protected boolean accept(String path) {
        // Type "PDF" accepts "/docs/Report.pdf" but rejects "/docs/pdf" and "/docs/report.pdfx",
        // since the dot is part of the match.
        return TextUtils.isEmpty(fileType) || path.toLowerCase().endsWith("." + fileType.toLowerCase());
    }

    @Override
    protected CITMediaPickerSelectableAdapter createAdapter() {
        return new CITMediaPickerFileGridAdapter(activity, COLUMNS, null);
    }

    @Override
    protected void onSingleSelected(String path) {
        activity.onSingleFileSelected(path);
    }

    @Override
    protected void onSelected(String path) {
        activity.onFileSelected(path);
    }

    @Override
    protected void onUnselected(String path) {
        activity.onFileUnselected(path);
    }
}
