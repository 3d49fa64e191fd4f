/*
 * Builds and shows Android dialogs through a fluent API: on() creates the object, the setters
 * store texts, the type, warning messages and the listener, and show() picks one of four builders
 * based on alertType. Button clicks go to CITAlertListener as the stored requestCode, the clicked
 * button's label and any typed input, and the back key goes to onCancel. The input dialogs replace
 * the positive and neutral button handlers after the dialog appears, so a failed check keeps the
 * dialog open and shows an error under the field. Click handlers read the alertDialog, inputBox
 * and inputLayout fields at click time, so they act on whatever the last builder call stored
 * there.
 */
package com.teldavo.utils.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Class for Alert Dialog
 */
public class CITAlert {

    private String title;
    private String message;
    private String buttonPositive;
    private String buttonNegative;
    private String buttonNeutral;
    /**
     * Passed back unchanged in every listener call so one listener can tell several alerts apart;
     * it stays null when only getCallBack(listener) is used.
     */
    private String requestCode;
    private Context mContext;
    /**
     * Set by the three builder-based creators and read by their click and show handlers when they
     * run, so it points to the dialog this instance built most recently.
     */
    private AlertDialog alertDialog;
    private CITAlertListener listener;
    /**
     * Defaults to 0, which is ALERT_TYPE_SIMPLE, so show() builds a plain message dialog when
     * alertType() is never called.
     */
    private int alertType;
    private View customView;
    /**
     * Used only by the custom-view path; it keeps the last dialog so showDialogWithView() can fall
     * back to it.
     */
    private Dialog dialog;
    /**
     * Defaults to true; when false, the positive button of the input dialogs reports the typed
     * text with no empty or format check.
     */
    private boolean isValidation = true;
    /**
     * Shown when an email field is empty, in both the single-email and the email-plus-password
     * dialogs; setEmptyInputWarning() replaces it.
     */
    private String emptyEmailMessage = "Email should not be empty.";
    /**
     * Shown when the trimmed email text fails android.util.Patterns.EMAIL_ADDRESS.
     */
    private String wrongEmailMessage = "Enter proper Email Address.";
    private String emptyPasswordMessage = "Password should not be empty.";

    /**
     * Alert dialog's type.
     */
    public static final int ALERT_TYPE_SIMPLE = 0;
    public static final int ALERT_TYPE_INPUT_EMAIL = 1;
    public static final int ALERT_TYPE_INPUT_PASSWORD = 2;
    public static final int ALERT_TYPE_INPUT_EMAIL_PASSWORD = 3;
    public static final int ALERT_TYPE_CUSTOM = 4;

    /**
     * Lets lint flag ints outside the five constants passed to alertType(). With SOURCE retention
     * there is no runtime check, so show() treats any other value as a simple dialog.
     */
    @IntDef({ALERT_TYPE_SIMPLE, ALERT_TYPE_INPUT_EMAIL,
            ALERT_TYPE_INPUT_PASSWORD, ALERT_TYPE_INPUT_EMAIL_PASSWORD, ALERT_TYPE_CUSTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlertType {
    }

    /**
     * Use to initialize Alert Dialog
     *
     * @param context of  {@link android.content.Context}
     * @return CITAlert
     */
    public static CITAlert on(@NonNull Context context) {
        // The context is kept and used later to inflate layouts and to build every dialog, so it
        // must be able to host a window when show() is called.
        return new CITAlert(context);
    }

    protected CITAlert(Context context) {
        this.mContext = context;
    }

    /**
     * Use to setup Alert Dialog with different button and message
     *
     * @param title          Dialog title
     * @param message        Dialog message
     * @param buttonPositive Dialog positive button text
     * @param buttonNegative Dialog negative button text
     * @param buttonNeutral  Dialog neutral button text
     * @return CITAlert
     */
    public CITAlert setUp(@NonNull String title, @NonNull String message, @NonNull String buttonPositive,
                          @NonNull String buttonNegative, @NonNull String buttonNeutral) {
        this.title = title;
        this.message = message;
        this.buttonPositive = buttonPositive;
        this.buttonNegative = buttonNegative;
        this.buttonNeutral = buttonNeutral;
        return this;
    }

    /**
     * Use to setup Alert Dialog with different button and message
     *
     * @param title          Dialog title
     * @param message        Dialog message
     * @param buttonPositive Dialog positive button text
     * @param buttonNegative Dialog negative button text
     * @return CITAlert
     */
    public CITAlert setUp(@NonNull String title, @NonNull String message, @NonNull String buttonPositive,
                          @NonNull String buttonNegative) {
        // Leaves buttonNeutral as it was, so a neutral label set earlier still produces a neutral
        // button.
        this.title = title;
        this.message = message;
        this.buttonPositive = buttonPositive;
        this.buttonNegative = buttonNegative;
        return this;
    }

    /**
     * Use to setup Alert Dialog with different button and message
     *
     * @param title          Dialog title
     * @param message        Dialog message
     * @param buttonPositive Dialog positive button text
     * @return CITAlert
     */
    public CITAlert setUp(@NonNull String title, @NonNull String message, @NonNull String buttonPositive) {
        // Leaves both negative and neutral labels as they were; only the fields passed here are
        // overwritten.
        this.title = title;
        this.message = message;
        this.buttonPositive = buttonPositive;
        return this;
    }

    /**
     * {@link #title(String)} use to
     * set title for Alert Dialog
     *
     * @param title String
     * @return CITAlert
     */
    public CITAlert title(@NonNull String title) {
        // An empty title is left out of the simple dialog and hides the title TextView in the
        // input dialogs.
        this.title = title;
        return this;
    }

    /**
     * use to set
     * message for Alert Dialog
     *
     * @param message String
     * @return CITAlert
     */
    public CITAlert message(@NonNull String message) {
        this.message = message;
        return this;
    }

    /**
     * use to set
     * positive button text for Alert Dialog
     *
     * @param buttonPositive String
     * @return CITAlert
     */
    public CITAlert buttonPositive(@NonNull String buttonPositive) {
        // This label is also the buttonText sent to the listener, so two buttons given the same
        // label cannot be told apart in the callback.
        this.buttonPositive = buttonPositive;
        return this;
    }

    /**
     * use to set
     * negative button text for Alert Dialog
     *
     * @param buttonNegative String
     * @return CITAlert
     */
    public CITAlert buttonNegative(@NonNull String buttonNegative) {
        this.buttonNegative = buttonNegative;
        return this;
    }

    /**
     * use to set
     * Neutral button text for Alert Dialog
     *
     * @param buttonNeutral String
     * @return CITAlert
     */
    public CITAlert buttonNeutral(@NonNull String buttonNeutral) {
        this.buttonNeutral = buttonNeutral;
        return this;
    }

    /**
     * use to get callback on click of any button
     *
     * @param requestCode   String request code for different request
     * @param alertListener CITAlertListener
     * @return CITAlert
     */
    public CITAlert getCallBack(@NonNull String requestCode, @NonNull CITAlertListener alertListener) {
        this.requestCode = requestCode;
        this.listener = alertListener;
        return this;
    }

    /**
     * use to get callback on click of any button
     *
     * @param alertListener CITAlertListener
     * @return CITAlert
     */
    public CITAlert getCallBack(@NonNull CITAlertListener alertListener) {
        // Keeps any requestCode set earlier; on a fresh object the callbacks receive null.
        this.listener = alertListener;
        return this;
    }

    /**
     * use to set Alert Dialog's type with different features
     *<b>Possible values are -</b><br>
     *-1.ALERT_TYPE_SIMPLE <br>
     *-2.ALERT_TYPE_INPUT_EMAIL <br>
     *-3.ALERT_TYPE_INPUT_PASSWORD <br>
     *-4.ALERT_TYPE_INPUT_EMAIL_PASSWORD <br>
     *-5.ALERT_TYPE_CUSTOM <br>
     * @param alertType int
     * @return CITAlert
     */
    public CITAlert alertType(@AlertType int alertType) {
        // Read only when show() runs, so the last value set before show() decides the dialog kind.
        this.alertType = alertType;
        return this;
    }

    /**
     * use to set Custom Alert Dialog's view
     * @param view View
     * @return CITAlert
     */
    public CITAlert setCustomView(@NonNull View view) {
        // Required only for ALERT_TYPE_CUSTOM; show() throws NullPointerException when it is
        // missing for that type.
        this.customView = view;
        return this;
    }

    /**
     * use to set message for empty input
     * @param emptyInput String
     * @return CITAlert
     */
    public CITAlert setEmptyInputWarning(@NonNull String emptyInput) {
        // A null or empty argument is ignored and the current message kept. Although named for any
        // input, it sets the empty-email message.
        if (TextUtils.isEmpty(emptyInput)) return this;
        this.emptyEmailMessage = emptyInput;
        return this;
    }

    /**
     * use to set message for empty password
     * @param emptyPassword String
     * @return CITAlert
     */
    public CITAlert setEmptyPasswordWarning(@NonNull String emptyPassword) {
        // Ignores null or empty text, so the default password warning stays.
        if (TextUtils.isEmpty(emptyPassword)) return this;
        this.emptyPasswordMessage = emptyPassword;
        return this;
    }

    /**
     * use to set message for wrong input
     * @param wrongInput String
     * @return CITAlert
     */
    public CITAlert setWrongInputWarning(@NonNull String wrongInput) {
        // Ignores null or empty text; otherwise replaces the message shown when the email format
        // check fails.
        if (TextUtils.isEmpty(wrongInput)) return this;
        this.wrongEmailMessage = wrongInput;
        return this;
    }

    /**
     * use to check for validation
     * @param val boolean
     * @return CITAlert
     */
    public CITAlert isInputValidationRequire(boolean val) {
        // Applies to both input dialog types and is read at click time, not when the dialog is
        // built.
        isValidation = val;
        return this;
    }

    /**
     * use to show Alert Dialog
     *
     * @return Dialog
     */
    public Dialog show() {
        // Both single-field types share one builder, which then picks the email or password layout
        // from alertType.
        if (alertType == ALERT_TYPE_INPUT_EMAIL || alertType == ALERT_TYPE_INPUT_PASSWORD) {
            return createAlertWithInput();
        } else if (alertType == ALERT_TYPE_INPUT_EMAIL_PASSWORD) {
            return createAlertWithTwoInput();
        } else if (alertType == ALERT_TYPE_CUSTOM) {
            // Checked before anything is inflated, so a missing view for the custom type fails
            // fast instead of showing an empty dialog.
            if (customView == null) throw new NullPointerException("CIT CustomDialog view should not be empty.");
            return showDialogWithView();
        } else {
            // Covers ALERT_TYPE_SIMPLE and also any value not listed above.
            return createDialog();
        }
    }

    /**
     * Adds a button only for a non-empty label, so an alert with no labels has no buttons and can
     * only be left with the back key. Each click reports an empty input string and then dismisses.
     * If an exception is thrown, the trace is printed and the alertDialog field is returned, which
     * may be null or an earlier dialog.
     */
    private AlertDialog createDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            if (!TextUtils.isEmpty(title)) builder.setTitle(title);
            if (!TextUtils.isEmpty(message)) builder.setMessage(message);
            if (!TextUtils.isEmpty(buttonPositive))
                builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPerformClick(requestCode, buttonPositive, "");
                        alertDialog.dismiss();
                    }
                });
            if (!TextUtils.isEmpty(buttonNegative))
                builder.setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPerformClick(requestCode, buttonNegative, "");
                        alertDialog.dismiss();
                    }
                });
            if (!TextUtils.isEmpty(buttonNeutral))
                builder.setNeutralButton(buttonNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null)
                            listener.onPerformClick(requestCode, buttonNeutral, "");
                        alertDialog.dismiss();
                    }
                });

            alertDialog = builder.create();
            // The back key reports onCancel with the requestCode rather than a button click, then
            // dismisses the dialog.
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) listener.onCancel(requestCode);
                        dialog.dismiss();
                    }
                    // Returning false leaves the key event unconsumed, so the dialog's default key
                    // handling still runs.
                    return false;
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Shared between createAlertWithInput(), its click handlers and sendPositiveData(); they hold
     * the views from the most recent single-input dialog.
     */
    private EditText inputBox;
    private TextInputLayout inputLayout;

    /**
     * The email type inflates dialog_input and the password type inflates dialog_input_secure.
     * Each layout has its own field and TextInputLayout IDs, and both are stored in the shared
     * fields.
     */
    private AlertDialog createAlertWithInput() {
        try {
            View inputDialogView;
            if (alertType == ALERT_TYPE_INPUT_EMAIL) {
                inputDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_input, null);
                inputBox = (EditText) inputDialogView.findViewById(R.id.inputBoxEmail);
                inputLayout = (TextInputLayout) inputDialogView.findViewById(R.id.inputLayoutEmail);
            } else {
                inputDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_input_secure, null);
                inputBox = (EditText) inputDialogView.findViewById(R.id.inputBoxPassword);
                inputLayout = (TextInputLayout) inputDialogView.findViewById(R.id.inputLayoutPassword);
            }

            TextView dialogTitle = (TextView) inputDialogView.findViewById(R.id.dialogTitle);
            // A missing title hides the whole title view so no empty gap is left above the field.
            if (TextUtils.isEmpty(title)) {
                dialogTitle.setVisibility(View.GONE);
            } else {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 1);
            builder.setView(inputDialogView);
            // The empty handler only makes the builder create the button; its real behaviour is
            // set in onShow. The builder's own handling closes the dialog on any click, which
            // would skip validation.
            if (!TextUtils.isEmpty(buttonPositive))
                builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            if (!TextUtils.isEmpty(buttonNegative))
                builder.setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onPerformClick(requestCode, buttonNegative, "");
                        alertDialog.dismiss();
                    }
                });
            // Also a placeholder, replaced in onShow so a neutral click clears the field without
            // closing the dialog.
            if (!TextUtils.isEmpty(buttonNeutral))
                builder.setNeutralButton(buttonNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            alertDialog = builder.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) listener.onCancel(requestCode);
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            // Buttons exist only once the dialog is shown, so the replacement click listeners are
            // set here. A View.OnClickListener set on the button itself bypasses the builder's
            // close-on-click handling.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button n = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    n.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The neutral button acts as a reset: it empties the field, removes
                            // any error and reports an empty input, while the dialog stays open.
                            inputBox.setText("");
                            inputLayout.setError(null);
                            if (listener != null)
                                listener.onPerformClick(requestCode, buttonNeutral, "");
                        }
                    });

                    Button p = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog closes only when the listener has been told the value or
                            // the field is missing; every failed check returns with the dialog
                            // still open and an error under the field.
                            if (inputBox != null) {
                                if (!isValidation) {
                                    sendPositiveData();
                                    dialog.dismiss();
                                } else {
                                    // For passwords only emptiness is checked, so a value of three
                                    // spaces passes and is sent as is.
                                    if (alertType == ALERT_TYPE_INPUT_PASSWORD) {
                                        if (TextUtils.isEmpty(inputBox.getText()))
                                            inputLayout.setError(emptyPasswordMessage);
                                        else {
                                            sendPositiveData();
                                            dialog.dismiss();
                                        }
                                    } else if (alertType == ALERT_TYPE_INPUT_EMAIL) {
                                        if (TextUtils.isEmpty(inputBox.getText()))
                                            inputLayout.setError(emptyEmailMessage);
                                        else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(inputBox.getText().toString().trim()).matches())
                                            inputLayout.setError(wrongEmailMessage);
                                        else {
                                            Log.e("Input-->", inputBox.getText().toString());
                                            sendPositiveData();
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Uses one layout holding both fields. The views are final locals captured by the handlers
     * rather than the shared fields, so sendPositiveData() is not used on this path.
     */
    private AlertDialog createAlertWithTwoInput() {
        try {
            View inputDialogView;
            inputDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_two_input, null);

            final EditText inputBoxEmail = (EditText) inputDialogView.findViewById(R.id.inputBoxEmail);
            final EditText inputBoxPassword = (EditText) inputDialogView.findViewById(R.id.inputBoxPassword);
            final TextInputLayout emailLayout = (TextInputLayout) inputDialogView.findViewById(R.id.inputLayoutEmail);
            final TextInputLayout passwordLayout = (TextInputLayout) inputDialogView.findViewById(R.id.inputLayoutPassword);

            TextView dialogTitle = (TextView) inputDialogView.findViewById(R.id.dialogTitle);
            if (TextUtils.isEmpty(title)) {
                dialogTitle.setVisibility(View.GONE);
            } else {
                dialogTitle.setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }
            // The theme and title handling match the single-input builder, so both input dialogs
            // look the same.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 1);
            builder.setView(inputDialogView);
            // Placeholder handler; the real positive logic is attached in onShow so a failed check
            // does not close the dialog.
            if (!TextUtils.isEmpty(buttonPositive))
                builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            if (!TextUtils.isEmpty(buttonNegative))
                builder.setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onPerformClick(requestCode, buttonNegative, "");
                        alertDialog.dismiss();
                    }
                });
            if (!TextUtils.isEmpty(buttonNeutral))
                builder.setNeutralButton(buttonNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            alertDialog = builder.create();
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) listener.onCancel(requestCode);
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The neutral button clears both fields and both errors, then reports an empty
                    // input while the dialog stays open.
                    Button n = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    n.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inputBoxEmail.setText("");
                            inputBoxPassword.setText("");
                            emailLayout.setError(null);
                            passwordLayout.setError(null);
                            if (listener != null)
                                listener.onPerformClick(requestCode, buttonNeutral, "");
                        }
                    });

                    Button p = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    p.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (inputBoxEmail != null && inputBoxPassword != null) {
                                if (!isValidation) {
                                    if (listener != null)
                                        listener.onPerformClick(requestCode, buttonPositive,
                                                inputBoxEmail.getText().toString() + "," + inputBoxPassword.getText().toString());
                                    dialog.dismiss();
                                } else {
                                    // The checks run in order and stop at the first failure, so
                                    // only one field gains an error per tap: email empty, then
                                    // email format, then password empty.
                                    if (TextUtils.isEmpty(inputBoxEmail.getText()))
                                        emailLayout.setError(emptyEmailMessage);
                                    else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(inputBoxEmail.getText().toString().trim()).matches())
                                        emailLayout.setError(wrongEmailMessage);
                                    else if (TextUtils.isEmpty(inputBoxPassword.getText()))
                                        passwordLayout.setError(emptyPasswordMessage);
                                    else {
                                        Log.e("Input-->", inputBoxEmail.getText().toString());
                                        if (listener != null)
                                            listener.onPerformClick(requestCode, buttonPositive,
                                                    inputBoxEmail.getText().toString() + "," + inputBoxPassword.getText().toString());
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Reads the shared inputBox, so it is valid only after createAlertWithInput() has stored a
     * field; it sends the untrimmed text with the positive label.
     */
    private void sendPositiveData() {
        if (listener != null)
            listener.onPerformClick(requestCode, buttonPositive, inputBox.getText().toString());
    }

    /**
     * use to show Custom Alert Dialog's view
     * @return Dialog
     */
    public Dialog showDialogWithView() {
        // Builds a plain Dialog instead of an AlertDialog, so buttons and their callbacks must
        // come from the custom view itself; only the back key reports to the listener. When called
        // directly, show()'s null check is skipped, so a null customView throws inside the try,
        // the trace is printed, and the returned dialog is never shown.
        try {
            dialog = new Dialog(mContext);
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the custom view's own shape and margins show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A view shown before still sits in the earlier dialog's window.
            if (customView.getParent() != null) ((ViewGroup) customView.getParent()).removeView(customView);
            dialog.setContentView(customView);
            // Touches outside do not close it; the back key or the view's own controls must be
            // used.
            dialog.setCanceledOnTouchOutside(false);
            // Changes the window's current attributes object in place to centre the dialog on
            // screen.
            WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
            layout.gravity = Gravity.CENTER;
            dialog.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (listener != null) listener.onCancel(requestCode);
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Callers always get a non-null Dialog. If the Dialog constructor throws, the dialog from
        // an earlier call is returned, or a fresh unshown one when none exists.
        return dialog == null ? new Dialog(mContext) : dialog;
    }
}
