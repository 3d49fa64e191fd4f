/*
 * Holds one media folder's name, path, cover item and media list, and treats two folders as equal
 * when their paths match.
 */
package com.teldavo.utils.mediapicker.bean;

import android.text.TextUtils;

import java.util.List;

public class CITMediaPickerFolder {
    /**
     * folder name
     */
    public String name;
    /**
     * folder path
     */
    public String path;
    /**
     * cover of folder
     */
    public CITMediaPickerMedia cover;

    public List<CITMediaPickerMedia> media;

    @Override
    public boolean equals(Object o) {
        // A non-folder argument throws ClassCastException at the cast; it is printed, and the
        // comparison falls back to object identity.
        try {
            CITMediaPickerFolder other = (CITMediaPickerFolder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
