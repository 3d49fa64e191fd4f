/*
 * Shows a toast built from chained calls: on() takes a context, the setters record the message,
 * colours and duration, and show() displays it. Any colour setter switches the toast from the
 * platform's plain makeText toast to a custom view, built by getToastLayout, that holds one text
 * view on a rounded coloured background. Colour strings go through validateColour, which keeps the
 * current colour on bad input, while colour resources are resolved at once against the context.
 */
package com.teldavo.utils.alert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Library to show toast.<br/><br/>
 * Customizable items are, <br/>
 * <ul>
 * <li>Background color</li>
 * <li>Message text color</li>
 * </ul>
 */

public class CITToast {


    private Context mContext;
    /**
     * Starts empty, and the message setters ignore empty input, so an empty call keeps any earlier
     * message.
     */
    private String message = "";
    private int bgColor = Color.DKGRAY;
    private int messageColor = Color.WHITE;
    /**
     * Stays SIMPLE_TOAST until a colour setter runs, and the colour fields are only used once the
     * toast is CUSTOM_TOAST.
     */
    @ToastType
    private int toastType = SIMPLE_TOAST;
    @Duration
    private int toastDuration = LENGTH_SHORT;
    public static final int SIMPLE_TOAST = 0;
    public static final int CUSTOM_TOAST = 1;

    /**
     * These are the library's own values, mapped to the platform durations in show(), where any
     * value other than LENGTH_SHORT gives a long toast.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;


    protected CITToast(@NonNull Context context) {
        this.mContext = context;
    }

    /*
     * Return present class instance
	 */
    public static CITToast on(@NonNull Context context) {
        return new CITToast(context);
    }

    /*
     * To set toast message.
	 */
    public CITToast message(@NonNull String msg) {
        if (TextUtils.isEmpty(msg)) {
            return this;
        }

        this.message = msg;
        return this;
    }

    /*
         * To set toast message.
         */
    public CITToast message(@StringRes int msg) {
        // An unknown id makes getString throw Resources.NotFoundException before anything is
        // stored.
        if (TextUtils.isEmpty(mContext.getString(msg))) {
            return this;
        }

        this.message = mContext.getString(msg);
        return this;
    }

    /*
         * To set background color.
         */
    public CITToast setbgColour(@NonNull String bgColour) {
        // Switches to the custom toast even when the code is rejected; an empty string becomes
        // "#", length 1, and keeps the old colour.
        this.toastType = CUSTOM_TOAST;
        bgColor = validateColour(bgColour, bgColor);
        return this;
    }

    /*
         * To set background color resource.
         */
    public CITToast setbgColourResource(@ColorRes int bgColour) {
        this.toastType = CUSTOM_TOAST;
        // Resolved now against mContext, so the resource must exist for that context.
        bgColor = ActivityCompat.getColor(mContext, bgColour);
        return this;
    }

    /*
       * To set background color.
       */
    public CITToast setbgColour(@ColorInt int bgColour) {
        this.toastType = CUSTOM_TOAST;
        bgColor = bgColour;
        return this;
    }

    /*
         * To set message color.
         */
    public CITToast setMessageColour(@NonNull String msgColor) {
        this.toastType = CUSTOM_TOAST;
        messageColor = validateColour(msgColor, messageColor);
        return this;
    }

    /*
         * To set message color resource.
         */
    public CITToast setMessageColourResource(@ColorRes int msgColor) {
        this.toastType = CUSTOM_TOAST;
        messageColor = ActivityCompat.getColor(mContext, msgColor);
        return this;
    }

    /*
       * To set message color.
       */
    public CITToast setMessageColour(@ColorInt int msgColor) {
        this.toastType = CUSTOM_TOAST;
        messageColor = msgColor;
        return this;
    }

    /*
         * To set toast duration. It's the same as native toast.
         */
    public CITToast setDuration(@Duration int duration) {
        this.toastDuration = duration;
        return this;
    }

    /*
     * To show the toast. It should be called.
	 */
    public void show() {
        if (toastType == CUSTOM_TOAST) {
            Toast toast = new Toast(mContext);

            // The view is built here, so the message and colours are fixed at the moment show() is
            // called.
            View view = getToastLayout();
            toast.setView(view);
            toast.setDuration(toastDuration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
        } else
            Toast.makeText(mContext, message, toastDuration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /*
     * Create toast layout with all the changes.
	 */
    @SuppressLint("NewApi")
    private View getToastLayout() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgParam.gravity = android.view.Gravity.CENTER;

        TextView text = new TextView(mContext);
        // Padding and corner radius are raw pixel values with no density scaling, while
        // setTextSize(float) uses scaled pixels.
        text.setPadding(45, 20, 45, 20);
        text.setText(message);
        text.setTextSize(15f);
        text.setTextColor(messageColor);
        linearLayout.addView(text, imgParam);

        final GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(50);
        shape.setColor(bgColor);

        // setBackground exists only from API 16; on older versions the call fails with
        // NoSuchMethodError, an Error, and the second catch falls back to setBackgroundDrawable.
        try {
            linearLayout.setBackground(shape);
        } catch (Exception e) {
            linearLayout.setBackgroundDrawable(shape);
        } catch (Error e) {
            linearLayout.setBackgroundDrawable(shape);
        }

        return linearLayout;
    }

    /*
         *  Validates colour code.
         */
    @ColorInt
    private int validateColour(String colourCode, @ColorInt int defaultColour) {
        // For example, "abc" gains a "#" and, at length 4, expands to "#aabbcc". "#ZZZ" expands to
        // "#ZZZZZZ", which parseColor rejects, so defaultColour is returned.
        if (!colourCode.startsWith("#")) {
            colourCode = "#" + colourCode;
        }

        int clrLength = colourCode.length();

        if (clrLength != 4 && clrLength != 5 && clrLength != 7 && clrLength != 9)
            return defaultColour;

        // #RGB and #ARGB are short for #RRGGBB and #AARRGGBB; a code that is not hex keeps
        // defaultColour.
        if (clrLength < 7) colourCode = colourCode.replaceAll("([^#])", "$1$1");
        try {
            return Color.parseColor(colourCode);
        } catch (IllegalArgumentException e) {
            return defaultColour;
        }
    }

    /**
     * Limits toastType values for lint checks only, and source retention leaves nothing at
     * runtime.
     */
    @IntDef({SIMPLE_TOAST, CUSTOM_TOAST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {
    }

    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }
}
