/*
 * Checks both buttons of LikeAppDialog. Rate now must start a view intent for the app's store page
 * and finish the activity. Remind me later must finish the activity without starting anything.
 */
package search.keyword.voiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeAppDialogTest {

    @Test
    public void rateNowOpensTheStorePageAndRemindLaterJustCloses() {
        LikeAppDialog rate = Robolectric.buildActivity(LikeAppDialog.class).setup().get();
        rate.findViewById(R.id.btn_rate_now).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=search.keyword.voiss",
                store.getDataString());
        assertTrue(rate.isFinishing());

        // A second activity is built because the first is already finishing and its started intent
        // has been consumed.
        LikeAppDialog later = Robolectric.buildActivity(LikeAppDialog.class).setup().get();
        later.findViewById(R.id.btn_remind_me_later).performClick();
        assertNull(shadowOf(later).getNextStartedActivity());
        assertTrue(later.isFinishing());
    }
}
