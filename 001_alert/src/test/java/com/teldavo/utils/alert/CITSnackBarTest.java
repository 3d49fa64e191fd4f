/*
 * Checks the CITSnackBar variant that returns a design-library Snackbar, shown on the
 * CoordinatorLayout root of a CallerActivity. The tests find the bar's message and action views by
 * their design-library ids. They advance the main looper's clock so the bar can time out, and
 * compare the lines CallerActivity records for dismiss and action callbacks. They also fix how
 * position and colour settings map onto layout gravity, background and the message's
 * ForegroundColorSpan, including the fallbacks for codes that cannot be parsed.
 */
package com.teldavo.utils.alert;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.content.ContextCompat;
import android.support.v7.appcompat.R.color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CITSnackBarTest {

    private CallerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    private static TextView text(Snackbar bar) {
        // snackbar_text is the design library's message view inside the bar.
        return (TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void messageShowsAndDismissReportsBack() {
        // show() is cast to Snackbar here; idling runs posted work so the bar counts as shown.
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).message("Saved").getCallBack("S1", activity).show();
        shadowOf(getMainLooper()).idle();
        assertEquals("Saved", text(bar).getText().toString());
        assertTrue(bar.isShown());
        // Five seconds is long enough for this plain bar to close by itself, which reports dismiss
        // with its request code.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(bar.isShown());
        assertEquals("dismiss S1", activity.calls.get(0));

        // With no message set, the bar falls back to the text Alert..!.
        Snackbar plain = (Snackbar) CITSnackBar.on(activity.root).show();
        assertEquals("Alert..!", text(plain).getText().toString());
    }

    @Test
    public void actionClickReportsTheRequestCodeAndTitle() {
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).message("Deleted").actionTitle("Undo")
                .getCallBack("S2", activity).show();
        // A bar with an action is still shown after five seconds, unlike the plain bar above.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bar.isShown());
        bar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The action click is recorded first, and the dismiss that follows it is recorded second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("action S2 Undo", activity.calls.get(0));
        assertEquals("dismiss S2", activity.calls.get(1));
    }

    @Test
    public void showOnTopSetsTopGravityAndBadColourKeepsDefault() {
        // SHOW_ON_TOP becomes TOP gravity in the CoordinatorLayout params. 00FF00 without a hash
        // still parses as green, while the too-short #12 leaves the message at its default white.
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).displayAt(CITSnackBar.SHOW_ON_TOP)
                .messageTextColour("#12").backgroundColour("00FF00").show();
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) bar.getView().getLayoutParams()).gravity);
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getView().getBackground()).getColor());
        Spanned message = (Spanned) text(bar).getText();
        // The message colour is read from the first ForegroundColorSpan on the text, so the colour
        // is checked as a span on the message.
        ForegroundColorSpan span = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.WHITE, span.getForegroundColor());

        // Without a CoordinatorLayout the bar goes into the content frame.
        TextView content = new TextView(activity);
        activity.setContentView(content);
        // On a plain view the bar goes into the content FrameLayout instead, so top gravity shows
        // in FrameLayout params.
        Snackbar framed = (Snackbar) CITSnackBar.on(content).displayAt(CITSnackBar.SHOW_ON_TOP).show();
        shadowOf(getMainLooper()).idle();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) framed.getView().getLayoutParams()).gravity);
        assertTrue(framed.isShown());
    }

    @Test
    public void appColourIdsAndShortOrBadCodes() {
        // The int overloads take colour resource ids, resolved against the activity and matched
        // here with ContextCompat.getColor.
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).actionTitle("Undo")
                .messageTextColour(color.material_grey_850).actionTitleColor(color.material_deep_teal_500)
                .backgroundColour(color.material_blue_grey_800).show();
        assertEquals(ContextCompat.getColor(activity, color.material_blue_grey_800),
                ((ColorDrawable) bar.getView().getBackground()).getColor());
        assertEquals(ContextCompat.getColor(activity, color.material_deep_teal_500), action(bar).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, color.material_grey_850), messageColour(bar));

        // Short codes are expanded digit by digit: #0F0 gives green and 8F00 gives 0x88FF0000.
        // #GGGGGG has non-hex digits and leaves the message at its default white.
        Snackbar coded = (Snackbar) CITSnackBar.on(activity.root).actionTitle("Undo").backgroundColour("#0F0")
                .actionTitleColor("8F00").messageTextColour("#GGGGGG").show();
        assertEquals(Color.GREEN, ((ColorDrawable) coded.getView().getBackground()).getColor());
        assertEquals(0x88FF0000, action(coded).getCurrentTextColor());
        assertEquals(Color.WHITE, messageColour(coded));
    }

    private static TextView action(Snackbar bar) {
        // snackbar_action is the design library's action button inside the bar.
        return (TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_action);
    }

    private static int messageColour(Snackbar bar) {
        // Assumes the message carries at least one ForegroundColorSpan; with none, indexing [0]
        // throws.
        Spanned message = (Spanned) text(bar).getText();
        return message.getSpans(0, message.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }
}
