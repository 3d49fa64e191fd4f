package com.teldavo.utils.mediapicker.adapter;

import android.widget.ListAdapter;

import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * What CITMediaPickerGridFragment needs of a picker's grid adapter. getItem returns null for the
 * camera or recorder tile.
 */
public interface CITMediaPickerSelectableAdapter extends ListAdapter {

    void showSelectIndicator(boolean b);

    void select(CITMediaPickerMedia media);

    void setDefaultSelected(ArrayList<String> resultList);

    void setData(List<CITMediaPickerMedia> media);

    @Override
    CITMediaPickerMedia getItem(int position);
}
