/*
 * Lists the player operations the overlay layouts call: playback and seeking, position and
 * duration, fullscreen and surface visibility, control visibility, drag and lock state, seek
 * progress and taps. xciptvPlayer implements it.
 */
package com.synolix.xciptv.ijkplayer.media;

/**
 * What ControlLayout and TouchLayout ask of the player they control.
 */
public interface PlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int position);

    void toggleFullScreen();

    void setPlayerVisibility(int visibility);

    void setControlsVisible(boolean visible);

    void setDragging(boolean dragging);

    boolean isLocked();

    void onSeekProgress(int position, int buffer);

    void handleSingleTap();

    void handleDoubleTap();
}
