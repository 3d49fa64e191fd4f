/*
 * Supplies the image and video grid. setData replaces the list and drops the selection, select
 * toggles one item, and setDefaultSelected marks the items whose paths appear in a given list.
 * getView draws each cell with its check mark, mask and a Glide thumbnail sized to one column of
 * the screen width. With showCamera on, position 0 is a separate view type inflated from the
 * constructor's layout, and each media position is one above its list index. Selected items are
 * matched through CITMediaPickerMedia.equals, which compares paths, and every change to the
 * selection redraws the grid.
 */
package com.teldavo.utils.mediapicker.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for images and videos, each shown by a Glide thumbnail. An optional camera tile
 * (the layout given to the constructor) at position 0 moves every item down by one position.
 */
public class CITMediaPickerMediaGridAdapter extends BaseAdapter implements CITMediaPickerSelectableAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;

    private Context mContext;
    private LayoutInflater mInflater;
    private boolean showCamera;
    private boolean showSelectIndicator = true;
    private int cameraLayout;

    private List<CITMediaPickerMedia> mMedia = new ArrayList<>();
    private List<CITMediaPickerMedia> mSelectedMedia = new ArrayList<>();

    /**
     * Fixed at construction from the display width at that moment, so later rotation does not
     * resize thumbnails.
     */
    final int mGridWidth;

    public CITMediaPickerMediaGridAdapter(Context context, boolean showCamera, int column,
                                          @LayoutRes int cameraLayout) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        this.cameraLayout = cameraLayout;
        // Integer division drops the remainder: a 1080-pixel-wide display in 3 columns gives 360,
        // and in 7 columns gives 154; column must be positive.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // Side of a square cell in pixels.
        mGridWidth = size.x / column;
    }

    @Override
    public void showSelectIndicator(boolean b) {
        showSelectIndicator = b;
    }

    @Override
    public void select(CITMediaPickerMedia media) {
        // Because equals compares paths, a different object with the same path toggles the
        // existing entry off.
        if (mSelectedMedia.contains(media)) {
            mSelectedMedia.remove(media);
        } else {
            mSelectedMedia.add(media);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths are matched case-insensitively against the current list; call it after setData.
     */
    @Override
    public void setDefaultSelected(ArrayList<String> resultList) {
        // The contains check keeps one entry per media even when the list names a path twice or in
        // different case, e.g. "/a/B.jpg" and "/a/b.jpg" both mark the same item once.
        for (String path : resultList) {
            for (CITMediaPickerMedia media : mMedia) {
                if (media.path.equalsIgnoreCase(path) && !mSelectedMedia.contains(media)) {
                    mSelectedMedia.add(media);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<CITMediaPickerMedia> media) {
        // The selection is cleared before the swap, so setDefaultSelected must be called again
        // after each setData to restore the marks.
        mSelectedMedia.clear();
        mMedia = media != null ? media : new ArrayList<CITMediaPickerMedia>();
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only with showCamera, uses the camera type. Together with the count
        // of 2 this lets ListView recycle camera and image cells separately.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        return showCamera ? mMedia.size() + 1 : mMedia.size();
    }

    @Override
    public CITMediaPickerMedia getItem(int i) {
        if (showCamera) {
            // With the camera shown, position 0 gives null and position 1 gives mMedia index 0.
            return i == 0 ? null : mMedia.get(i - 1);
        }
        return mMedia.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // A recycled camera view is returned unchanged because it holds no per-item data.
            return view != null ? view : mInflater.inflate(cameraLayout, viewGroup, false);
        }
        if (view == null) {
            view = mInflater.inflate(R.layout.cit_mediapicker_list_item_image, viewGroup, false);
        }
        CITMediaPickerMedia data = getItem(position);
        boolean selected = mSelectedMedia.contains(data);
        ImageView indicator = (ImageView) view.findViewById(R.id.checkmark);
        // With the indicator off, neither the check mark nor the mask shows, even for selected
        // items.
        indicator.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
        indicator.setImageResource(selected ? R.drawable.cit_mediapicker_img_selected : R.drawable.cit_mediapicker_img_tran);
        view.findViewById(R.id.mask).setVisibility(showSelectIndicator && selected ? View.VISIBLE : View.GONE);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        File file = new File(data.path);
        // Existing files are loaded by Glide at mGridWidth square, with the error drawable as
        // placeholder; a path whose file is gone gets a fixed error image and no load.
        if (file.exists()) {
            Glide.with(mContext)
                    .load(file)
                    .error(R.drawable.cit_mediapicker_default_error)
                    .placeholder(R.drawable.cit_mediapicker_default_error)
                    .override(mGridWidth, mGridWidth)
                    .into(image);
        } else {
            image.setImageResource(R.drawable.default_error);
        }
        return view;
    }
}
