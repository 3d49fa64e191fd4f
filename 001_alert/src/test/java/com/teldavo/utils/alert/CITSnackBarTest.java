package com.teldavo.utils.alert;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
        return (TextView) bar.getView().findViewById(android.support.design.R.id.snackbar_text);
    }

    @Test
    public void messageShowsAndDismissReportsBack() {
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).message("Saved").getCallBack("S1", activity).show();
        shadowOf(getMainLooper()).idle();
        assertEquals("Saved", text(bar).getText().toString());
        assertTrue(bar.isShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(bar.isShown());
        assertEquals("dismiss S1", activity.calls.get(0));

        Snackbar plain = (Snackbar) CITSnackBar.on(activity.root).show();
        assertEquals("Alert..!", text(plain).getText().toString());
    }

    @Test
    public void actionClickReportsTheRequestCodeAndTitle() {
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).message("Deleted").actionTitle("Undo")
                .getCallBack("S2", activity).show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bar.isShown());
        bar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("action S2 Undo", activity.calls.get(0));
        assertEquals("dismiss S2", activity.calls.get(1));
    }

    @Test
    public void showOnTopSetsTopGravityAndBadColourKeepsDefault() {
        Snackbar bar = (Snackbar) CITSnackBar.on(activity.root).displayAt(CITSnackBar.SHOW_ON_TOP)
                .messageTextColour("#12").backgroundColour("00FF00").show();
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) bar.getView().getLayoutParams()).gravity);
        assertEquals(Color.GREEN, ((ColorDrawable) bar.getView().getBackground()).getColor());
        Spanned message = (Spanned) text(bar).getText();
        ForegroundColorSpan span = message.getSpans(0, message.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.WHITE, span.getForegroundColor());
    }
}
