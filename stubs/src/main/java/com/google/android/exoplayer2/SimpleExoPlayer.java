/*
 * Stand-in for ExoPlayer 2.9's SimpleExoPlayer (that version is not served; it decodes and renders video).
 * Called members only; it keeps what the player sets and reads back.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is loaded or decoded: prepare reports buffering, then ready on a posted main-loop pass,
 * so no source can fail as in ExoPlayer, and position advances by the uptime clock only while
 * ready and playing.
 */
public class SimpleExoPlayer {

    // The length that the stand-in gives a prepared source; it decodes nothing, so a host sets it.
    public static long mediaDurationMs = 0;

    private final int[] rendererTypes;
    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaSource source;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private float volume = 1f;
    private long position;
    private long positionSince;

    SimpleExoPlayer(int[] rendererTypes, DefaultTrackSelector trackSelector) {
        this.rendererTypes = rendererTypes;
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    private void setState(int state) {
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        playbackState = state;
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    // Prepares a source: buffering, then ready on the next pass of the main loop.
    public void prepare(MediaSource source) {
        this.source = source;
        position = 0;
        setState(Player.STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState == Player.STATE_BUFFERING) {
                    trackSelector.mapTracks(rendererTypes.length);
                    setState(Player.STATE_READY);
                }
            }
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Unlike ExoPlayer, this notifies listeners even when the value does not change.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        setState(playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Unlike ExoPlayer, which gives C.TIME_UNSET for an unknown duration, this always returns the
     * static value, 0 until it is set.
     */
    public long getDuration() {
        return mediaDurationMs;
    }

    public long getCurrentPosition() {
        long now = position;
        if (playWhenReady && playbackState == Player.STATE_READY) {
            now += SystemClock.uptimeMillis() - positionSince;
        }
        return mediaDurationMs > 0 ? Math.min(now, mediaDurationMs) : now;
    }

    public void seekTo(long positionMs) {
        position = Math.max(0, positionMs);
        positionSince = SystemClock.uptimeMillis();
    }

    public int getRendererType(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        setState(Player.STATE_IDLE);
        listeners.clear();
    }
}
