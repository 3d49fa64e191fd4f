/*
 * Checks the CITSnackBar variant that returns the library's own SnackBar, which adds an inflated
 * layout as a child of CallerActivity's FrameLayout root. Tests inspect the added view's parent,
 * gravity and child order, and advance the main looper so the short duration runs out. They tap
 * through the window so touches reach whichever child is drawn on top. They also fix when a bar
 * stays up, how single instance refuses a second bar, and how colours resolve from strings or
 * resources, with defaults for bad codes.
 */
package com.teldavo.utils.alert;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teldavo.utils.alert.topsnackbar.SnackBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CITSnackBarTest {

    private CallerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
    }

    private static TextView text(SnackBar bar) {
        return (TextView) bar.getView().findViewById(R.id.snackbar_text);
    }

    private static int gravity(SnackBar bar) {
        // The bar sits in a FrameLayout root, so its params are FrameLayout params whose gravity
        // shows top or bottom placement.
        return ((FrameLayout.LayoutParams) bar.getView().getLayoutParams()).gravity;
    }

    private static void wait(int seconds) {
        // Advances the main looper clock, which runs SnackBar's posted timeout once
        // SHORT_DURATION_MS, 1500 ms, has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void messageShowsAtTheBottomAndClosesByItself() {
        SnackBar bar = CITSnackBar.on(activity.root).message("Saved").getCallBack("S1", activity).show();
        assertEquals("Saved", text(bar).getText().toString());
        // The layout is added straight to the root passed to on(...).
        assertSame(activity.root, bar.getView().getParent());
        assertEquals(Gravity.BOTTOM, gravity(bar));
        // Without actionTitle the action button stays GONE.
        assertEquals(View.GONE, bar.getView().findViewById(R.id.snackbar_action).getVisibility());
        // Five seconds passes the 1500 ms timeout, and dismiss removes the layout from the root
        // and reports dismiss.
        wait(5);
        assertFalse(bar.isShown());
        assertNull(bar.getView().getParent());
        assertEquals("dismiss S1", activity.calls.get(0));

        assertEquals("Alert..!", text(CITSnackBar.on(activity.root).show()).getText().toString());
    }

    /**
     * Taps the middle of the view through the window, as a finger would: the touch goes to the
     * topmost child drawn at that point.
     */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre; dispatching at the decor view lets hit-testing
        // pick the topmost child at that point, not necessarily the view passed in.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point make a click; idling runs anything the click posts.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void topBarIsDrawnAboveTheContentAndItsActionReportsAndCloses() {
        // A clickable full-size view under the bar would swallow the tap if the bar were not drawn
        // above it.
        View content = new View(activity);
        content.setClickable(true);
        activity.root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        SnackBar bar = CITSnackBar.on(activity.root).message("Deleted").actionTitle("Undo")
                .displayAt(CITSnackBar.SHOW_ON_TOP).getCallBack("S2", activity).show();
        assertEquals(Gravity.TOP, gravity(bar));
        // Index 1: show() adds the bar after the existing content child, and FrameLayout draws
        // later children on top.
        assertSame(bar.getView(), activity.root.getChildAt(1));
        // A bar with an action does not close after five seconds.
        wait(5);
        assertTrue(bar.isShown());
        Button action = (Button) bar.getView().findViewById(R.id.snackbar_action);
        assertEquals("Undo", action.getText().toString());
        // With no actionTitleColor, the action text keeps the default #FFCE46.
        assertEquals(Color.parseColor("#FFCE46"), action.getCurrentTextColor());
        // SnackBar's click handler runs the listener, which records the action, then dismiss,
        // which records dismiss, giving this order.
        tap(action);
        assertFalse(bar.isShown());
        assertEquals("action S2 Undo", activity.calls.get(0));
        assertEquals("dismiss S2", activity.calls.get(1));
    }

    @Test
    public void withoutAutoDismissItStaysAndSingleInstanceRefusesASecond() {
        // setAutoDismiss(false) keeps the bar up even after ten seconds.
        SnackBar bar = CITSnackBar.on(activity.root).setAutoDismiss(false).show();
        wait(10);
        assertTrue(bar.isShown());
        // Single instance returns null while another bar is shown; without it, a second bar is
        // shown alongside the first.
        assertNull(CITSnackBar.on(activity.root).setSingleInstance(true).show());
        assertNotNull(CITSnackBar.on(activity.root).show());
    }

    @Test
    public void aStayingBarOfAClosedScreenDoesNotBlockSingleInstance() {
        // A separate activity whose bar is left up when the activity is destroyed.
        ActivityController<CallerActivity> first = Robolectric.buildActivity(CallerActivity.class).setup();
        CITSnackBar.on(first.get().root).setAutoDismiss(false).show();
        first.pause().stop().destroy();
        // The destroyed screen's bar is off any window, so it does not count as shown, and single
        // instance does not refuse this bar.
        assertNotNull(CITSnackBar.on(activity.root).message("Welcome").setSingleInstance(true).show());
    }

    @Test
    public void coloursComeFromStringsOrTheAppsResources() {
        int teal = android.support.v7.appcompat.R.color.material_deep_teal_500;
        // The int backgroundColour overload takes a resource id. #12 is too short and leaves the
        // message white, while 000000 without a hash is read as black.
        SnackBar bar = CITSnackBar.on(activity.root).backgroundColour(teal).messageTextColour("#12")
                .actionTitleColor("000000").show();
        assertEquals(activity.getResources().getColor(teal, null),
                ((ColorDrawable) bar.getView().getBackground()).getColor());
        Spanned message = (Spanned) text(bar).getText();
        assertEquals(Color.WHITE, message.getSpans(0, message.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.BLACK, ((Button) bar.getView().findViewById(R.id.snackbar_action)).getCurrentTextColor());

        // #0F0 is read as green; #GGGGGG cannot be parsed, so the action keeps its #FFCE46
        // default.
        SnackBar coded = CITSnackBar.on(activity.root).backgroundColour("#0F0").actionTitleColor("#GGGGGG").show();
        assertEquals(Color.GREEN, ((ColorDrawable) coded.getView().getBackground()).getColor());
        assertEquals(Color.parseColor("#FFCE46"),
                ((Button) coded.getView().findViewById(R.id.snackbar_action)).getCurrentTextColor());
    }
}
