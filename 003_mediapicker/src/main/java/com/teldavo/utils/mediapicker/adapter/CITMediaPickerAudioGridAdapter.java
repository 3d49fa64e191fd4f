/*
 * Backs the audio picker's grid with an optional recorder cell at position 0, followed by the
 * media list. setData replaces the list and clears selections. select and setDefaultSelected
 * change the selected set, matching entries by path, and call notifyDataSetChanged so getView
 * rebinds the cells. While showRecorder is true, getCount, getItemViewType and getItem all count
 * the extra leading cell, so the three must stay in step. Cells are square, with a side of screen
 * width divided by column count, computed once in the constructor.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldavo.utils.mediapicker.R;
import com.teldavo.utils.mediapicker.audiopicker.CITMediaPickerAudioActivity;
import com.teldavo.utils.mediapicker.bean.CITMediaPickerMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CITMediaPickerAudioGridAdapter extends BaseAdapter implements CITMediaPickerSelectableAdapter {
    /**
     * View type ids from getItemViewType; with getViewTypeCount returning 2, the recorder cell and
     * the audio cells are recycled in separate pools.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_NORMAL = 1;

    private AdapterCallback callback;
    private Context mContext;
    private CITMediaPickerAudioActivity citAudioPickerActivity;
    private LayoutInflater mInflater;
    private boolean showRecorder = true;
    private boolean showSelectIndicator = true;
    int checkedPosition = -1;

    /**
     * After setData this may be the caller's own list object, not a copy.
     */
    private List<CITMediaPickerMedia> mAudio = new ArrayList<>();
    /**
     * Entries taken from mAudio; contains and remove compare with the media class's equals.
     */
    private List<CITMediaPickerMedia> mSelectedAudio =
            new ArrayList<>();
    /**
     * Side in pixels of every square cell, fixed at construction.
     */
    final int mGridWidth;

    public interface AdapterCallback {
        void onDataAdded(CITMediaPickerMedia audio);
    }

    /**
     * Leaves callback null; otherwise the same setup as the four-argument constructor.
     */
    public CITMediaPickerAudioGridAdapter(CITMediaPickerAudioActivity citAudioPicker, boolean
            showRecorder, int column) {
        citAudioPickerActivity = citAudioPicker;
        mContext = citAudioPicker;
        mInflater = (LayoutInflater) citAudioPicker.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showRecorder = showRecorder;
        WindowManager wm = (WindowManager) citAudioPicker.getSystemService(Context.WINDOW_SERVICE);
        int width;
        // getSize needs API 13; older releases fall back to the deprecated getWidth.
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

        // Integer division drops the remainder, e.g. 1080 / 7 = 154; column must be non-zero or
        // this throws ArithmeticException.
        mGridWidth = width / column;
    }

    /**
     * Same as the three-argument constructor but also keeps the callback.
     */
    public CITMediaPickerAudioGridAdapter(CITMediaPickerAudioActivity citAudioPicker, boolean
            showRecorder, int column, AdapterCallback adapterCallback) {
        callback = adapterCallback;
        citAudioPickerActivity = citAudioPicker;
        mContext = citAudioPicker;
        mInflater = (LayoutInflater) citAudioPicker.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showRecorder = showRecorder;
        WindowManager wm = (WindowManager) citAudioPicker.getSystemService(Context.WINDOW_SERVICE);
        int width;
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
        // Only stores the flag; no refresh is triggered, so visible cells change on their next
        // bind.
        showSelectIndicator = b;
    }

    public void setshowRecorder(boolean b) {
        // Skips the refresh when nothing changes.
        if (showRecorder == b) return;

        showRecorder = b;
        notifyDataSetChanged();
    }

    public boolean isShowRecorder() {
        return showRecorder;
    }

    /**
     * Toggles: an already selected entry is removed, any other is added.
     */
    public void select(CITMediaPickerMedia image) {
        if (mSelectedAudio.contains(image)) {
            mSelectedAudio.remove(image);
        } else {
            mSelectedAudio.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Call after setData, which clears selections and supplies the list that paths are looked up
     * in; earlier selections are kept, and unknown paths are skipped.
     */
    public void setDefaultSelected(ArrayList<String> resultList) {
        for (String path : resultList) {
            CITMediaPickerMedia image = getAudioByPath(path);
            if (image != null) {
                mSelectedAudio.add(image);
            }
        }
        // Refreshes only if the selected set is non-empty.
        if (mSelectedAudio.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first entry whose path matches ignoring case, or null when none matches or the
     * list is empty.
     */
    private CITMediaPickerMedia getAudioByPath(String path) {
        if (mAudio != null && mAudio.size() > 0) {
            for (CITMediaPickerMedia audioClass : mAudio) {
                if (audioClass.path.equalsIgnoreCase(path)) {
                    return audioClass;
                }
            }
        }

        return null;
    }

    /**
     * Selections are dropped first because they refer to the old list; a null or empty argument
     * clears the current list in place instead of replacing it.
     */
    public void setData(List<CITMediaPickerMedia> audios) {
        mSelectedAudio.clear();
        if (audios != null && audios.size() > 0) {
            mAudio = audios;
        } else {
            mAudio.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showRecorder) {
            return position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getCount() {
        // With 5 entries and the recorder shown this gives 6; without it, 5.
        return mAudio != null ? showRecorder ? mAudio.size() + 1 : mAudio.size() : 0;
    }

    @Override
    public CITMediaPickerMedia getItem(int i) {
        // Position 0 is the recorder cell and has no item; later positions shift back by one, e.g.
        // position 3 maps to mAudio index 2.
        if (showRecorder) {
            if (i == 0) return null;
            return mAudio.get(i - 1);
        } else {
            return mAudio.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new recorder view is inflated on each call and resized to mGridWidth square.
        if (isShowRecorder() && position == 0) {
            view = mInflater.inflate(R.layout.cit_mediapicker_list_item_audio_recorder, viewGroup,
                    false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(mGridWidth, mGridWidth);
            } else {
                layoutParams.height = mGridWidth;
                layoutParams.width = mGridWidth;
            }
            view.setLayoutParams(layoutParams);
            return view;
        } else {
            ViewHolder holder;
            // Only freshly inflated item views get resized and a new holder; recycled ones reuse
            // the holder kept in their tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.cit_mediapicker_list_item_audio, viewGroup, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(mGridWidth, mGridWidth);
                } else {
                    layoutParams.height = mGridWidth;
                    layoutParams.width = mGridWidth;
                }
                view.setLayoutParams(layoutParams);
                holder = new ViewHolder(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) holder.bindData(position);
            return view;
        }
    }

    /**
     * Caches the child views of one cell and stores itself as the view's tag for reuse.
     */
    class ViewHolder {
        ImageView image;
        ImageView indicator;
        View mask;
        TextView txtSongName;
        RadioButton togleButtonPlayPause;

        ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            indicator = view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            txtSongName = view.findViewById(R.id.txtSongsName);
            togleButtonPlayPause = view.findViewById(R.id.toggle_btn_play_pause);
            view.setTag(this);
        }

        /**
         * Resolves the grid position through getItem, then sets the title, selection state and
         * thumbnail.
         */
        void bindData(int position) {
            CITMediaPickerMedia data = getItem(position);
            txtSongName.setText(data.name);
            if (data == null) return;
            if (showSelectIndicator) {
                indicator.setVisibility(View.VISIBLE);
                if (mSelectedAudio.contains(data)) {
                    mask.setVisibility(View.VISIBLE);
                    // The indicator's tag is empty until the zoom-in has run for this selection,
                    // so rebinding a selected cell does not replay it.
                    if (TextUtils.isEmpty((CharSequence) indicator.getTag())) {
                        Animation ZoomIn = AnimationUtils.loadAnimation(mContext,
                                R.anim.cit_mediapicker_zoom_in);
                        indicator.setImageResource(R.drawable.cit_mediapicker_img_selected);
                        // Hidden during the animation; the listener shows it when the animation
                        // ends.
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
                    mask.setVisibility(View.GONE);
                    // Resetting the tag lets the zoom-in play again the next time this cell shows
                    // a selected entry.
                    indicator.setImageResource(R.drawable.cit_mediapicker_img_tran);
                    indicator.setTag(null);
                }

            } else {
                indicator.setVisibility(View.GONE);
            }

            // Only existing files go to Glide; a missing path shows the fallback drawable
            // directly.
            File songFile = new File(data.path);
            if (songFile.exists()) {
                String uri = String.valueOf(Uri.fromFile(songFile));
                // The file URI is percent-decoded before loading, so the string passed to Glide
                // holds the plain path characters.
                String decoded = Uri.decode(uri);
                // Loaded at mGridWidth by mGridWidth, with the error drawable shown while loading
                // and on failure.
                Glide.with(mContext)
                        .load(decoded)
                        .error(R.drawable.cit_mediapicker_default_error)
                        .placeholder(R.drawable.cit_mediapicker_default_error)
                        .override(mGridWidth, mGridWidth)
                        .into(image);

            } else {
                image.setImageResource(R.drawable.default_error);
            }
        }
    }

    private void setchekced(ViewHolder holder) {

    }

    /**
     * Empties the selection without refreshing the grid.
     */
    public void clearList() {
        mSelectedAudio.clear();
    }

    /**
     * Takes an index into the audio list itself, not a grid position, so it is not shifted for the
     * recorder cell.
     */
    public String getAudioData(int position) {
        return mAudio.get(position).path;
    }

}
