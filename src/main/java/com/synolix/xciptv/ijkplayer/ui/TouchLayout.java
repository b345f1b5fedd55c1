/*
 * A FrameLayout overlay that turns touches into player gestures: a GestureDetector feeds
 * GestureEventHandler, which passes single and double taps to the PlayerControl and classifies a
 * drag once it passes the touch slop. Horizontal drags preview a seek, vertical drags on the right
 * half change the music stream volume and on the left half change the window brightness, each
 * showing its own panel. Start values are captured at the first move of a gesture and cleared in
 * endGesture on ACTION_UP, which is also when the seek is committed. The context must be an
 * Activity, since init casts it.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.xciptv.ijkplayer.media.PlayerControl;
import com.synolix.xciptv.ijkplayer.utils.PlayerUtils;
import com.play.infinity.R;

/**
 * Video controller
 * Receives touch events to adjust the volume, brightness and progress
 */
public class TouchLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Compared only by showPanel; endGesture passes View.GONE (8), which matches no mode, so all
     * three panels hide.
     */
    private int MODE_PROGRESS = 0;          // Adjust progress mode
    private int MODE_BRIGHTNESS = 1;        // Adjust the brightness mode
    private int MODE_VOLUME = 2;            // Adjust the volume mode

    private int screenWidth;                // Screen width
    private int maxVolume;                  // Maximum volume
    /**
     * Clamped into [0, duration] by adjustProgress and committed by endGesture.
     */
    private int seekPosition = -1;          // Progress after adjusting the progress
    /**
     * -1 means not yet captured for the current gesture; endGesture restores -1 so the next drag
     * re-reads the window value.
     */
    private float startBrightness = -1;     // Brightness at the start of the gesture
    /**
     * Same -1 sentinel as startBrightness, read back from the AudioManager on the next vertical
     * drag.
     */
    private int startVolume = -1;           // Volume at the start of the gesture
    private boolean isScrolling;            // Whether sliding happens
    private boolean isHorizontalScroll;     // Whether the slide is horizontal
    private boolean isRightHalf;            // Whether the slide started on the right half of the screen
    /**
     * Captured once when a horizontal drag is recognised, so every later move computes from this
     * fixed base.
     */
    private int startPosition, duration;    // Play progress at the start and total duration
    /**
     * Pixel distance a finger must travel from its down point before a drag is classified.
     */
    private int touchSlop;

    private PlayerControl playerControl;
    private GestureListener gestureListener;

    private Activity activity;
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    private LinearLayout progressLayout, brightnessLayout, volumeLayout;
    private ProgressBar progressBar, brightnessBar, volumeBar;
    private TextView progressText;

    public TouchLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TouchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // If the detector reports the event handled, endGesture is not run for that event.
        if (gestureDetector.onTouchEvent(event)) return true;
        // Handle the end of a slide
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            endGesture();
        }
        return false;
    }

    public void setIMediaPlayerControl(PlayerControl mediaPlayerControl) {
        this.playerControl = mediaPlayerControl;
    }

    public void setOnGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Processing of the screen touch event
     */
    public class GestureEventHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Reset the scrolling flag on each new touch
            isScrolling = false;
            if (gestureListener != null) {
                gestureListener.onGestureStart();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (playerControl != null) {
                playerControl.handleDoubleTap();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances run from the down point e1 rather than the per-frame deltas, so each
            // adjustment is absolute from the gesture start; dX is positive when the finger moves
            // left.
            float dX = e1.getX() - e2.getX();
            float dY = e1.getY() - e2.getY();

            // Direction and screen half are fixed once per gesture and stay locked until the next
            // onDown clears isScrolling.
            if (!isScrolling && (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop)) {
                // Ties go horizontal, e.g. a 30 px move both ways counts as a seek.
                isHorizontalScroll = Math.abs(dX) >= Math.abs(dY);
                isRightHalf = e1.getX() > screenWidth * 0.5f;
                isScrolling = true;
                // Remember the starting position and duration for seeking
                if (isHorizontalScroll && playerControl != null && !playerControl.isLocked()) {
                    startPosition = playerControl.getCurrentPosition();
                    duration = playerControl.getDuration();
                    playerControl.setDragging(true);
                }
            }

            if (isScrolling) {
                // Progress adjustment
                if (isHorizontalScroll) {
                    // Negated so a rightward drag seeks forward; a drag across the full view width
                    // spans the whole duration.
                    adjustProgress(- dX / getWidth());
                }
                // Volume or brightness adjustment
                else {
                    // dY is positive when moving up, so an upward drag raises the value; the full
                    // view height spans the full range.
                    float percent = dY / getHeight();
                    if (isRightHalf) {
                        adjustVolume(percent);
                    } else {
                        adjustBrightness(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Without a player, the default handling is returned instead of consuming the tap.
            if (playerControl != null) {
                playerControl.handleSingleTap();
            } else {
                return super.onSingleTapConfirmed(e);
            }
            return true;
        }
    }

    /**
     * Initialization of the properties
     */
    private void init(Context context) {
        // Throws ClassCastException if the view is inflated with a non-Activity context.
        activity = (Activity) context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View root = LayoutInflater.from(context).inflate(R.layout.lib_player_layout_touch, this);

        bindViews(root);
        // Read once at init; later size or rotation changes are not tracked.
        screenWidth = PlayerUtils.getScreenSize(activity)[0];
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        gestureDetector = new GestureDetector(context, new GestureEventHandler());

        // inflate with this as parent returns this view, so both calls target the layout itself;
        // being clickable makes it consume ACTION_DOWN and keep receiving the MOVE and UP events
        // that onTouch relies on.
        root.setClickable(true);
        root.setOnTouchListener(this);
    }

    private void bindViews(View root) {
        progressLayout = root.findViewById(R.id.llyt_player_adj_prg);
        brightnessLayout = root.findViewById(R.id.llyt_player_adj_brightness);
        volumeLayout = root.findViewById(R.id.llyt_player_adj_volume);
        progressText = root.findViewById(R.id.tv_player_adj_prg);
        progressBar = root.findViewById(R.id.prb_player_adj_prg);
        brightnessBar = root.findViewById(R.id.prb_player_adj_brightness);
        volumeBar = root.findViewById(R.id.prb_player_adj_volume);
    }

    /**
     * Display adjusted panel
     *
     * @param mode {@link #MODE_BRIGHTNESS}, {@link #MODE_PROGRESS}, {@link #MODE_VOLUME}
     */
    private void showPanel(int mode) {
        // A mode from 0 to 2 shows exactly its panel; any other value hides all three.
        progressLayout.setVisibility(mode == MODE_PROGRESS ? VISIBLE : GONE);
        brightnessLayout.setVisibility(mode == MODE_BRIGHTNESS ? VISIBLE : GONE);
        volumeLayout.setVisibility(mode == MODE_VOLUME ? VISIBLE : GONE);
    }

    /**
     * Hides the panels and finishes the gesture
     */
    private void endGesture() {
        // Hidden panel
        showPanel(GONE);
        // Vertical adjustments were already applied live, so only the sentinels need clearing
        // here.
        startVolume = -1;
        startBrightness = -1;
        // Commit the seek after a horizontal slide
        if (isScrolling && isHorizontalScroll && playerControl != null && !playerControl.isLocked()) {
            playerControl.seekTo(seekPosition);
            playerControl.setDragging(false);
            isScrolling = false;
        }
    }

    /**
     * Adjust progress bar
     *
     * @param percent The percentage of slide
     */
    private void adjustProgress(float percent) {
        if (playerControl == null || playerControl.isLocked()) return;
        showPanel(MODE_PROGRESS);
        // Example: start 100000, duration 600000, percent 0.25 gives 250000; the next two lines
        // clamp the result into [0, duration].
        seekPosition = (int) (startPosition * 1.0f + duration * 1.0f * percent);
        seekPosition = Math.min(seekPosition, duration);
        seekPosition = Math.max(seekPosition, 0);
        // With a duration of 0 the position is clamped to 0, and the 0/0 NaN casts to a progress
        // of 0.
        progressBar.setProgress((int) ((seekPosition * 1.0 / duration) * 100));
        progressText.setText(PlayerUtils.formatTime(seekPosition));
        playerControl.onSeekProgress(seekPosition, 0);
    }

    /**
     * Adjust brightness
     *
     * @param percent The percentage of slide
     */
    private void adjustBrightness(float percent) {
        showPanel(MODE_BRIGHTNESS);
        if (startBrightness < 0) {
            // A negative screenBrightness means the window follows the system setting, so the
            // gesture starts from a midpoint of 0.5 instead.
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f)
                startBrightness = 0.50f;
            if (startBrightness < 0.01f)
                startBrightness = 0.01f;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Example: start 0.5 and a drag up a quarter of the height gives 0.75; the floor of 0.01
        // keeps the screen from going fully dark.
        attributes.screenBrightness = startBrightness + percent;
        if (attributes.screenBrightness > 1.0f)
            attributes.screenBrightness = 1.0f;
        else if (attributes.screenBrightness < 0.01f)
            attributes.screenBrightness = 0.01f;
        brightnessBar.setProgress((int) (attributes.screenBrightness * 100));
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Adjust volume
     *
     * @param percent Percentage of slide
     */
    private void adjustVolume(float percent) {
        showPanel(MODE_VOLUME);
        // Captured only on the first vertical move of the gesture so later moves don't compound.
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0)
                startVolume = 0;
        }
        // Example: maxVolume 15, startVolume 5, percent 0.5 gives 5 + (int)7.5 = 12; the fraction
        // is truncated before clamping into [0, maxVolume].
        int volume = Math.min(startVolume + (int) (maxVolume * percent), maxVolume);
        volume = Math.max(volume, 0);
        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        volumeBar.setProgress((int) ((volume * 1.0 / maxVolume) * 100));
    }

    /**
     * Listener notified when a gesture starts
     */
    public interface GestureListener {

        /** Trigger when user pressed */
        void onGestureStart();
    }
}
