/*
 * Robolectric tests drive PlayStreamActivity through intent extras, key events, clicks and
 * seek-bar callbacks, then check what its views, the ExoPlayer or IJK player, the preferences and
 * the channel database hold. Network work runs for real against the local panel from TestSupport
 * on background threads, so tests poll with waitFor or settle. Time-based work on the main looper
 * moves only when idle() advances its clock. input() resets the shared Config statics before each
 * test, and requestsEnd() holds each test open until Volley's threads are idle, because both kinds
 * of state outlive a single test in the same JVM.
 */
package com.synolix.xciptv;

import static com.synolix.xciptv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.play.infinity.R;
import com.synolix.xciptv.epg.EPGActivity;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.HttpFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayStreamActivityTest {

    /**
     * Category list passed as the "category_list" extra; the side-list test walks it by id, from
     * News (1) to Sports (2) to the adult entry (3), which shows as "Parental (Lock)" with no
     * channel list while PARENTAL_LOCK is "locked".
     */
    private static final String CATEGORIES = "[{\"category_id\":\"0\",\"category_name\":\"Favourites\"},"
            + "{\"category_id\":\"1\",\"category_name\":\"News\"},{\"category_id\":\"2\",\"category_name\":\"Sports\"},"
            + "{\"category_id\":\"3\",\"category_name\":\"Adult\"}]";

    private Context context;
    private String panel;
    private ActivityController<PlayStreamActivity> controller;

    /**
     * Config fields are static and survive between tests, so each one a test may change is reset
     * here; "yes" for ANNOUNCEMENT_FLAG keeps message and announcement requests off except in the
     * tests that set "no".
     */
    @Before
    public void input() throws Exception {
        context = TestSupport.setUp("secret1");
        panel = TestSupport.panelUrl();
        Config.ANNOUNCEMENT_FLAG = "yes";
        Config.PARENTAL_LOCK = "locked";
        Config.RESIZE_MODE = 0;
        // Live ExoPlayer streams report no duration; vod() raises this to 600 000 ms before it
        // starts the activity.
        SimpleExoPlayer.mediaDurationMs = 0;
        // Every IJK source is a 10-minute medium that finishes preparing after 100 ms of looper
        // time, which the idle(100) in start() lets elapse.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 100));
        // An active, connected Wi-Fi network, so any connectivity check in the activity finds one.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // Lets volley's short-EPG requests end here, so that no late answer reaches the next test.
    @After
    public void requestsEnd() throws InterruptedException {
        // Polls until every Volley network and cache dispatcher thread is WAITING on its queue;
        // allMatch over no threads is true, so a test that never started Volley ends at once.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)
                .allMatch(thread -> thread.getState() == Thread.State.WAITING));
    }

    private SharedPreferences prefs() {
        // The preferences file the app itself reads, named after Config.packageName.
        return context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
    }

    /**
     * Advances the main looper's clock by ms and runs every message that falls due, delayed ones
     * included; the timers the tests wait on fire only this way.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private PlayStreamActivity start(String player, String type, String name, String streamId, String path) throws Exception {
        // commit() writes synchronously, so the player choice is stored before setup() creates the
        // activity.
        prefs().edit().putString("whichplayer", player).commit();
        Config.STREAM_TYPE = type;
        Config.CAT_NAME = "News";
        // The channel list is the panel's live streams of category 1, fetched with the app's own
        // HttpFetcher, so the activity zaps through what the panel serves for News.
        Intent intent = new Intent(context, PlayStreamActivity.class)
                .putExtra("name", name).putExtra("stream_id", streamId).putExtra("direct_source", "")
                .putExtra("streamurl", panel + path).putExtra("position", "0").putExtra("program_desc", "About " + name)
                .putExtra("category_list", CATEGORIES)
                .putExtra("c_array_filtered", new HttpFetcher().fetch(panel + "/player_api.php?username=viewer&password=secret1&action=get_live_streams&category_id=1"));
        // setup() runs create, start and resume; idle(100) then lets short delayed work such as
        // the 100 ms IJK preparation complete.
        controller = Robolectric.buildActivity(PlayStreamActivity.class, intent).setup();
        PlayStreamActivity activity = controller.get();
        idle(100);
        return activity;
    }

    private PlayStreamActivity live(String player) throws Exception {
        PlayStreamActivity activity = start(player, "TV", "News One", "101", "/live/viewer/secret1/101.ts");
        // The channel list's adapter is set only after background work posts its result, so live
        // tests wait for it before pressing keys.
        waitFor(() -> activity.channelList.getAdapter() != null);
        return activity;
    }

    private PlayStreamActivity vod(String player) throws Exception {
        // Set before start() so the ExoPlayer reports a 600 000 ms movie; the seek bar in seconds
        // and the "10:00" end time both follow from it.
        SimpleExoPlayer.mediaDurationMs = 600_000;
        return start(player, "VOD", "The Heist", "501", "/movie/viewer/secret1/501.mp4");
    }

    // Lets the tasks on AsyncTask's pool end, then runs what they posted.
    private static void settle() throws InterruptedException {
        // Waits until AsyncTask's shared pool has no running and no queued task; idle(0) then runs
        // what those tasks posted to the main looper without moving its clock.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        idle(0);
    }

    private static String text(PlayStreamActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void key(PlayStreamActivity activity, int code) {
        // Calls onKeyUp directly, then gives 700 ms of looper time so delayed work started by the
        // key has run before the next assertion.
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(700);
    }

    private static void longPressCentre(PlayStreamActivity activity) {
        // A key-down with FLAG_LONG_PRESS and a repeat count of 1, sent through dispatchKeyEvent;
        // this is how the tests open the favourites panel.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
    }

    private static void userSeek(SeekBar bar, int progress) {
        // setProgress reports the change with fromUser false; calling the listener again with true
        // imitates a drag by the user.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Playback state 3 is ExoPlayer's STATE_READY, and the description is replaced by now-and-next
     * titles once the short EPG answers. Each DOWN moves one channel along the list. Position 1
     * plays stream 102 at a URL built from the panel, and position 2 is a direct source whose own
     * URL is played as is. From position 2, two UP presses reach 0, and the third must leave the
     * player on the first channel.
     */
    @Test
    public void exoPlaysLiveWithNowPlayingAndZaps() throws Exception {
        PlayStreamActivity activity = live("EXO");
        assertEquals("News One", text(activity, R.id.txt_program_name));
        assertEquals(3, activity.exoPlayer.getPlaybackState());
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        waitFor(() -> text(activity, R.id.txt_program_desc).startsWith("Now on news1.tv"));
        assertEquals("Now on news1.tv\nNext: Later on news1.tv", text(activity, R.id.txt_program_desc));

        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("News Two", text(activity, R.id.txt_program_name));
        assertEquals(panel + "/live/viewer/secret1/102.ts", activity.streamUrl);
        waitFor(() -> text(activity, R.id.txt_program_desc).startsWith("Now on news2.tv"));
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("yes", activity.directSource);
        assertEquals("http://127.0.0.1:1/radio.ts", activity.streamUrl);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, activity.channelPosition);
        assertEquals("News One", text(activity, R.id.txt_program_name));
    }

    /**
     * CENTER opens the side list (state "0" to "1") with the seven News channels, and getView
     * builds row 0 outside the list so its colour can be read. Clicking position 3 plays that row,
     * stream 104. Once btn_cat_up_down has focus, catFocusState is "yes", and DPAD_RIGHT and LEFT
     * change the category instead of the volume. They step from Sports to the locked adult entry,
     * which gets a null adapter, and back again.
     */
    @Test
    public void sideListPlaysAChoiceAndChangesCategoriesWithAdultLocked() throws Exception {
        PlayStreamActivity activity = live("EXO");
        assertEquals("0", activity.sideListState);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("1", activity.sideListState);
        assertEquals(7, activity.channelList.getAdapter().getCount());
        TextView row = (TextView) activity.channelList.getAdapter().getView(0, null, activity.channelList);
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        activity.channelList.performItemClick(null, 3, 3);
        assertEquals("News Three", text(activity, R.id.txt_program_name));
        assertEquals(panel + "/live/viewer/secret1/104.ts", activity.streamUrl);

        activity.findViewById(R.id.btn_right_cat).performClick();
        waitFor(() -> text(activity, R.id.txt_cat_name_player).equals("Sports"));
        assertEquals(2, activity.channelList.getAdapter().getCount());
        View categoryButton = activity.findViewById(R.id.btn_cat_up_down);
        categoryButton.getOnFocusChangeListener().onFocusChange(categoryButton, true);
        assertEquals("yes", activity.catFocusState);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Parental (Lock)", text(activity, R.id.txt_cat_name_player));
        assertNull(activity.channelList.getAdapter());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        waitFor(() -> text(activity, R.id.txt_cat_name_player).equals("Sports"));
    }

    /**
     * A long CENTER press shows the favourites panel, and Add stores the playing channel in the
     * database's "default" list for account 1 and hides the panel. Stepping left from News in the
     * side list reaches Favourites (id 0), which then lists that one channel. A second long press
     * on the same channel followed by Cancel empties the list, and the guide button starts
     * EPGActivity.
     */
    @Test
    public void favouritesPanelAddsAndRemovesAndOpensTheGuide() throws Exception {
        PlayStreamActivity activity = live("EXO");
        longPressCentre(activity);
        assertTrue(activity.addFavLayout.isShown());
        activity.addFavButton.performClick();
        assertFalse(activity.addFavLayout.isShown());
        assertEquals("News One", activity.channelDb.getChannelList("default", 1).get(0).getName());

        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        activity.findViewById(R.id.btn_left_cat).performClick();
        waitFor(() -> text(activity, R.id.txt_cat_name_player).equals("Favourites"));
        assertEquals(1, activity.channelList.getAdapter().getCount());

        longPressCentre(activity);
        activity.cancelFavButton.performClick();
        assertEquals(0, activity.channelDb.getChannelList("default", 1).size());
        activity.epgButton.performClick();
        assertEquals(EPGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without category focus, DPAD_RIGHT raises the volume and shows the seek-bar holder. The
     * level is kept in "last_volume" as a percentage and set on ExoPlayer as a fraction, so "30"
     * gives 0.3. After zapping with DOWN, the level must still be 0.3.
     */
    @Test
    public void volumeKeysAndBarsKeepLastVolume() throws Exception {
        PlayStreamActivity activity = live("EXO");
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("60", prefs().getString("last_volume", null));
        assertEquals(0.6f, activity.exoPlayer.getVolume(), 0.001f);
        assertEquals(View.VISIBLE, activity.seekbarHolder.getVisibility());
        userSeek(activity.audioSeekBar, 30);
        assertEquals("30", prefs().getString("last_volume", null));
        assertEquals(0.3f, activity.exoPlayer.getVolume(), 0.001f);

        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0.3f, activity.exoPlayer.getVolume(), 0.001f);
    }

    /**
     * A saved EXO position of 120 000 ms under "1-501" makes the activity ask whether to resume
     * while playback waits; Yes starts at 120 000. Each click on forward or rewind moves 10 s: 130
     * 000, then 110 000 after two rewinds. A long press starts continuous seeking, shown by
     * fastForwardText, which the play button stops; 2.1 s of clock goes at least 60 s ahead, and
     * 1.1 s of rewind goes about 40 s back. Seek-bar progress 300 is 300 000 ms, and "10:00" is
     * the 600 000 ms length. Fast-forwarding from 590 s stops by itself near the end, about 598
     * 000. BACK saves 300 000 and finishes.
     */
    @Test
    public void exoVodResumesSeeksFastForwardsAndSavesOnBack() throws Exception {
        new com.synolix.xciptv.database.ChannelDatabase(context).saveResumePosition("EXO", "1-501", "120000");
        PlayStreamActivity activity = vod("EXO");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.xc_resume_playback), ((TextView) dialog.findViewById(R.id.txt_title_xd)).getText().toString());
        assertFalse(activity.exoPlayer.getPlayWhenReady());
        dialog.findViewById(R.id.button_yes).performClick();
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        assertEquals(120_000, activity.exoPlayer.getCurrentPosition(), 100);

        activity.forwardButton.performClick();
        assertEquals(130_000, activity.exoPlayer.getCurrentPosition(), 100);
        activity.rewindButton.performClick();
        activity.rewindButton.performClick();
        assertEquals(110_000, activity.exoPlayer.getCurrentPosition(), 100);

        activity.forwardButton.performLongClick();
        assertEquals(View.VISIBLE, activity.fastForwardText.getVisibility());
        idle(2_100);
        assertTrue(activity.exoPlayer.getCurrentPosition() >= 170_000);
        activity.playButton.performClick();
        assertEquals("no", activity.fastForwardState);
        assertEquals(View.GONE, activity.fastForwardText.getVisibility());
        long before = activity.exoPlayer.getCurrentPosition();
        activity.rewindButton.performLongClick();
        idle(1_100);
        assertEquals(before - 40_000, activity.exoPlayer.getCurrentPosition(), 1_500);
        activity.playButton.performClick();
        assertEquals("no", activity.fastForwardState);
        activity.playButton.performClick();
        assertFalse(activity.exoPlayer.getPlayWhenReady());
        activity.playButton.performClick();
        assertTrue(activity.exoPlayer.getPlayWhenReady());

        userSeek(activity.videoSeekBar, 300);
        assertEquals(300_000, activity.exoPlayer.getCurrentPosition(), 100);
        idle(1_100);
        assertEquals("10:00", text(activity, R.id.txt_end_time));

        activity.forwardButton.performLongClick();
        userSeek(activity.videoSeekBar, 590);
        idle(1_100);
        assertEquals("no", activity.fastForwardState);
        assertEquals(598_000, activity.exoPlayer.getCurrentPosition(), 1_200);

        userSeek(activity.videoSeekBar, 300);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(300_000, activity.channelDb.getResumePosition("1-501", "EXO"), 1_000);
    }

    /**
     * Each zoom click steps the resize mode up from 0 and saves its name in "video_resize"; two
     * clicks reach ZOOM, mode 2. Each track button's tag is the renderer index it acts on. A click
     * flips that renderer's disabled flag in the track selector, so a second audio click enables
     * renderer 1 again.
     */
    @Test
    public void zoomCyclesResizeModesAndTrackButtonsActOnTheirRenderer() throws Exception {
        PlayStreamActivity activity = live("EXO");
        activity.zoomButton.performClick();
        assertEquals("RESIZE_MODE_FILL", prefs().getString("video_resize", null));
        activity.zoomButton.performClick();
        assertEquals("RESIZE_MODE_ZOOM", prefs().getString("video_resize", null));
        assertEquals(2, Config.RESIZE_MODE);

        assertEquals(0, activity.videoButton.getTag());
        assertEquals(1, activity.audioButton.getTag());
        assertEquals(2, activity.subButton.getTag());
        activity.audioButton.performClick();
        assertTrue(activity.trackSelector.getParameters().getRendererDisabled(1));
        activity.subButton.performClick();
        assertTrue(activity.trackSelector.getParameters().getRendererDisabled(2));
        activity.audioButton.performClick();
        assertFalse(activity.trackSelector.getParameters().getRendererDisabled(1));
        activity.videoButton.performClick();
        assertTrue(activity.trackSelector.getParameters().getRendererDisabled(0));
    }

    /**
     * ANNOUNCEMENT_FLAG "no" turns on the message and announcement requests, and the panel's
     * message shows first in a dialog that Yes closes. The message query uses aid 5 and user
     * viewer, the "appid" and account saved by setUp, and the test waits until the panel answers
     * it with "success":"0". The announcement bar is then shown with the panel's text after 60 s
     * of looper time, and hidden again 60 s later.
     */
    @Test
    public void announcementAndMessageFromThePanel() throws Exception {
        Config.ANNOUNCEMENT_FLAG = "no";
        PlayStreamActivity activity = live("EXO");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Impoartant Message!\nYour plan renews tomorrow.", ((TextView) dialog.findViewById(R.id.txt_title_xd)).getText().toString());
        dialog.findViewById(R.id.button_yes).performClick();
        assertFalse(dialog.isShowing());
        String messages = panel + "/ApiIPTV.php?tag=msg&aid=5&userid=viewer";
        waitFor(() -> new HttpFetcher().fetch(messages).contains("\"success\":\"0\""));

        assertEquals(0f, activity.announceLayout.getAlpha(), 0.01f);
        idle(60_000);
        waitFor(() -> activity.announceLayout.getAlpha() == 1f);
        assertEquals("New channels this week", text(activity, R.id.txt_announce_player));
        idle(60_000);
        assertEquals(0f, activity.announceLayout.getAlpha(), 0.01f);
    }

    /**
     * Points apiBaseUrl at a path the panel does not serve, so both requests fail. settle() lets
     * each request run to its end, before and after the 60 s of clock. No dialog or announcement
     * may appear, and playback must go on. The next test's setUp resets apiBaseUrl.
     */
    @Test
    public void failedMessageAndAnnouncementRequestsShowNothing() throws Exception {
        Config.ANNOUNCEMENT_FLAG = "no";
        Config.apiBaseUrl = panel + "/gone/";
        PlayStreamActivity activity = live("EXO");
        settle();
        idle(60_000);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0f, activity.announceLayout.getAlpha(), 0.01f);
        assertTrue(activity.exoPlayer.getPlayWhenReady());
    }

    /**
     * Pausing releases the ExoPlayer and clears the field; resuming builds a new one that reaches
     * STATE_READY and plays.
     */
    @Test
    public void exoStopsInTheBackgroundAndPlaysAgainOnReturn() throws Exception {
        PlayStreamActivity activity = live("EXO");
        controller.pause();
        assertNull(activity.exoPlayer);
        controller.resume();
        idle(100);
        assertTrue(activity.exoPlayer.getPlayWhenReady());
        assertEquals(3, activity.exoPlayer.getPlaybackState());
    }

    /**
     * Formats a time the given number of hours before now in the MM/dd/yyyy HH:mm:ss form written
     * to lastPlayTime; the long literal keeps the product in long arithmetic.
     */
    private static String hoursAgo(PlayStreamActivity activity, int hours) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3_600_000L));
    }

    /**
     * With the last play four hours back, the check 60 s in shows a dialog whose positive button
     * cancels it, so the player is still open 10 s later. The check runs again at 120 s of clock
     * (60 + 10 + 50). Left unanswered, the dialog closes the player 10 s after it appears.
     */
    @Test
    public void sleepCheckClosesThePlayerUnlessCancelled() throws Exception {
        PlayStreamActivity activity = live("EXO");
        activity.lastPlayTime = hoursAgo(activity, 4);
        idle(60_000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10_000);
        assertFalse(activity.isFinishing());

        activity.lastPlayTime = hoursAgo(activity, 4);
        idle(50_000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle(10_000);
        assertTrue(activity.isFinishing());
    }

    /**
     * BACK closes one layer per press: first the favourites panel, then the side list (state "1"
     * to "0"), and only then the activity itself.
     */
    @Test
    public void backClosesPanelThenListThenPlayer() throws Exception {
        PlayStreamActivity activity = live("EXO");
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        longPressCentre(activity);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.addFavLayout.isShown());
        assertEquals("1", activity.sideListState);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("0", activity.sideListState);
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /**
     * With "IJK", the ExoPlayer view is hidden and playback follows ShadowMediaPlayer's media
     * info. A volume key changes the system music stream by one step, 5 to 6. With no media info
     * for the next source, the zap fails and the retry dialog appears; its Yes button closes it.
     */
    @Test
    public void ijkPlaysLiveZapsZoomsAndChangesVolume() throws Exception {
        PlayStreamActivity activity = live("IJK");
        idle(200);
        assertTrue(activity.ijkPlayer.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.player_view).getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        idle(200);
        assertTrue(activity.ijkPlayer.isPlaying());
        assertEquals("News Two", text(activity, R.id.txt_program_name));

        activity.zoomButton.performClick();
        assertEquals("RESIZE_MODE_FILL", prefs().getString("video_resize", null));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.xc_lib_player_play_failed_retry), ((TextView) failed.findViewById(R.id.txt_title_xd)).getText().toString());
        failed.findViewById(R.id.button_yes).performClick();
        assertFalse(failed.isShowing());
    }

    /**
     * A 3 000 ms preparation delay keeps the movie loading when Yes is pressed. After 3.5 s it
     * plays at the saved 120 000 ms, so a seek asked for during preparation is applied once
     * preparing ends.
     */
    @Test
    public void ijkResumePressedWhileLoadingLandsAfterPreparing() throws Exception {
        new com.synolix.xciptv.database.ChannelDatabase(context).saveResumePosition("IJK", "1-501", "120000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 3_000));
        PlayStreamActivity activity = vod("IJK");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_yes).performClick();
        idle(3_500);
        assertTrue(activity.ijkPlayer.isPlaying());
        assertEquals(120_000, activity.ijkPlayer.getCurrentPosition(), 2_000);
    }

    /**
     * Choosing "from start" in the resume dialog plays from 0, and play toggles pause. Forward
     * moves 10 s to about 10 000, seek-bar progress 200 is 200 000 ms, and the end time "10:00"
     * comes from the provider's 600 000 ms. BACK stores the position for the IJK player.
     */
    @Test
    public void ijkVodStartsFromTheStartAndSavesOnBack() throws Exception {
        new com.synolix.xciptv.database.ChannelDatabase(context).saveResumePosition("IJK", "1-501", "120000");
        PlayStreamActivity activity = vod("IJK");
        idle(200);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.xc_from_start), ((TextView) dialog.findViewById(R.id.button_no)).getText().toString());
        dialog.findViewById(R.id.button_no).performClick();
        idle(10);
        assertTrue(activity.ijkPlayer.getCurrentPosition() < 1_000);
        assertTrue(activity.ijkPlayer.isPlaying());

        activity.playButton.performClick();
        assertFalse(activity.ijkPlayer.isPlaying());
        activity.playButton.performClick();
        activity.forwardButton.performClick();
        idle(10);
        assertEquals(10_000, activity.ijkPlayer.getCurrentPosition(), 1_000);

        userSeek(activity.videoSeekBar, 200);
        idle(1_100);
        assertEquals("10:00", text(activity, R.id.txt_end_time));
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(200_000, activity.channelDb.getResumePosition("1-501", "IJK"), 2_000);
    }
}
