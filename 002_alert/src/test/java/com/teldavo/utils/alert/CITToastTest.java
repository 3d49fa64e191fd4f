/*
 * Checks CITToast through Robolectric's ShadowToast, which keeps the latest toast shown. A toast
 * with only a message and a duration is a plain text toast. Any colour setter instead gives a
 * custom view: a ViewGroup with a GradientDrawable background and the message TextView as its
 * first child.
 */
package com.teldavo.utils.alert;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CITToastTest {

    @Test
    public void plainToastShowsTheMessageWithItsLength() {
        // The second message("") call leaves Hello in place, so an empty message does not replace
        // one already set.
        CITToast.on(RuntimeEnvironment.getApplication()).message("Hello").message("").show();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // No setDuration call, so the toast uses the short length.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        int doneText = android.support.v7.appcompat.R.string.abc_action_mode_done;
        // message also takes a string resource id, resolved against the context.
        CITToast.on(RuntimeEnvironment.getApplication()).message(doneText).setDuration(CITToast.LENGTH_LONG).show();
        assertEquals(RuntimeEnvironment.getApplication().getString(doneText), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void colourSettersGiveTheCustomToast() {
        CITToast.on(RuntimeEnvironment.getApplication()).message("Custom").setbgColour("#FF0000")
                .setMessageColour(Color.YELLOW).show();
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        TextView text = (TextView) view.getChildAt(0);
        assertEquals("Custom", text.getText().toString());
        assertEquals(Color.YELLOW, text.getCurrentTextColor());
        assertEquals(ColorStateList.valueOf(Color.RED), ((GradientDrawable) view.getBackground()).getColor());

        CITToast.on(RuntimeEnvironment.getApplication()).message("Resource")
                .setMessageColourResource(android.support.v7.appcompat.R.color.material_deep_teal_500).show();
        TextView resourceText = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        // setMessageColourResource resolves a colour resource id; this one is expected to give
        // #009688.
        assertEquals(Color.parseColor("#009688"), resourceText.getCurrentTextColor());

        // 8F00 is expanded digit by digit to 0x88FF0000; GGGGGG is not hex and leaves the text
        // white.
        CITToast.on(RuntimeEnvironment.getApplication()).message("Codes").setbgColour("8F00").setMessageColour("GGGGGG").show();
        ViewGroup coded = (ViewGroup) ShadowToast.getLatestToast().getView();
        assertEquals(Color.WHITE, ((TextView) coded.getChildAt(0)).getCurrentTextColor());
        assertEquals(ColorStateList.valueOf(0x88FF0000), ((GradientDrawable) coded.getBackground()).getColor());
    }
}
