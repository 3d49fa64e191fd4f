/*
 * Backs the file picker's grid, with an optional camera cell at position 0 that is off by default.
 * setData replaces the file list and drops selections. select and setDefaultSelected change the
 * selected set, matching entries by path, and refresh the grid. Each file cell shows a generic
 * icon, the name after the last slash of the path and the upper-cased text after its last dot. A
 * checkmark and mask mark selected entries, and the checkmark zooms in once per selection.
 */
package com.teldavo.utils.mediapicker.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;
import com.teldavo.utils.mediapicker.filepicker.CITMediaPickerFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CITMediaPickerFileGridAdapter extends BaseAdapter implements CITMediaPickerSelectableAdapter {
    /**
     * View type ids; getViewTypeCount returns 2, so the camera cell and the file cells are
     * recycled apart.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;
    private AdapterCallback callback;
    private Context mContext;
    private LayoutInflater mInflater;
    private boolean showCamera = false;
    private boolean showSelectIndicator = true;

    /**
     * May hold the caller's own list object after setData.
     */
    private List<CITMediaPickerMedia> mFiles = new ArrayList<>();
    /**
     * Entries from mFiles, compared with the media class's equals.
     */
    private List<CITMediaPickerMedia> mSelectedFiles =
            new ArrayList<>();

    /**
     * Screen width divided by column count with integer division, e.g. 1080 / 3 = 360.
     */
    final int mGridWidth;

    public interface AdapterCallback {
        void onDataAdded(CITMediaPickerMedia files);
    }

    /**
     * column must be non-zero, or the width division throws ArithmeticException.
     */
    public CITMediaPickerFileGridAdapter(CITMediaPickerFileActivity citFilePicker, int
            column, AdapterCallback adapterCallback) {
        callback = adapterCallback;
        mContext = citFilePicker;
        mInflater = (LayoutInflater) citFilePicker.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) citFilePicker.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // getSize needs API 13; older releases use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        resizeOptions.inSampleSize = 3;
        resizeOptions.inScaled = true;

        mGridWidth = width / column;
    }

    /**
     * 显示选择指示器
     *
     * @param b 是否显示
     */
    public void showSelectIndicator(boolean b) {
        // Stores the flag only; cells pick it up when they are next bound.
        showSelectIndicator = b;
    }

    public void setShowCamera(boolean b) {
        // No refresh when the value is unchanged.
        if (showCamera == b) return;

        showCamera = b;
        notifyDataSetChanged();
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * Adds the entry if absent, removes it if present, then refreshes.
     */
    public void select(CITMediaPickerMedia file) {
        if (mSelectedFiles.contains(file)) {
            mSelectedFiles.remove(file);
        } else {
            mSelectedFiles.add(file);
        }
        notifyDataSetChanged();
    }

    /**
     * Needs mFiles already set by setData; paths match ignoring case, unknown ones are skipped and
     * earlier selections stay.
     */
    public void setDefaultSelected(ArrayList<String> resultList) {
        for (String path : resultList) {
            CITMediaPickerMedia file = getFileByPath(path);
            if (file != null) {
                mSelectedFiles.add(file);
            }
        }
        if (mSelectedFiles.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * First case-insensitive path match, or null.
     */
    private CITMediaPickerMedia getFileByPath(String path) {
        if (mFiles != null && mFiles.size() > 0) {
            for (CITMediaPickerMedia file : mFiles) {
                if (file.path.equalsIgnoreCase(path)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Non-empty input replaces the list reference; null or empty clears the currently held list in
     * place.
     */
    public void setData(List<CITMediaPickerMedia> fileList) {
        mSelectedFiles.clear();
        if (fileList != null && fileList.size() > 0) {
            mFiles = fileList;
        } else {
            mFiles.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showCamera) {
            return position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // One more than the list size while the camera cell is shown.
        return mFiles != null ? showCamera ? mFiles.size() + 1 : mFiles.size() : 0;
    }

    @Override
    public CITMediaPickerMedia getItem(int i) {
        // Position 0 is the camera cell and returns null; other positions map to index minus one,
        // e.g. 4 gives mFiles index 3.
        if (showCamera) {
            if (i == 0) return null;
            return mFiles.get(i - 1);
        } else {
            return mFiles.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The camera cell is inflated anew on each call and keeps the layout's own size.
        if (isShowCamera() && position == 0) {
            view = mInflater.inflate(R.layout.cit_mediapicker_list_item_camera_video, viewGroup,
                    false);
            return view;
        } else {
            ViewHolder holder;
            // New views get a holder that sets itself as their tag; recycled views read it back.
            if (view == null) {
                view = mInflater.inflate(R.layout.cit_mediapicker_list_item_file, viewGroup,
                        false);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) holder.bindData(position);
            return view;
        }
    }

    class ViewHolder {
        ImageView fileIcon;
        ImageView indicator;
        View mask;
        TextView fileName, extension;

        ViewHolder(View view) {
            fileIcon = view.findViewById(R.id.videocover);
            indicator = view.findViewById(R.id.checkmark);
            fileName = view.findViewById(R.id.txtFileName);
            extension = view.findViewById(R.id.txtExtension);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        /**
         * Binds the selection state, then the name, extension and icon; positions with no item are
         * skipped.
         */
        void bindData(int position) {
            CITMediaPickerMedia data = getItem(position);
            if (data == null) return;
            if (showSelectIndicator) {
                indicator.setVisibility(View.VISIBLE);
                if (mSelectedFiles.contains(data)) {
                    mask.setVisibility(View.VISIBLE);
                    // An empty tag means the zoom-in has not yet run for this selection; the "IN"
                    // tag stops it from replaying on later binds.
                    if (TextUtils.isEmpty((CharSequence) indicator.getTag())) {
                        Animation ZoomIn = AnimationUtils.loadAnimation(mContext,
                                R.anim.cit_mediapicker_zoom_in);
                        indicator.setImageResource(R.drawable.cit_mediapicker_img_selected);
                        indicator.setVisibility(View.INVISIBLE);
                        indicator.startAnimation(ZoomIn);
                        indicator.setTag("IN");
                        ZoomIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                indicator.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                } else {
                    // Clearing the tag allows the animation to run again on the next selection.
                    mask.setVisibility(View.GONE);
                    indicator.setImageResource(R.drawable.cit_mediapicker_img_tran);
                    indicator.setTag(null);
                }
            } else {
                indicator.setVisibility(View.GONE);
            }

            File file = new File(data.path);
            if (file.exists()) {
                String uri = String.valueOf(Uri.fromFile(file));
                String decoded = Uri.decode(uri);
                // Keeps only the part after the last slash of the decoded file URI, e.g.
                // "docs/report.final.pdf" gives "report.final.pdf".
                decoded = decoded.substring(decoded.lastIndexOf("/") + 1, decoded.length());

                fileIcon.setImageResource(R.drawable.file_icon);

                fileName.setText(decoded);
                // Text after the last dot, e.g. "pdf" from "report.final.pdf"; with no dot,
                // lastIndexOf gives -1 and the whole name is kept.
                String fileExt = decoded.substring(decoded.lastIndexOf(".") + 1, decoded.length());

                // A name ending in a dot gives an empty extension, shown as blank.
                extension.setText(TextUtils.isEmpty(fileExt) ? "" : fileExt.toUpperCase());

            } else {

                // When the file is missing, the icon changes to the error drawable and the
                // texts of a reused cell are cleared.
                fileIcon.setImageResource(R.drawable.cit_mediapicker_default_error);
                fileName.setText("");
                extension.setText("");
            }

        }
    }

}
