/*
 * Builds and shows a Material Snackbar through a fluent builder. on(view) captures the anchor
 * view, the chained setters store message, action text, colours, position and dismiss mode in
 * fields, and show() turns those fields into a Snackbar. String colours pass through
 * validateColour and keep the current value on bad input, while resource colours are resolved at
 * once from the anchor view's resources. One optional listener receives the action click and the
 * dismissal, both tagged with the stored requestCode. show() reads the fields when it is called,
 * so each call builds a new Snackbar from whatever settings exist then.
 */
package com.teldavo.utils.alert;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This Util to work with the Snackbar
 */

public class CITSnackBar {

    /**
     * Only SHOW_ON_TOP changes the layout; any other value passed to displayAt leaves the Snackbar
     * at its default bottom placement.
     */
    public static final int SHOW_ON_TOP = 0;
    public static final int SHOW_ON_BOTTOM = 1;

    private boolean isAutoDismiss = true;
    private int displayPosition = CITSnackBar.SHOW_ON_BOTTOM;
    private String message;
    /**
     * Passed back to the listener on click and dismissal; it stays null unless the two-argument
     * getCallBack set it.
     */
    private String requestCode;
    private String actionButton;
    private View rootView;
    @ColorInt
    private int bgColor = Color.parseColor("#515658");
    @ColorInt
    private int actionColor = Color.parseColor("#FFCE46");
    @ColorInt
    private int messageColour = Color.parseColor("#FFFFFF");
    /**
     * Used when message is null or empty, so show() never builds an empty Snackbar text.
     */
    private final String defaultMessage = "Alert..!";
    private CITSnackListener listner;

    protected CITSnackBar(@NonNull View view) {
        rootView = view;
    }

    /**
     * Get view context to build Snackbar
     *
     * @param rootView rootView of your CoordinatorLayout
     * @return CITSnackBar object
     */
    public static CITSnackBar on(@NonNull View rootView) {
        return new CITSnackBar(rootView);
    }

    public CITSnackBar message(@NonNull String message) {
        this.message = message;
        return this;

    }

    public CITSnackBar actionTitle(@NonNull String actionButton) {
        this.actionButton = actionButton;
        return this;
    }

    public CITSnackBar messageTextColour(@NonNull String messageTextColour) {
        // An empty string is ignored and keeps the current colour; an unparseable one also keeps
        // it, because validateColour is given the current colour as its fallback.
        if (TextUtils.isEmpty(messageTextColour))
            return this;
        this.messageColour = validateColour(messageTextColour, messageColour);
        return this;
    }

    public CITSnackBar messageTextColour(@ColorRes int messageTextColour) {
        // Zero is treated as no resource and leaves the colour unchanged. The colour is resolved
        // now from rootView's resources, not at show(); API 23 and up use the two-argument
        // getColor with no theme, older levels the one-argument form.
        if (messageTextColour == 0)
            return this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.messageColour = rootView.getResources().getColor(messageTextColour, null);
        } else {
            this.messageColour = rootView.getResources().getColor(messageTextColour);
        }
        return this;
    }

    public CITSnackBar actionTitleColor(@NonNull String actionTitleColour) {
        if (TextUtils.isEmpty(actionTitleColour))
            return this;
        this.actionColor = validateColour(actionTitleColour, actionColor);
        return this;

    }

    public CITSnackBar actionTitleColor(@ColorRes int actionTitleColour) {
        if (actionTitleColour == 0)
            return this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.actionColor = rootView.getResources().getColor(actionTitleColour, null);
        } else {
            this.actionColor = rootView.getResources().getColor(actionTitleColour);
        }
        return this;
    }

    public CITSnackBar backgroundColour(@NonNull String bgColour) {
        if (TextUtils.isEmpty(bgColour))
            return this;
        this.bgColor = validateColour(bgColour, bgColor);
        return this;
    }

    public CITSnackBar backgroundColour(@ColorRes int bgColour) {
        if (bgColour == 0)
            return this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.bgColor = rootView.getResources().getColor(bgColour, null);
        } else {
            this.bgColor = rootView.getResources().getColor(bgColour);
        }
        return this;
    }

    /**
     * To set display position
     *
     * @param position In Top or In Bottom
     * @return CITSnackBar object
     */
    public CITSnackBar displayAt(@CITSnackBar.Position int position) {
        this.displayPosition = position;
        return this;
    }

    /**
     * Replaces any earlier listener. The click listener and snackBarListner read these fields when
     * they fire, so a later call also redirects the callbacks of a Snackbar already shown.
     */
    public CITSnackBar getCallBack(@NonNull String requestCode, @NonNull CITSnackListener listener) {
        this.requestCode = requestCode;
        this.listner = listener;
        return this;
    }

    /**
     * Leaves requestCode as it was, which is null if it was never set.
     */
    public CITSnackBar getCallBack(@NonNull CITSnackListener listener) {
        this.listner = listener;
        return this;
    }


    /**
     * To allow snack bar to disappear automatically
     *
     * @param value boolean
     * @return CITSnackBar object
     */
    public CITSnackBar setAutoDismiss(boolean value) {
        this.isAutoDismiss = value;
        return this;
    }

    /**
     * Returns the shown Snackbar typed as Object, so callers must cast it to dismiss it later.
     */
    public Object show() {
        if (rootView == null) {
            throw new NullPointerException("Root view should not be null");
        }
        return createSnackBar();
    }


    private Snackbar createSnackBar() {
        int snackBarBehaviour;
        // Auto-dismissing maps to LENGTH_SHORT and manual to LENGTH_INDEFINITE; for example,
        // isAutoDismiss true with actionButton "Retry" becomes LENGTH_INDEFINITE on the next line.
        snackBarBehaviour = isAutoDismiss ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_INDEFINITE;
        // a snackbar with an action stays until it is dismissed
        snackBarBehaviour = (snackBarBehaviour == Snackbar.LENGTH_SHORT && !TextUtils.isEmpty(actionButton)) ? Snackbar.LENGTH_INDEFINITE : snackBarBehaviour;
        // The message text carries its own colour span, so messageColour applies without reaching
        // into the Snackbar's internal TextView.
        Snackbar snackbar = Snackbar.make(rootView, getSpannableText(TextUtils.isEmpty(message) ? defaultMessage : message, messageColour), snackBarBehaviour);
        if (!TextUtils.isEmpty(actionButton)) {
            snackbar.setAction(actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listner != null)
                        listner.onPerformClick(requestCode, actionButton);
                }
            });
        }
        snackbar.setActionTextColor(actionColor);
        snackbar.setCallback(snackBarListner);
        View snackBarView = snackbar.getView();
        // Colouring the Snackbar's root view replaces its default background.
        snackBarView.setBackgroundColor(bgColor);

        if (displayPosition == SHOW_ON_TOP) {
            // The snackbar's view sits in the nearest CoordinatorLayout or, without one, in a
            // FrameLayout such as the content frame.
            ViewGroup.LayoutParams params = snackBarView.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams)
                ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
            else
                ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
            // Setting the params again makes the container lay the view out with the new top
            // gravity.
            snackBarView.setLayoutParams(params);
        }
        snackbar.show();
        return snackbar;
    }


    private Snackbar.Callback snackBarListner = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            // onDismissed runs for every way the Snackbar leaves the screen, including timeout,
            // swipe and an action tap, so after onPerformClick the listener also receives
            // onDismissSnack.
            super.onDismissed(snackbar, event);
            if (listner != null)
                listner.onDismissSnack(requestCode);
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
        }
    };

    private static SpannableStringBuilder getSpannableText(String msg, @ColorInt int textColour) {
        SpannableStringBuilder snackText = new SpannableStringBuilder();
        snackText.append(msg);
        // The span covers index 0 to the full length; SPAN_EXCLUSIVE_EXCLUSIVE leaves any text
        // later inserted at either end uncoloured.
        snackText.setSpan(new ForegroundColorSpan(textColour), 0, snackText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return snackText;
    }

    @ColorInt
    private int validateColour(String colourCode, @ColorInt int defaultColour) {
        // The hash is added only when absent, so "FFF" and "#FFF" both reach the switch as "#FFF".
        if (!colourCode.startsWith("#")) {
            colourCode = "#" + colourCode;
        }
        // Only lengths 4, 5, 7 and 9 (including the '#') are passed to Color.parseColor; any other
        // length, or a code that is not hex, keeps defaultColour. For example, "FFCE46" becomes
        // "#FFCE46", which is 7 characters long and gets parsed.
        switch (colourCode.length()) {
            case 4:
            case 5:
                // #RGB and #ARGB are short for #RRGGBB and #AARRGGBB; falls through.
                colourCode = colourCode.replaceAll("([^#])", "$1$1");
            case 7:
            case 9:
                try {
                    return Color.parseColor(colourCode);
                } catch (IllegalArgumentException e) {
                    return defaultColour;
                }
        }
        return defaultColour;
    }

    /**
     * With SOURCE retention this marker annotation exists only in source and is absent from
     * compiled classes and at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }

}
