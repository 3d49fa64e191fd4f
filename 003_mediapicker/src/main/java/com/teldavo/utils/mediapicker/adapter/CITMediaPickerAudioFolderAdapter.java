/*
 * Backs the audio picker's folder list. setData swaps in a new folder list and redraws, and
 * getView fills each row with a name and a count of non-null media followed by the word given to
 * the constructor. Position 0 is an extra "All" row whose count is the sum over every folder. So
 * getCount is one more than the number of folders, and getItem shifts positions down by one.
 */
package com.teldavo.utils.mediapicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerFolder;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder list of the audio picker. Position 0 is "All" (getItem gives null) and each further
 * position a folder; a row shows the name and how many items it holds, e.g. "3 Audio".
 */
public class CITMediaPickerAudioFolderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String mediaWord;
    private List<CITMediaPickerFolder> mFolders = new ArrayList<>();

    public CITMediaPickerAudioFolderAdapter(Context context, String mediaWord) {
        mInflater = LayoutInflater.from(context);
        this.mediaWord = mediaWord;
    }

    public void setData(List<CITMediaPickerFolder> folders) {
        // A null list becomes empty, so getCount then returns 1 and only the "All" row is shown.
        mFolders = folders != null ? folders : new ArrayList<CITMediaPickerFolder>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolders.size() + 1;
    }

    @Override
    public CITMediaPickerFolder getItem(int position) {
        // Position 0 has no folder behind it; position 3 maps to mFolders index 2.
        return position == 0 ? null : mFolders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows whose file was gone when the folders were built are not counted.
     */
    private static int countOf(CITMediaPickerFolder folder) {
        int count = 0;
        if (folder.media != null) {
            for (CITMediaPickerMedia media : folder.media) {
                if (media != null) count++;
            }
        }
        return count;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates only when no recycled row is passed in; both text views are rewritten on
            // every call, so a reused row never keeps an old name or count.
            view = mInflater.inflate(R.layout.cit_mediapicker_list_item_folder, viewGroup, false);
        }
        CITMediaPickerFolder folder = getItem(position);
        int count = 0;
        // For "All", the live items of every folder are added up: folders holding 2 and 3 non-null
        // media give "5 Audio" when the word is "Audio".
        if (folder == null) {
            for (CITMediaPickerFolder each : mFolders) count += countOf(each);
        } else {
            count = countOf(folder);
        }
        ((TextView) view.findViewById(R.id.name)).setText(folder == null ? "All" : folder.name);
        ((TextView) view.findViewById(R.id.size)).setText(count + " " + mediaWord);
        return view;
    }
}
