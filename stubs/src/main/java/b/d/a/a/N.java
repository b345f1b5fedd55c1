/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * The player: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import b.d.a.a.i.B;

import java.util.ArrayList;
import java.util.List;

public class N {

    // The length that the stand-in gives a prepared source; it decodes nothing, so a host sets it.
    public static long mediaDurationMs = 0;

    private final int[] rendererTypes;
    private final b.d.a.a.k.e trackSelector;
    private final List<D> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private B source;
    private boolean playWhenReady;
    private int playbackState = 1;
    private float volume = 1f;
    private long position;
    private long positionSince;

    N(int[] rendererTypes, b.d.a.a.k.e trackSelector) {
        this.rendererTypes = rendererTypes;
        this.trackSelector = trackSelector;
    }

    public void a(D listener) {
        listeners.add(listener);
    }

    private void setState(int state) {
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        playbackState = state;
        for (D listener : new ArrayList<>(listeners)) {
            listener.a(playWhenReady, playbackState);
        }
    }

    // Prepares a source: buffering, then ready on the next pass of the main loop.
    public void a(B source) {
        this.source = source;
        position = 0;
        setState(2);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState == 2) {
                    trackSelector.a(rendererTypes.length);
                    setState(3);
                }
            }
        });
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public float v() {
        return volume;
    }

    public void c(boolean playWhenReady) {
        position = getCurrentPosition();
        positionSince = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        setState(playbackState);
    }

    public boolean f() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        return mediaDurationMs;
    }

    public long getCurrentPosition() {
        long now = position;
        if (playWhenReady && playbackState == 3) {
            now += SystemClock.uptimeMillis() - positionSince;
        }
        return mediaDurationMs > 0 ? Math.min(now, mediaDurationMs) : now;
    }

    public void a(long positionMs) {
        position = Math.max(0, positionMs);
        positionSince = SystemClock.uptimeMillis();
    }

    public int a(int rendererIndex) {
        return rendererTypes[rendererIndex];
    }

    public void w() {
        handler.removeCallbacksAndMessages(null);
        source = null;
        setState(1);
        listeners.clear();
    }
}
