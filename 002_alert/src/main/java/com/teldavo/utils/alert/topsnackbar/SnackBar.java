package com.teldavo.utils.alert.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavo.utils.alert.R;

/**
 * A snack bar that shows an inflated tsnackbar layout at the top or the bottom edge of a root
 * ViewGroup. The layout holds the message (snackbar_text) and the action button (snackbar_action).
 */
public class SnackBar {

    /**
     * LENGTH_SHORT closes the bar by itself after SHORT_DURATION_MS. Any other duration, such as
     * LENGTH_INDEFINITE, keeps the bar until its action is clicked.
     */
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_INDEFINITE = -2;
    private static final long SHORT_DURATION_MS = 1500;

    private final ViewGroup rootView;
    private final View layout;
    private final int duration;
    private final boolean onTop;
    private final Button actionView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    private SnackBar(View rootView, View layout, CharSequence text, int duration, String position) {
        // The root must be a ViewGroup, as the layout is added to it as a child.
        this.rootView = (ViewGroup) rootView;
        this.layout = layout;
        this.duration = duration;
        this.onTop = "TOP".equalsIgnoreCase(position);
        ((TextView) layout.findViewById(R.id.snackbar_text)).setText(text);
        actionView = (Button) layout.findViewById(R.id.snackbar_action);
    }

    /**
     * @param rootView ViewGroup the bar is added to
     * @param layout   inflated tsnackbar_layout or tsnackbar_top_layout
     * @param text     message
     * @param duration LENGTH_SHORT or LENGTH_INDEFINITE (until the action is clicked)
     * @param position "TOP" or "BOTTOM"
     * @return SnackBar, not yet shown
     */
    public static SnackBar make(@NonNull View rootView, @NonNull View layout, @NonNull CharSequence text,
                                int duration, @NonNull String position) {
        return new SnackBar(rootView, layout, text, duration, position);
    }

    /**
     * Shows the action button. A click runs the listener and then closes the bar.
     */
    public SnackBar setAction(CharSequence text, final View.OnClickListener listener) {
        actionView.setText(text);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClick(view);
                dismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        return this;
    }

    public SnackBar setActionTextColor(@ColorInt int color) {
        actionView.setTextColor(color);
        return this;
    }

    public SnackBar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The inflated layout, whose background is the bar's background.
     */
    public View getView() {
        return layout;
    }

    /**
     * Adds the layout as the root's last child, so it is drawn over the root's other children and
     * over older bars. A top bar in a LinearLayout root, which stacks its children, comes first.
     */
    public void show() {
        if (layout.getParent() != null) return;
        rootView.addView(layout, onTop && rootView instanceof LinearLayout ? 0 : rootView.getChildCount());
        if (duration == LENGTH_SHORT) handler.postDelayed(timeout, SHORT_DURATION_MS);
        if (callback != null) callback.onShown(this);
    }

    /**
     * True while the bar is on a window; a bar left on the root of a closed screen is not shown.
     */
    public boolean isShown() {
        return layout.getParent() != null && layout.getWindowToken() != null;
    }

    private void dismiss(int event) {
        handler.removeCallbacks(timeout);
        if (layout.getParent() == null) return;
        rootView.removeView(layout);
        if (callback != null) callback.onDismissed(this, event);
    }

    /**
     * Told when the bar shows and when it closes; both are empty by default.
     */
    public static class Callback {
        public static final int DISMISS_EVENT_ACTION = 1;
        public static final int DISMISS_EVENT_TIMEOUT = 2;

        public void onShown(SnackBar snackBar) {
        }

        public void onDismissed(SnackBar snackBar, int event) {
        }
    }
}
