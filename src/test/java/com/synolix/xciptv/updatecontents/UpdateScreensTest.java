/*
 * Runs the three content-download screens against the panel that TestSupport.setUp prepares, and
 * checks what each screen leaves behind. The checks cover row counts in the channel and filter
 * databases, the guide file, the time keys in the app's preferences, the processRunning lock and
 * the scheduled job. The password passed to setUp chooses the outcome: with "secret1" the
 * downloads succeed, and with "wrong" every request fails.
 */
package com.synolix.xciptv.updatecontents;

import static com.synolix.xciptv.TestSupport.count;
import static com.synolix.xciptv.TestSupport.epgFile;
import static com.synolix.xciptv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.play.infinity.R;
import com.synolix.xciptv.TestSupport;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.database.FilterDatabase;
import com.synolix.xciptv.util.Config;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreensTest {

    /**
     * Builds and starts the screen, then blocks until the screen finishes itself, which each
     * screen does once its download chain ends.
     */
    private <T extends Activity> T run(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The preferences file that the screens write their time keys to, named after
     * Config.packageName.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
    }

    @Test
    public void updateContentsFillsEverythingAndSchedulesTheJob() throws Exception {
        Context context = TestSupport.setUp("secret1");
        run(UpdateContents.class);
        ChannelDatabase channels = new ChannelDatabase(context);
        assertEquals(10, count(channels, "live_streams"));
        assertEquals(4, count(channels, "live_categories"));
        assertEquals(2, count(channels, "vod_streams"));
        assertEquals(2, count(channels, "vod_categories"));
        assertEquals(2, count(channels, "series"));
        assertEquals(1, count(channels, "series_categories"));
        assertEquals(2, count(new FilterDatabase(context), "filters"));
        assertTrue(epgFile().length() > 0);
        // Each successful step records a time key, and the full update records all four.
        for (String key : new String[]{"tvvodseries_dl_time", "epg_dl_time", "cat_filter_dl_time", "epg_manual_download"}) {
            assertTrue(key, prefs(context).contains(key));
        }
        // The lock is released once the chain has ended.
        assertEquals(0, Config.processRunning);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The full update leaves exactly one job scheduled.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        // VOD and series are never cleared here: a second run replaces their rows.
        run(UpdateContents.class);
        assertEquals(2, count(channels, "vod_streams"));
        assertEquals(2, count(channels, "series"));
    }

    @Test
    public void secondStartWhileOneRunsShowsAnotherProcess() throws Exception {
        Context context = TestSupport.setUp("secret1");
        // With the lock already held, the screen refuses to start and shows the another-process
        // dialog instead.
        Config.processRunning = 1;
        Robolectric.buildActivity(UpdateContents.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.xc_another_process_running),
                ((TextView) dialog.findViewById(R.id.txt_title_xd)).getText().toString());
        // Confirming only dismisses the dialog; nothing was downloaded, so live_streams stays
        // empty.
        dialog.findViewById(R.id.button_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, count(new ChannelDatabase(context), "live_streams"));
    }

    @Test
    public void updateLiveTvEpgFillsLiveAndGuideOnly() throws Exception {
        Context context = TestSupport.setUp("secret1");
        run(UpdateLiveTVEPG.class);
        ChannelDatabase channels = new ChannelDatabase(context);
        assertEquals(10, count(channels, "live_streams"));
        assertEquals(4, count(channels, "live_categories"));
        // The live and guide screen never touches VOD, so that table stays empty while the
        // category filters still download.
        assertEquals(0, count(channels, "vod_streams"));
        assertEquals(2, count(new FilterDatabase(context), "filters"));
        assertTrue(epgFile().length() > 0);
        assertTrue(prefs(context).contains("epg_dl_time"));
        assertTrue(prefs(context).contains("epg_manual_download"));
        assertEquals(0, Config.processRunning);
    }

    @Test
    public void updateTvVodSeriesFillsContentWithoutGuide() throws Exception {
        Context context = TestSupport.setUp("secret1");
        // Set before the screen is built, so the run sees it.
        Config.skipCategoryFilter = "yes";
        run(UpdateTvVodSeries.class);
        ChannelDatabase channels = new ChannelDatabase(context);
        assertEquals(10, count(channels, "live_streams"));
        assertEquals(2, count(channels, "vod_streams"));
        assertEquals(2, count(channels, "series"));
        assertEquals(1, count(channels, "series_categories"));
        // This screen downloads no guide, so no guide file is written.
        assertFalse(epgFile().exists());
        assertTrue(prefs(context).contains("tvvodseries_dl_time"));
        // The filter step is skipped unless skipCategoryFilter is "no".
        assertEquals(0, count(new FilterDatabase(context), "filters"));
        assertFalse(prefs(context).contains("cat_filter_dl_time"));
        assertEquals(0, Config.processRunning);
    }

    // Every request fails: each screen keeps what was stored, shows the failure and records no time.
    @Test
    public void wrongCredentialsKeepTheStoredContentAndRecordNoTime() throws Exception {
        Context context = TestSupport.setUp("wrong");
        ChannelDatabase channels = new ChannelDatabase(context);
        // Seeds one old live stream, one category and an old guide file, so that a failed run can
        // be checked against them.
        channels.insertLiveStreams(new JSONArray("[{\"stream_id\":\"1\",\"name\":\"Old\"}]"));
        channels.insertLiveCategories(new JSONArray("[{\"category_id\":\"1\",\"category_name\":\"Old\"}]"));
        epgFile().getParentFile().mkdirs();
        java.nio.file.Files.write(epgFile().toPath(), "<tv>old</tv>".getBytes());
        // The status text that each failed step shows: the xc_failed string followed by "!".
        String failed = context.getString(R.string.xc_failed) + "!";

        UpdateLiveTVEPG live = run(UpdateLiveTVEPG.class);
        // After its failed guide download the live and guide screen leaves no guide file, while
        // the seeded rows survive.
        assertFalse(epgFile().exists());
        assertEquals(failed, text(live, R.id.txt_tv_status));
        assertEquals(failed, text(live, R.id.txt_epg_status));

        UpdateContents all = run(UpdateContents.class);
        for (int id : new int[]{R.id.txt_tv_status, R.id.txt_vod_status, R.id.txt_series_status, R.id.txt_epg_status}) {
            assertEquals(failed, text(all, id));
        }

        UpdateTvVodSeries content = run(UpdateTvVodSeries.class);
        assertEquals(failed, text(content, R.id.txt_tv_status));
        // After all three failed screens, the seeded stream and category are still the only rows.
        assertEquals(1, count(channels, "live_streams"));
        assertEquals(1, count(channels, "live_categories"));
        // No step succeeded, so neither time key is written.
        assertFalse(prefs(context).contains("epg_dl_time"));
        assertFalse(prefs(context).contains("tvvodseries_dl_time"));
        assertEquals(0, Config.processRunning);
    }

    @Test
    public void backOnUpdateTvVodSeriesClosesAndReleasesTheLock() throws Exception {
        TestSupport.setUp("secret1");
        Config.processRunning = 1;
        // Started while the lock is held; pressing back both finishes the screen and sets the lock
        // back to 0.
        UpdateTvVodSeries activity = Robolectric.buildActivity(UpdateTvVodSeries.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, Config.processRunning);
    }
}
