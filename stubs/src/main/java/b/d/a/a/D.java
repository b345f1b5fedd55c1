/*
 * Stand-in for the shortened-name video player library (not served; it decodes and renders video).
 * Player event listener: called members only; it keeps what the player sets and reads back.
 */
package b.d.a.a;

public interface D {

    // Called when play-when-ready or the playback state (1 idle, 2 buffering, 3 ready, 4 ended) changes.
    void a(boolean playWhenReady, int playbackState);
}
