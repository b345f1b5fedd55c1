/*
 * Checks AppDataUtils' sign-out, logging and date helpers, along with UrlEncoder, Config's hour
 * count and title decoding, and ScreenMetrics' dp values.
 */
package com.synolix.xciptv.util;

import static com.synolix.xciptv.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.synolix.xciptv.TestSupport;
import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppDataUtilsTest {

    @Test
    public void clearSavedSettingsSignsOut() throws Exception {
        Context context = TestSupport.setUp("secret1");
        ChannelDatabase channels = new ChannelDatabase(context);
        // Seeds each kind of saved data (a live stream, a favourite, a resume position and a guide
        // file) next to the account that setUp stored.
        channels.insertLiveStreams(new JSONArray("[{\"stream_id\":\"1\",\"name\":\"One\"}]"));
        channels.addChannel("default", 1, new JSONObject("{\"stream_id\":\"1\",\"name\":\"One\"}"));
        channels.saveResumePosition("EXO", "1-501", "60000");
        TestSupport.epgFile().getParentFile().mkdirs();
        Files.write(TestSupport.epgFile().toPath(), "<tv/>".getBytes());
        assertNotNull(new AccountStore(context).getAccount(1));

        AppDataUtils.clearSavedSettings(context);

        SharedPreferences prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        // After the reset there is no preference, account row, channel row, favourite, resume
        // position or guide file left.
        assertFalse(prefs.contains("streamFormat"));
        assertFalse(prefs.contains("customerid"));
        assertNull(new AccountStore(context).getAccount(1));
        assertEquals(0, count(channels, "live_streams"));
        assertEquals(0, channels.getChannelList("default", 1).size());
        // getResumePosition takes the key first and the player type second, the reverse of
        // saveResumePosition, and it gives 0 when nothing is stored.
        assertEquals(0, channels.getResumePosition("1-501", "EXO"));
        assertFalse(TestSupport.epgFile().exists());
    }

    @Test
    public void appendLogAddsLines() throws Exception {
        // The log lives at /data/data/<packageName>/xciptv.log; the test makes the folder and
        // removes any old log so the content can be compared exactly.
        new File("/data/data/" + Config.packageName).mkdirs();
        File log = new File("/data/data/" + Config.packageName + "/xciptv.log");
        log.delete();
        AppDataUtils.appendLog("first");
        AppDataUtils.appendLog("second");
        // Each call appends its text followed by a newline.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void dateHelpers() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // compareDates takes yyyyMMddHHmmss stamps and returns larger, smaller, or d1d2 when they
        // are equal, from the first date's point of view.
        assertEquals("larger", AppDataUtils.compareDates("20260102000000", "20260101000000"));
        assertEquals("smaller", AppDataUtils.compareDates("20260101000000", "20260102000000"));
        assertEquals("d1d2", AppDataUtils.compareDates("20260101000000", "20260101000000"));
        Date start = format.parse("20260101100000");
        // 10:00 to 11:30 is 90 minutes.
        assertEquals(90, AppDataUtils.minutesBetween(start, format.parse("20260101113000")));
        // 10:00 to 11:00 on the next day is 25 hours; hoursBetween divides the millisecond gap by
        // 3 600 000 and truncates.
        assertEquals(25, Config.hoursBetween(start, format.parse("20260102110000")));
        // formatHourStamp gives a 14-character stamp whose minutes and seconds are zero.
        assertTrue(AppDataUtils.formatHourStamp().endsWith("0000"));
        assertEquals(14, AppDataUtils.formatHourStamp().length());
        assertTrue(AppDataUtils.currentDisplayTime().contains(","));
    }

    @Test
    public void urlEncoderKeepsTheServerAddressWhole() {
        // ':' and '/' stay unescaped so the server address survives, while space, '&' and '+' are
        // percent-encoded and decode back.
        assertEquals("http://host:8080/x", UrlEncoder.encode("http://host:8080/x"));
        assertEquals("a%20b%26c%2Bd", UrlEncoder.encode("a b&c+d"));
        assertEquals("a b&c+d", UrlEncoder.decode("a%20b%26c%2Bd"));
        // decodeTitle reads the title as Base64 text.
        assertEquals("Now", Config.decodeTitle("Tm93"));
    }

    @Test
    public void screenMetricsGivesDp() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ScreenMetrics metrics = new ScreenMetrics(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(density, metrics.getDensity(), 0.001);
        // Width in dp is widthPixels divided by density, within 1 dp.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / density, metrics.getWidthDp(), 1);
        assertTrue(metrics.getHeightDp() > 0);
    }
}
