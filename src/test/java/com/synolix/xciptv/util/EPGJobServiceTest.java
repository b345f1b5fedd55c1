/*
 * Runs EPGJobService.onStartJob under Robolectric and checks how the age of the last guide
 * download decides what the job does. start() seeds one old live stream and writes both guide
 * times a chosen span in the past. When they are seven hours back, the job refreshes channels,
 * VOD, series and the guide file and records epg_dl_to_db_time; when they are one minute back,
 * nothing changes. Each test waits for the shadow's job-finished flag, then checks that the lock
 * is free.
 */
package com.synolix.xciptv.util;

import static com.synolix.xciptv.TestSupport.count;
import static com.synolix.xciptv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;

import com.synolix.xciptv.TestSupport;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EPGJobServiceTest {

    // The host's part: JobParameters has no public constructor, so its hidden one is called.
    private static JobParameters params() throws Exception {
        // Takes the declared constructor with the most parameters; on a tie, the first one found
        // is kept.
        Constructor<?> constructor = null;
        for (Constructor<?> candidate : JobParameters.class.getDeclaredConstructors()) {
            if (constructor == null || candidate.getParameterCount() > constructor.getParameterCount()) {
                constructor = candidate;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        // Fills each parameter by its type: an int gets 1, a boolean gets false, and any other
        // type gets null.
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i] == int.class ? (Object) 1 : types[i] == boolean.class ? (Object) false : null;
        }
        // The constructor is not public, so access has to be opened before calling it.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
    }

    /**
     * lastDownloadAgoMs sets how old the guide looks: epg_manual_download and epg_dl_time are both
     * set to now minus that span, as MM/dd/yyyy HH:mm:ss. commit() writes them before the service
     * starts.
     */
    private EPGJobService start(Context context, long lastDownloadAgoMs) throws Exception {
        new ChannelDatabase(context).insertLiveStreams(new JSONArray("[{\"stream_id\":\"1\",\"name\":\"Old\"}]"));
        String last = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - lastDownloadAgoMs));
        prefs(context).edit().putString("epg_manual_download", last).putString("epg_dl_time", last).commit();
        EPGJobService service = Robolectric.setupService(EPGJobService.class);
        // onStartJob returning true means the job keeps working after the call returns.
        assertTrue(service.onStartJob(params()));
        return service;
    }

    @Test
    public void refreshesEverythingWhenTheGuideIsOverSixHoursOld() throws Exception {
        Context context = TestSupport.setUp("secret1");
        // 7 hours is 25 200 000 ms, which is past the six-hour limit that the test name states.
        EPGJobService service = start(context, 7L * 60 * 60 * 1000);
        // The job is reported finished only once its refresh chain has ended.
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertTrue(prefs(context).contains("epg_dl_to_db_time"));
        ChannelDatabase channels = new ChannelDatabase(context);
        assertEquals(10, count(channels, "live_streams"));
        assertEquals(2, count(channels, "vod_streams"));
        assertEquals(2, count(channels, "series"));
        assertTrue(TestSupport.epgFile().length() > 0);
        assertEquals(0, Config.processRunning);
    }

    @Test
    public void onlyLogsWhenTheGuideIsRecent() throws Exception {
        Context context = TestSupport.setUp("secret1");
        // One minute back keeps the guide recent.
        EPGJobService service = start(context, 60 * 1000);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        // Runs anything still posted, so a late change would show up in the asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs(context).contains("epg_dl_to_db_time"));
        // The seeded row is still the only one, so no refresh ran.
        assertEquals(1, count(new ChannelDatabase(context), "live_streams"));
        assertEquals(0, Config.processRunning);
    }

    @Test
    public void aFailingServerKeepsTheStoredChannelsAndTheGuideTime() throws Exception {
        Context context = TestSupport.setUp("secret1");
        // Points the saved account at a path on the panel that fails, so every request in the
        // refresh fails.
        new AccountStore(context).saveAccount(1, TestSupport.panelUrl() + "/gone", "viewer", "secret1");
        EPGJobService service = start(context, 7L * 60 * 60 * 1000);
        // Read after start(), so the check compares against the time that start() wrote.
        String last = prefs(context).getString("epg_dl_time", null);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertEquals(1, count(new ChannelDatabase(context), "live_streams"));
        // A failed refresh leaves the guide time as it was and records no epg_dl_to_db_time.
        assertEquals(last, prefs(context).getString("epg_dl_time", null));
        assertFalse(prefs(context).contains("epg_dl_to_db_time"));
        assertEquals(0, Config.processRunning);
    }
}
