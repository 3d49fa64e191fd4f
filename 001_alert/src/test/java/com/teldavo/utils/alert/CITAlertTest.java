/*
 * Drives CITAlert dialogs inside a Robolectric-built CallerActivity and checks what reaches its
 * listener methods, which CallerActivity records as strings in its calls list. Each test builds an
 * alert through the on(...) chain, shows it, and clicks buttons through helpers that idle the main
 * looper so posted work finishes. It then reads field text, TextInputLayout errors and the
 * recorded lines. The tests pin down these rules: input alerts stay open while validation fails,
 * the neutral button clears the input, and a custom alert needs a view.
 */
package com.teldavo.utils.alert;

import android.app.Dialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class CITAlertTest {

    /**
     * Rebuilt before each test, so the calls list starts empty and indices 0 and 1 refer to
     * callbacks of the current test only.
     */
    private CallerActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window exists and
        // dialogs can attach to it.
        activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    /** Shows the alert and lets the dialog's onShow listener run, as the main loop would. */
    private static AlertDialog show(CITAlert alert) {
        AlertDialog dialog = (AlertDialog) alert.show();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        // Idling after the click runs anything the click posted to the main looper, so assertions
        // see the settled dialog.
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private EditText field(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    private CharSequence error(Dialog dialog, int id) {
        // getError returns null when the layout shows no error, which the tests use to check that
        // an error was cleared.
        return ((TextInputLayout) dialog.findViewById(id)).getError();
    }

    @Test
    public void simpleAlertReportsTheClickedButtonAndBack() {
        // setUp takes title, message and up to three button texts; the recorded line carries the
        // clicked button's text and empty brackets, as a plain alert has no input.
        AlertDialog dialog = show(CITAlert.on(activity).setUp("Title", "Message", "Yes", "No", "Later")
                .getCallBack("R1", activity));
        assertTrue(dialog.isShowing());
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("click R1 No []", activity.calls.get(0));
        assertFalse(dialog.isShowing());

        // Built without a request code: the back key cancels the dialog, and the cancel callback
        // receives null as its request code.
        Dialog second = CITAlert.on(activity).title("T").buttonPositive("Yes").getCallBack(activity).show();
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("cancel null", activity.calls.get(1));
        assertFalse(second.isShowing());
    }

    @Test
    public void emailInputValidatesThenReportsTheText() {
        AlertDialog dialog = show(CITAlert.on(activity).setUp("Sign in", "", "OK", "No", "Clear")
                .alertType(CITAlert.ALERT_TYPE_INPUT_EMAIL).setWrongInputWarning("Bad address")
                .getCallBack("R1", activity));
        // Input alerts show the title in the layout's dialogTitle view, so it is read from there.
        assertEquals("Sign in", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());

        // An empty field fails with the built-in message; the dialog stays open and nothing is
        // reported, as the first recorded line later is the Clear click.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Email should not be empty.", error(dialog, R.id.inputLayoutEmail).toString());
        assertTrue(dialog.isShowing());

        field(dialog, R.id.inputBoxEmail).setText("not-an-address");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // A non-empty but malformed address shows the text given to setWrongInputWarning instead
        // of the default message.
        assertEquals("Bad address", error(dialog, R.id.inputLayoutEmail).toString());

        // The neutral button empties the field, clears the error and reports its own text with no
        // input, while the dialog stays open for the next try.
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", field(dialog, R.id.inputBoxEmail).getText().toString());
        assertNull(error(dialog, R.id.inputLayoutEmail));
        assertEquals("click R1 Clear []", activity.calls.get(0));

        field(dialog, R.id.inputBoxEmail).setText("a@b.co");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Only a valid address closes the dialog and reaches the listener, with the typed text
        // inside the brackets.
        assertEquals("click R1 OK [a@b.co]", activity.calls.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailInputWithoutValidationReportsAnything() {
        // Empty title and message are accepted; with isInputValidationRequire(false), any text
        // passes straight to the listener.
        AlertDialog dialog = show(CITAlert.on(activity).setUp("", "", "OK")
                .alertType(CITAlert.ALERT_TYPE_INPUT_EMAIL).isInputValidationRequire(false)
                .getCallBack("R1", activity));
        field(dialog, R.id.inputBoxEmail).setText("xyz");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("click R1 OK [xyz]", activity.calls.get(0));
    }

    @Test
    public void passwordInputNeedsText() {
        AlertDialog dialog = show(CITAlert.on(activity).setUp("Password", "", "OK")
                .alertType(CITAlert.ALERT_TYPE_INPUT_PASSWORD).setEmptyPasswordWarning("Type it")
                .getCallBack("R2", activity));
        // setEmptyPasswordWarning replaces the empty-field error, and the empty calls list shows
        // the failed click reported nothing.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Type it", error(dialog, R.id.inputLayoutPassword).toString());
        assertTrue(activity.calls.isEmpty());

        field(dialog, R.id.inputBoxPassword).setText("secret");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("click R2 OK [secret]", activity.calls.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailPasswordReportsBothAndChecksEmailFirst() {
        AlertDialog dialog = show(CITAlert.on(activity).setUp("Sign in", "", "OK")
                .alertType(CITAlert.ALERT_TYPE_INPUT_EMAIL_PASSWORD).getCallBack("R1", activity));
        field(dialog, R.id.inputBoxEmail).setText("wrong");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // No warnings were set here, so the default email message shows; email is checked first,
        // and the empty password field gets no error yet.
        assertEquals("Enter proper Email Address.", error(dialog, R.id.inputLayoutEmail).toString());
        assertNull(error(dialog, R.id.inputLayoutPassword));
        assertTrue(dialog.isShowing());

        field(dialog, R.id.inputBoxEmail).setText("a@b.co");
        field(dialog, R.id.inputBoxPassword).setText("secret");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Both inputs come back in one string, email then password, joined by a comma.
        assertEquals("click R1 OK [a@b.co,secret]", activity.calls.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customViewIsShownAndRequired() {
        TextView view = new TextView(activity);
        Dialog dialog = CITAlert.on(activity).alertType(CITAlert.ALERT_TYPE_CUSTOM).setCustomView(view).show();
        assertTrue(dialog.isShowing());
        // The shared root view proves the custom view was placed inside this dialog's window.
        assertSame(dialog.getWindow().getDecorView(), view.getRootView());
        try {
            // A custom alert without setCustomView fails at show() with a NullPointerException
            // carrying this exact message.
            CITAlert.on(activity).alertType(CITAlert.ALERT_TYPE_CUSTOM).show();
            fail("show() without a view must throw");
        } catch (NullPointerException expected) {
            assertEquals("CIT CustomDialog view should not be empty.", expected.getMessage());
        }
    }
}
