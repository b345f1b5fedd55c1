/*
 * Robolectric tests of EPGActivity against the local panel: the category list, the paged grid of
 * programme buttons, switching categories and starting playback from a programme. open() sets the
 * customer id in preferences, which decides whether the panel's category filter applies. Rows are
 * read back from the views: each programme is a Button in epgHolder tagged with its channel's
 * name. waitForRows waits until a page is fully drawn before anything is checked.
 */
package com.synolix.xciptv.epg;

import static com.synolix.xciptv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.play.infinity.R;
import com.synolix.xciptv.PlayStreamActivity;
import com.synolix.xciptv.TestSupport;
import com.synolix.xciptv.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EPGActivityTest {

    /**
     * Saves account and preferences through setUp, then overwrites "customerid"; with "77" the
     * tests expect two categories, with "1" all four.
     */
    private EPGActivity open(String customerId) throws Exception {
        Context context = TestSupport.setUp("secret1");
        context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE).edit().putString("customerid", customerId).commit();
        return Robolectric.buildActivity(EPGActivity.class).setup().get();
    }

    private static List<Button> programmes(EPGActivity activity) {
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < activity.epgHolder.getChildCount(); i++) {
            View child = activity.epgHolder.getChildAt(i);
            if (child instanceof Button) {
                buttons.add((Button) child);
            }
        }
        return buttons;
    }

    /**
     * Distinct button tags in the order first met, one per channel row.
     */
    private static List<Object> channels(EPGActivity activity) {
        List<Object> names = new ArrayList<>();
        for (Button button : programmes(activity)) {
            if (!names.contains(button.getTag())) {
                names.add(button.getTag());
            }
        }
        return names;
    }

    /**
     * A page counts as drawn when it has the expected number of channel rows, the next button is
     * enabled again and the progress bar is hidden.
     */
    private static void waitForRows(EPGActivity activity, int rows) throws InterruptedException {
        waitFor(() -> channels(activity).size() == rows && activity.nextButton.isEnabled()
                && activity.progressBar.getVisibility() == View.INVISIBLE);
    }

    /**
     * Customer 77 sees the two filtered categories and starts on News. Column 0 is headed "CH",
     * and the grid starts with a time label beginning " | ". Pages hold five channels, so News'
     * sixth channel is alone on page two, and back returns to the first five.
     */
    @Test
    public void drawsTheFirstFilteredCategoryAndPagesItsRows() throws Exception {
        EPGActivity activity = open("77");
        waitForRows(activity, 5);
        ListView categories = activity.findViewById(R.id.listview_cat_cu);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("News", ((TextView) activity.findViewById(R.id.txt_cat_name_cu)).getText().toString());
        assertEquals("CH", ((TextView) activity.channelListLayout.getChildAt(0)).getText().toString());
        assertTrue(((TextView) activity.epgHolder.getChildAt(0)).getText().toString().startsWith(" | "));
        assertEquals(List.of("News One", "News Two", "News Three", "News Four", "News Five"), channels(activity));
        assertEquals("Now on news1.tv", programmes(activity).get(0).getText().toString());

        activity.nextButton.performClick();
        waitForRows(activity, 1);
        assertEquals(List.of("News Six"), channels(activity));
        activity.backButton.performClick();
        waitForRows(activity, 5);
        assertEquals("News One", channels(activity).get(0));
    }

    /**
     * Customer 1 has no filter, so all four categories are listed.
     */
    @Test
    public void withoutAFilterEveryCategoryIsListed() throws Exception {
        EPGActivity activity = open("1");
        waitForRows(activity, 5);
        assertEquals(4, ((ListView) activity.findViewById(R.id.listview_cat_cu)).getAdapter().getCount());
    }

    /**
     * Item 1 of the unfiltered list is Sports, with two channels; choosing it also sets
     * Config.CAT_NAME. The last programme button belongs to Sport Two. Its click starts
     * PlayStreamActivity with stream 202, a URL built from panel, account and the "ts" format, and
     * STREAM_TYPE "TV". Building the player from that intent shows the channel name.
     */
    @Test
    public void aCategoryLoadsItsChannelsAndAProgrammeOpensThePlayer() throws Exception {
        EPGActivity activity = open("1");
        waitForRows(activity, 5);
        ListView categories = activity.findViewById(R.id.listview_cat_cu);
        categories.performItemClick(null, 1, 1);
        waitForRows(activity, 2);
        assertEquals(List.of("Sport One", "Sport Two"), channels(activity));
        assertEquals("Sports", Config.CAT_NAME);

        programmes(activity).get(programmes(activity).size() - 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayStreamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("202", intent.getStringExtra("stream_id"));
        assertEquals(TestSupport.panelUrl() + "/live/viewer/secret1/202.ts", intent.getStringExtra("streamurl"));
        assertEquals("TV", Config.STREAM_TYPE);

        PlayStreamActivity player = Robolectric.buildActivity(PlayStreamActivity.class, intent).setup().get();
        assertEquals("Sport Two", ((TextView) player.findViewById(R.id.txt_program_name)).getText().toString());
    }

    // The category list's error paths: a failed filter lists every category, failed categories list none.
    @Test
    public void aFailedFilterListsEveryCategoryAndFailedCategoriesListNone() throws Exception {
        TestSupport.setUp("secret1");
        // setUp leaves customer 77, whose filter would list two categories; with the API path
        // gone, the filter request fails and all four are listed.
        Config.apiBaseUrl = TestSupport.panelUrl() + "/gone/";
        EPGActivity activity = Robolectric.buildActivity(EPGActivity.class).setup().get();
        waitForRows(activity, 5);
        assertEquals(4, ((ListView) activity.findViewById(R.id.listview_cat_cu)).getAdapter().getCount());

        // setUp resets apiBaseUrl, so the panel is reachable again, but with the wrong password
        // the categories come back empty and no channels are loaded.
        TestSupport.setUp("wrong");
        EPGActivity empty = Robolectric.buildActivity(EPGActivity.class).setup().get();
        waitFor(() -> empty.categories != null && empty.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(0, empty.categories.length());
        assertNull(empty.epgChannels);
    }
}
