/*
 * Plays one URL at a time through MediaPlayer onto a SurfaceView and serves as PlayerControl for
 * the TouchLayout and ControlLayout stacked over it. play either stops at the mobile-network state
 * or calls open, which builds a fresh MediaPlayer, wires its listeners and prepares it
 * asynchronously. Every state change passes through setState to the control bar and an optional
 * OnStateListener. Once prepared, a task reposts itself each second to feed position, duration and
 * buffer to the control bar while state stays 1. Surface callbacks attach and detach the display,
 * and applyScale resizes the surface for the chosen scale type.
 */
package com.synolix.xciptv.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.synolix.xciptv.ijkplayer.media.PlayerControl;
import com.synolix.xciptv.ijkplayer.ui.ControlLayout;
import com.synolix.xciptv.ijkplayer.ui.TouchLayout;

import java.io.IOException;

/**
 * Video view that plays a URL through android.media.MediaPlayer on a surface, with a ControlLayout
 * and a TouchLayout on top. States, as ControlLayout.setState takes them: 0 loading, 1 prepared,
 * 2 mobile network, 3 ended, 4 failed.
 */
public class xciptvPlayer extends FrameLayout implements PlayerControl, SurfaceHolder.Callback {

    public interface OnStateListener {
        void onStateChanged(int state);
    }

    private final SurfaceView surfaceView;
    private final ControlLayout control;
    /**
     * Null before the first open and after release; each open replaces it with a new instance.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed. open attaches it when present;
     * otherwise surfaceCreated attaches it to the player later.
     */
    private SurfaceHolder surfaceHolder;
    private OnStateListener stateListener;
    private MediaPlayer.OnInfoListener infoListener;
    private String url;
    private int state = 0;
    private int scaleType = 0;
    private int bufferPercent;
    // A seek asked for while the media loads, made once it is prepared; -1 for none.
    private int pendingSeek = -1;
    /**
     * When true, progressTask still reposts every second but sends nothing to the control bar.
     */
    private boolean live;
    /**
     * Set by the seek bar through setDragging. While it is true, progressTask skips its update so
     * the thumb is not moved under the user's finger.
     */
    private boolean dragging;
    private boolean fullscreen = true;
    /**
     * Records whether onPause paused running playback, so onResume restarts only that.
     */
    private boolean resumeOnResume;
    /**
     * Runs only while a player exists in state 1, and it stops reposting at the first run after
     * that. For example, after completion sets state 3 the next run posts nothing, and start posts
     * it again after rewinding.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && state == 1) {
                if (!dragging && !live) {
                    control.updateProgress(getCurrentPosition(), getDuration(), bufferPercent);
                }
                postDelayed(this, 1000);
            }
        }
    };

    public xciptvPlayer(Context context) {
        this(context, null);
    }

    /**
     * Children are added bottom to top: surface, touch layer, then control bar. In this
     * FrameLayout the control bar therefore draws above the others and is offered touches first.
     */
    public xciptvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TouchLayout touch = new TouchLayout(context);
        touch.setIMediaPlayerControl(this);
        addView(touch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        control = new ControlLayout(context);
        control.setIMediaPlayerControl(this);
        addView(control, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ControlLayout getControl() {
        return control;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public xciptvPlayer setOnStateListener(OnStateListener listener) {
        this.stateListener = listener;
        return this;
    }

    /**
     * open copies this listener onto each new MediaPlayer, so it must be set before play or start
     * to reach the current player.
     */
    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * The field is written before the control bar and listener are told, so any call they make
     * back, such as isPlaying, already sees the new state.
     */
    private void setState(int state) {
        this.state = state;
        control.setState(state);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * The URL is stored even when playback stops at the mobile state, so a later start, which
     * reopens from state 2, plays it.
     */
    public void play(String url) {
        this.url = url;
        release();
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network (null) counts as not mobile and goes on to open.
        if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
            setState(2);
            return;
        }
        open();
    }

    private void open() {
        // Released again here because start reaches open directly, without passing through play.
        release();
        // Clears a seek left from an earlier load so it is not applied to this URL.
        pendingSeek = -1;
        setState(0);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Prepared is reported before the start, so the control bar shows its play/pause, times and seek bar.
                setState(1);
                // A seek requested during loading is applied before the first start, then cleared.
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                mp.start();
                // Called after setState(1) because applyScale reads the video size only in state
                // 1.
                applyScale();
                post(progressTask);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(3);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(4);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the state stays 4.
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                applyScale();
            }
        });
        mediaPlayer.setOnInfoListener(infoListener);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            // Before surfaceCreated there is no holder; surfaceCreated then attaches the display
            // to this player.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(4);
        }
    }

    private void release() {
        // The callbacks are removed first, so no queued progress run reaches a released player.
        // The state is left unchanged.
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 0 fit, 1 fill, 2 crop, 3 16:9, 4 4:3, 5 the video's own size.
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    private void applyScale() {
        int width = getWidth();
        int height = getHeight();
        // Before preparation both sizes are 0, so fit, fill, crop and own size leave the surface
        // at MATCH_PARENT until onPrepared or a size change calls this again. 16:9 and 4:3 apply
        // as soon as the view has a size.
        int videoWidth = mediaPlayer != null && state == 1 ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = mediaPlayer != null && state == 1 ? mediaPlayer.getVideoHeight() : 0;
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        float aspect = scaleType == 3 ? 16f / 9 : scaleType == 4 ? 4f / 3 : videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        // Own size takes the video's pixels as they are. Fill (1) matches neither branch and keeps
        // MATCH_PARENT, stretching the picture to the view.
        if (scaleType == 5 && videoWidth > 0) {
            params.width = videoWidth;
            params.height = videoHeight;
        } else if (scaleType != 1 && aspect > 0 && width > 0 && height > 0) {
            // Example with a 1920x1080 view (1.78) and a 4:3 video (1.33): wider is false, so fit
            // gives 1440x1080 and crop gives 1920x1440, centred by the CENTER gravity the surface
            // was added with.
            boolean wider = aspect > (float) width / height;
            // Fit keeps the whole picture inside the view; crop fills the view and cuts the rest.
            if (wider != (scaleType == 2)) {
                params.width = width;
                params.height = (int) (width / aspect);
            } else {
                params.width = (int) (height * aspect);
                params.height = height;
            }
        }
        surfaceView.setLayoutParams(params);
    }

    /**
     * A paused, loading, ended or failed player is left alone and not marked for resume.
     */
    public void onPause() {
        resumeOnResume = isPlaying();
        if (resumeOnResume) {
            mediaPlayer.pause();
        }
    }

    public void onResume() {
        if (resumeOnResume && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Cleared after use, so a second onResume without an onPause in between starts nothing.
        resumeOnResume = false;
    }

    public void onDestroy() {
        release();
    }

    @Override
    public void start() {
        // With no player, at the mobile prompt (2) or after a failure (4), playback starts over
        // from the stored URL with a new player.
        if (mediaPlayer == null || state == 2 || state == 4) {
            open();
        } else {
            // Ended media is rewound to 0 and put back in state 1. The progress loop, which
            // stopped at completion, is posted again.
            if (state == 3) {
                mediaPlayer.seekTo(0);
                setState(1);
                post(progressTask);
            }
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        // Requires state 1, so a loading, ended or failed player reports false without MediaPlayer
        // being asked.
        return mediaPlayer != null && state == 1 && mediaPlayer.isPlaying();
    }

    // A prepared player: not loading, not failed.
    private boolean hasMedia() {
        // Counts the ended state 3 as well as 1, so position and duration stay readable after the
        // media ends.
        return mediaPlayer != null && state != 0 && state != 4;
    }

    @Override
    public int getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(int position) {
        // The control bar is updated at once instead of waiting up to a second for progressTask.
        if (hasMedia()) {
            mediaPlayer.seekTo(position);
            control.updateProgress(position, getDuration(), bufferPercent);
        } else if (mediaPlayer != null && state == 0) {
            pendingSeek = position;
        }
    }

    @Override
    public void toggleFullScreen() {
        fullscreen = !fullscreen;
        control.setFullscreen(fullscreen);
        // The window flag changes only when the view's context is an Activity; otherwise only the
        // control bar changes.
        if (getContext() instanceof Activity) {
            if (fullscreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void setPlayerVisibility(int visibility) {
        surfaceView.setVisibility(visibility);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        // The bars are ControlLayout's own; the video stays as it is.
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Shows a position on the control bar without seeking the player; the duration comes from the
     * player.
     */
    @Override
    public void onSeekProgress(int position, int buffer) {
        control.updateProgress(position, getDuration(), buffer);
    }

    @Override
    public void handleSingleTap() {
        control.toggleControls();
    }

    @Override
    public void handleDoubleTap() {
        // start also reopens failed media and rewinds ended media. A double tap therefore retries
        // after a failure and replays from 0 after the end.
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player opened later can be given the display in open.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later open does not attach a destroyed surface, and the current player is
        // detached from it.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
