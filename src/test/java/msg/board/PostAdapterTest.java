/*
 * Checks that PostAdapter turns each SearchEngineLink into a row whose three text views show its
 * name and two info lines. It also checks that a row handed back as convertView is refilled with
 * the new position's data instead of keeping the old text.
 */
package msg.board;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import search.keyword.voiss.R;

@RunWith(RobolectricTestRunner.class)
public class PostAdapterTest {

    /**
     * Reads the text of the view with this id inside a row; the cast throws ClassCastException if
     * that id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRowShowsItsLinksTitleAndInfoLines() {
        PostAdapter adapter = new PostAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<SearchEngineLink>(Arrays.asList(
                        new SearchEngineLink("Google", "web search", "google.com"),
                        new SearchEngineLink("Viki", "drama", "viki.com"))));
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, null);
        assertEquals("Google", text(first, R.id.post_title));
        assertEquals("web search", text(first, R.id.post_info1));
        assertEquals("google.com", text(first, R.id.post_info2));

        // Passing the first row back as convertView tests the recycling path, so every one of the
        // three fields must be overwritten with position 1's values.
        View recycled = adapter.getView(1, first, null);
        assertEquals("Viki", text(recycled, R.id.post_title));
        assertEquals("drama", text(recycled, R.id.post_info1));
        assertEquals("viki.com", text(recycled, R.id.post_info2));
    }
}
