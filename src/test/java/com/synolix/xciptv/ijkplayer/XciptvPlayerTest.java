/*
 * Exercises the xciptvPlayer view inside a bare Robolectric activity, driving it through play(),
 * its buttons, its seek bar listener and TouchLayout gestures. Robolectric's ShadowMediaPlayer
 * decides whether a URL loads: the provider in host() gives every source 60 s of media that is
 * ready after 100 ms, or no media at all while mediaAvailable is false. Every state the player
 * reports is appended to states. The tests read the last entry after moving the main looper's
 * clock with idle().
 */
package com.synolix.xciptv.ijkplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.play.infinity.R;
import com.synolix.xciptv.ijkplayer.ui.TouchLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XciptvPlayerTest {

    private Activity activity;
    private xciptvPlayer player;
    /**
     * Each state code passed to the listener, in order; the tests expect 0 then 1 on a good start,
     * 3 at the end, 4 on failure and 2 on a mobile network.
     */
    private final List<Integer> states = new ArrayList<>();
    /**
     * Read by the media info provider on each prepare, so a test can flip it between two play
     * calls.
     */
    private boolean mediaAvailable = true;

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type;
     * TYPE_MOBILE is what makes play() stop at state 2.
     */
    private static void network(Context context, int type) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void host() {
        // MediaInfo(60_000, 100) is a 60 000 ms duration with a 100 ms preparation delay; a null
        // result gives that source no media, which the failure test relies on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaAvailable ? new ShadowMediaPlayer.MediaInfo(60_000, 100) : null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, ConnectivityManager.TYPE_WIFI);
        player = new xciptvPlayer(activity);
        activity.setContentView(player);
        player.setOnStateListener(states::add);
        // Runs the tasks that setup already posted, before any test acts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Advances Robolectric's main looper clock by ms and runs every task that falls due, such as
     * the 100 ms preparation delay and the player's delayed updates.
     */
    private void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void playsAndReportsPreparedEndedAndReplay() {
        player.play("http://127.0.0.1/vod/1.mp4");
        assertEquals(View.VISIBLE, view(R.id.prb_player_loading).getVisibility());
        // 200 ms passes the 100 ms preparation delay, so the player is prepared by the next
        // assert.
        idle(200);
        assertEquals(List.of(0, 1), states);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, view(R.id.prb_player_loading).getVisibility());
        // Gives the player's periodic updates time to fill the total label; 60 000 ms formats as
        // 01:00.
        idle(2_000);
        assertEquals("01:00", text(R.id.tv_player_total));

        // Moving 60 s on runs past the end of the 60 s media, which should report state 3 and
        // offer replay.
        idle(60_000);
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));
        assertEquals(View.VISIBLE, view(R.id.layout_player_tips).getVisibility());
        assertEquals(activity.getString(R.string.xc_lib_player_replay), text(R.id.tv_player_tips_btn));
        view(R.id.tv_player_tips_btn).performClick();
        assertTrue(player.isPlaying());
        // Replay starts again from the beginning, so the position is still under one second.
        assertTrue(player.getCurrentPosition() < 1_000);
    }

    @Test
    public void failureAndMobileNetworkTipsActOnTheirButtons() {
        // With no media, play() fails without any idle, reporting state 4 and showing the retry
        // tip.
        mediaAvailable = false;
        player.play("http://127.0.0.1/live/missing.ts");
        assertEquals(Integer.valueOf(4), states.get(states.size() - 1));
        assertEquals(activity.getString(R.string.xc_lib_player_play_failed_retry), text(R.id.tv_player_tips_text));
        // Media is made available again before the retry click, so the retry can prepare.
        mediaAvailable = true;
        view(R.id.tv_player_tips_btn).performClick();
        idle(200);
        assertTrue(player.isPlaying());

        // On a mobile network the player holds at state 2 without playing until the continue
        // button is pressed.
        network(activity, ConnectivityManager.TYPE_MOBILE);
        player.play("http://127.0.0.1/live/2.ts");
        assertEquals(Integer.valueOf(2), states.get(states.size() - 1));
        assertFalse(player.isPlaying());
        assertEquals(activity.getString(R.string.xc_lib_player_continue_playing), text(R.id.tv_player_tips_btn));
        view(R.id.tv_player_tips_btn).performClick();
        idle(200);
        assertTrue(player.isPlaying());
    }

    @Test
    public void buttonsAndSeekBarActOnThePlayer() {
        player.play("http://127.0.0.1/vod/1.mp4");
        idle(200);
        assertTrue(player.isPlaying());
        // Once playing, the play/pause button, both time labels and the progress bar are all
        // expected on screen.
        for (int id : new int[]{R.id.iv_player_play_pause, R.id.tv_player_current, R.id.seek_player_progress, R.id.tv_player_total}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        view(R.id.iv_player_play_pause).performClick();
        assertFalse(player.isPlaying());
        view(R.id.iv_player_play_pause).performClick();
        assertTrue(player.isPlaying());

        // The top bar shows only in fullscreen, and the back button leaves fullscreen again.
        assertEquals(View.GONE, view(R.id.layout_player_top).getVisibility());
        view(R.id.iv_player_fullscreen).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_player_top).getVisibility());
        view(R.id.iv_player_back).performClick();
        assertEquals(View.GONE, view(R.id.layout_player_top).getVisibility());

        // Lets a second of playback pass before the seek bar is driven.
        idle(1_000);
        SeekBar seekBar = (SeekBar) view(R.id.seek_player_progress);
        // The listener is called directly, in the order a real drag gives: start tracking, then a
        // change with fromUser true, then stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        listener.onProgressChanged(seekBar, 500, true);
        // The expectation implies the bar spans 0 to 1000 over the 60 s duration: 500 of 1000 is
        // 30 000 ms, shown as 00:30, and the label follows the drag before any seek.
        assertEquals("00:30", text(R.id.tv_player_current));
        // The seek itself happens when tracking stops; the position must land within 100 ms of 30
        // 000.
        listener.onStopTrackingTouch(seekBar);
        idle(10);
        assertEquals(30_000, player.getCurrentPosition(), 100);
    }

    @Test
    public void barsFadeOutAndBackAndHideThemselves() {
        player.play("http://127.0.0.1/vod/1.mp4");
        idle(200);
        View bottom = view(R.id.layout_player_bottom);
        // A single tap while the bars show fades them out, and 500 ms covers the fade so the
        // bottom bar ends INVISIBLE; a second tap brings it back.
        player.handleSingleTap();
        idle(500);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        player.handleSingleTap();
        idle(500);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // Left alone, the shown bars hide themselves again within 6 s.
        idle(6_000);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
    }

    private TouchLayout touch() {
        // Relies on the TouchLayout being the player's second child, at index 1.
        return (TouchLayout) player.getChildAt(1);
    }

    /**
     * Feeds one drag into the TouchLayout: a down, four evenly spaced moves 20 ms apart and an up
     * at 100 ms, then 500 ms of idle for the gesture to finish. For example, a drag from 0.2w to
     * 0.7w puts the moves at 0.325w, 0.45w, 0.575w and 0.7w.
     */
    private void slide(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        TouchLayout touch = touch();
        touch.onTouch(touch, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 4; step++) {
            touch.onTouch(touch, MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4, 0));
        }
        touch.onTouch(touch, MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        idle(500);
    }

    @Test
    public void gesturesSeekChangeVolumeAndBrightnessAndTap() {
        player.play("http://127.0.0.1/vod/1.mp4");
        idle(200);
        int width = touch().getWidth();
        int height = touch().getHeight();
        // The gestures are placed by the layout's size, so the layout must already have been
        // measured.
        assertTrue(width > 0 && height > 0);

        int before = player.getCurrentPosition();
        // A horizontal drag across half the width is expected to seek forward 30 s, within 1.5 s.
        slide(width * 0.2f, height * 0.5f, width * 0.7f, height * 0.5f);
        assertEquals(before + 30_000, player.getCurrentPosition(), 1_500);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 2, so the upward drag on the right side can be seen to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        slide(width * 0.8f, height * 0.8f, width * 0.8f, height * 0.3f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 2);

        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // The same upward drag on the left side changes the window brightness instead.
        slide(width * 0.2f, height * 0.8f, width * 0.2f, height * 0.3f);
        assertNotEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0.01f);

        long down = SystemClock.uptimeMillis();
        TouchLayout touch = touch();
        // Two taps 100 ms apart at the same point count as a double tap, which pauses playback.
        touch.onTouch(touch, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.onTouch(touch, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        touch.onTouch(touch, MotionEvent.obtain(down + 100, down + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.onTouch(touch, MotionEvent.obtain(down + 100, down + 130, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
        assertFalse(player.isPlaying());

        View bottom = view(R.id.layout_player_bottom);
        // A lone tap after that should leave the bottom bar invisible after 1 s.
        down = SystemClock.uptimeMillis();
        touch.onTouch(touch, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        touch.onTouch(touch, MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(1_000);
        assertEquals(View.INVISIBLE, bottom.getVisibility());
    }
}
