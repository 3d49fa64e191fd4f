package com.teldavo.utils.mediapicker.bean;

import android.text.TextUtils;

/**
 * One image, video, audio or file row. Two media are equal when their paths match, which the
 * adapters' contains and remove rely on.
 */
public class CITMediaPickerMedia {
    public String path;
    public String name;
    public long dateTime;

    public CITMediaPickerMedia(String path, String name, long dateTime) {
        this.path = path;
        this.name = name;
        this.dateTime = dateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CITMediaPickerMedia)) return false;
        return TextUtils.equals(((CITMediaPickerMedia) o).path, path);
    }
}
