/*
 * Builds and shows a styled snack bar through a fluent builder. on() wraps a root view, the
 * chained setters record the message, colours, action title, position, dismissal mode and
 * listener, and show() turns them into a SnackBar. Each colour setter takes either a colour
 * string, checked by validateColour, or a colour resource resolved at once against the current
 * context. The last snack bar shown by any instance is kept in a static field, and the
 * single-instance check reads it. Action clicks and dismissals go to the optional CITSnackListener
 * along with the stored request code.
 */
package com.teldavo.utils.alert;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldavo.utils.alert.topsnackbar.SnackBar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CITSnackBar {

    public static final int SHOW_ON_TOP = 0;
    public static final int SHOW_ON_BOTTOM = 1;
    /**
     * Shared by all instances and overwritten on every bar shown, so a bar shown by another
     * instance also counts for the single-instance check.
     */
    private static SnackBar snackbar;
    private View rootView;
    private Context mContext;
    private String message;
    @ColorInt
    private int bgColor = Color.parseColor("#515658");
    @ColorInt
    private int actionColor = Color.parseColor("#FFCE46");
    @ColorInt
    private int messageColour = Color.parseColor("#FFFFFF");
    private String actionButton;
    private CITSnackListener listner;
    /**
     * True gives a short bar and false an indefinite one, but an action title turns a short
     * duration into an indefinite one.
     */
    private boolean isAutoDismiss = true;
    /**
     * Stays null when only the listener-only getCallBack overload is used, so the callbacks then
     * receive null.
     */
    private String requestCode;
    private final String defaultMessage = "Alert..!";
    private boolean singleInstance = false;
    /**
     * Any value other than SHOW_ON_TOP is treated as bottom in createSnackBar.
     */
    private int displayPosition = SHOW_ON_BOTTOM;

    /**
     * The context comes from the root view and can be replaced later with withContext.
     */
    protected CITSnackBar(@NonNull View rootView) {
        this.mContext = rootView.getContext();
        this.rootView = rootView;
    }

    public static CITSnackBar on(@NonNull View rootView) {
        return new CITSnackBar(rootView);
    }

    public CITSnackBar message(@NonNull String message) {
        this.message = message;
        return this;
    }

    /**
     * Replaces the context used to inflate the layout and to look up colour resources; the
     * resource colour setters resolve when they are called, so this must come before them to
     * affect them.
     */
    public CITSnackBar withContext(@NonNull Context mContext) {
        this.mContext = mContext;
        return this;
    }

    public CITSnackBar actionTitle(@NonNull String actionButton) {
        this.actionButton = actionButton;
        return this;
    }

    public CITSnackBar messageTextColour(@NonNull String messageTextColour) {
        if (TextUtils.isEmpty(messageTextColour)) {
            return this;
        }

        // A code that is not hex or has the wrong length leaves the current message colour
        // unchanged.
        messageColour = validateColour(messageTextColour, messageColour);

        return this;
    }

    public CITSnackBar setSingleInstance(boolean isSingleInstance) {
        this.singleInstance = isSingleInstance;
        return this;
    }

    public CITSnackBar messageTextColour(@ColorRes int messageTextColour) {
        // Zero is never a valid resource id, so it is treated as no change.
        if (messageTextColour == 0) {
            return this;
        }

        // From Android M the overload with a theme argument is used, where null means no theme;
        // older versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messageColour = mContext.getResources().getColor(messageTextColour, null);
        } else {
            messageColour = mContext.getResources().getColor(messageTextColour);
        }

        return this;
    }

    public CITSnackBar actionTitleColor(@NonNull String actionTitleColour) {
        if (TextUtils.isEmpty(actionTitleColour)) {
            return this;
        }

        actionColor = validateColour(actionTitleColour, actionColor);
        return this;
    }

    public CITSnackBar actionTitleColor(@ColorRes int actionTitleColour) {
        if (actionTitleColour == 0) {
            return this;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            actionColor = mContext.getResources().getColor(actionTitleColour, null);
        } else {
            actionColor = mContext.getResources().getColor(actionTitleColour);
        }

        return this;
    }

    public CITSnackBar backgroundColour(@NonNull String bgColour) {
        if (TextUtils.isEmpty(bgColour)) {
            return this;
        }

        bgColor = validateColour(bgColour, bgColor);
        return this;
    }

    public CITSnackBar backgroundColour(@ColorRes int bgColour) {
        if (bgColour == 0) {
            return this;
        }

        // Resolved now against mContext, unlike the string form, which needs no context.
        bgColor = ActivityCompat.getColor(mContext, bgColour);
        return this;
    }

    public CITSnackBar displayAt(@Position int displayPosition) {
        this.displayPosition=displayPosition;
        return this;
    }

    /**
     * requestCode is handed back unchanged in every listener call, so one listener can tell
     * several bars apart.
     */
    public CITSnackBar getCallBack(@NonNull String requestCode, @NonNull CITSnackListener listener) {
        this.requestCode = requestCode;
        this.listner = listener;
        return this;
    }

    public CITSnackBar getCallBack(@NonNull CITSnackListener listener) {
        this.listner = listener;
        return this;
    }

    public CITSnackBar setAutoDismiss(boolean isAutoDismiss) {
        this.isAutoDismiss = isAutoDismiss;
        return this;
    }

    public SnackBar show() {

        if (rootView == null) {
            throw new NullPointerException("Root view should not be null");
        }

        return createSnackBar();
    }

    private SnackBar createSnackBar() {

        // Returns null without showing anything, so callers of show() must handle a null result
        // when single-instance mode is on.
        if (singleInstance && snackbar != null && snackbar.isShown()) {
            return null;
        }

        String snackPosition = (displayPosition == SHOW_ON_TOP ? "TOP" : "BOTTOM");

        // For example, setAutoDismiss(true) with the action title "Retry" ends as
        // LENGTH_INDEFINITE, while setAutoDismiss(true) with no title stays LENGTH_SHORT, and
        // setAutoDismiss(false) is always indefinite.
        int snackBarBehaviour = (isAutoDismiss ? SnackBar.LENGTH_SHORT : SnackBar.LENGTH_INDEFINITE);

        // If an action button is set, the snack bar stays until dismissed
        snackBarBehaviour = (snackBarBehaviour == SnackBar.LENGTH_SHORT && !TextUtils.isEmpty(actionButton) ? SnackBar.LENGTH_INDEFINITE : snackBarBehaviour);

        View layout;
        // Top and bottom bars use different layouts. rootView is cast to ViewGroup to be the
        // parent for inflation, with attachToRoot false, so a root view that is not a ViewGroup
        // throws ClassCastException here.
        if (snackPosition.equalsIgnoreCase("TOP"))
            layout = LayoutInflater.from(mContext).inflate(R.layout.tsnackbar_top_layout, (ViewGroup) this.rootView, false);
        else
            layout = LayoutInflater.from(mContext).inflate(R.layout.tsnackbar_layout, (ViewGroup) this.rootView, false);


        // A null or empty message falls back to defaultMessage, and the text is coloured by a span
        // over its whole length.
        snackbar = SnackBar.make(this.rootView, layout, getSpannableText(TextUtils.isEmpty(message) ? defaultMessage : message, messageColour), snackBarBehaviour, snackPosition);


        if (!TextUtils.isEmpty(actionButton)) {
            snackbar.setAction(actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action title itself is passed as the message argument.
                    if (listner != null)
                        listner.onPerformClick(requestCode, actionButton);
                }
            });
        }

        snackbar.setActionTextColor(actionColor);
        // Set on every bar, so dismissals reach the listener even when no action button was added.
        snackbar.setCallback(snackBarListner);

        // Changing background color
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(bgColor);

        // Show message
        snackbar.show();
        return snackbar;
    }

    /**
     * Reads listner and requestCode when the event fires, so a listener set after show() is still
     * told of the dismissal.
     */
    private SnackBar.Callback snackBarListner = new SnackBar.Callback() {

        @Override
        public void onDismissed(SnackBar snackbar, int event) {
            super.onDismissed(snackbar, event);
            if (listner != null)
                listner.onDismissSnack(requestCode);
        }

        @Override
        public void onShown(SnackBar snackbar) {
            super.onShown(snackbar);
        }
    };

    /*
    *  Changes Message text to Spannable string
     */
    private static SpannableStringBuilder getSpannableText(String msg, @ColorInt int textColour) {
        SpannableStringBuilder snackText = new SpannableStringBuilder();
        snackText.append(msg);
        // The span covers index 0 to the full length, and the exclusive flags keep text later
        // inserted at either end uncoloured.
        snackText.setSpan(new ForegroundColorSpan(textColour), 0, snackText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return snackText;
    }

    @ColorInt
    private int validateColour(String colourCode, @ColorInt int defaultColour) {
        // For example, "F0A" becomes "#F0A", length 4, and expands to "#FF00AA". "80FFFFFF"
        // becomes "#80FFFFFF", length 9, and is parsed as it stands. "#12345", length 6, returns
        // defaultColour.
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
     * Limits displayAt arguments to the two position constants for lint checks, and source
     * retention leaves nothing at runtime.
     */
    @IntDef({SHOW_ON_TOP, SHOW_ON_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }
}
