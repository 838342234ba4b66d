/*
 * Opens the about screen in Robolectric and checks three things. It checks the styled spans in its
 * text. It checks that the rate button starts a market intent, or shows a toast when no app can
 * take that intent. It checks that the dismiss button finishes the activity.
 */
package com.welratro.holoku;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

    @Test
    public void versionHeadingsAreBoldAndWhatsNewIsLarge() {
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.about_text)).getText();
        CustomTypefaceSpan[] spans = text.getSpans(0, text.length(), CustomTypefaceSpan.class);
        // Three typeface spans are expected: two version headings and the what's-new heading, in
        // the order getSpans returns them.
        assertEquals(3, spans.length);
        StringBuilder headings = new StringBuilder();
        for (CustomTypefaceSpan span : spans) {
            headings.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))).append('|');
        }
        assertEquals("Version 2.4.0:|Version 2.3.0:|What's new|", headings.toString());

        // The first size span must cover the what's-new heading, and the first color span must use
        // dark blue.
        RelativeSizeSpan size = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        assertEquals("What's new", text.subSequence(text.getSpanStart(size), text.getSpanEnd(size)).toString());
        assertEquals(activity.getResources().getColor(R.color.dark_blue),
                text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /**
     * The rate and dismiss buttons, in the row under the text.
     */
    private View button(int index) {
        // The text's parent is its scroll view; child 1 of the scroll view's parent is the row
        // that holds the buttons.
        View scroll = (View) activity.findViewById(R.id.about_text).getParent();
        return ((ViewGroup) ((ViewGroup) scroll.getParent()).getChildAt(1)).getChildAt(index);
    }

    @Test
    public void rateOpensTheMarketOrWithoutOneShowsAToast() {
        button(0).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welratro.holoku", market.getDataString());

        // From here, starting an activity that nothing resolves fails, so the second tap has to
        // fall back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        button(0).performClick();
        assertEquals(activity.getString(R.string.cant_launch_play_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dismissClosesTheScreen() {
        button(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
