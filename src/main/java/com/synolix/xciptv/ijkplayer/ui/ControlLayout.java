/*
 * Overlays playback controls on a video player and drives a PlayerControl: a top bar, a bottom bar
 * (play/pause, seek bar, time labels, fullscreen), a loading spinner and a tips panel with one
 * action button. setState maps numeric player states to which of these are shown, and
 * updateProgress feeds the seek bar and time labels. Showing and hiding the bars runs through one
 * 250 ms ValueAnimator whose direction fadeControls picks from animationProgress. A Handler-posted
 * AutoHideTask runs the same fade 5000 ms after scheduleAutoHide unless cancelAutoHide runs first.
 * Until setIMediaPlayerControl supplies a PlayerControl, player visibility changes are skipped.
 */
package com.synolix.xciptv.ijkplayer.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.play.infinity.R;
import com.synolix.xciptv.ijkplayer.media.PlayerControl;
import com.synolix.xciptv.ijkplayer.utils.PlayerUtils;

import java.lang.ref.WeakReference;

/**
 * 播放控制
 */
public class ControlLayout extends RelativeLayout {
    public ControlLayout(Context context) {
        this(context, null);
    }

    public ControlLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers, including controlClickListener, have already run once super()
        // returns, so init can attach that listener here.
        init(context);
    }

    public void setIMediaPlayerControl(PlayerControl iMediaPlayer) {
        this.playerControl = iMediaPlayer;
    }

    /**
     * Values outside 0 to 4 match no case and leave every view unchanged; states 2, 3 and 4 share
     * one layout and differ only in tip text, button label and listener.
     */
    public void setState(int state) {
        switch (state) {
            // 加载中
            case 0:
                setVisibilities(VISIBLE, GONE, GONE);
                setBarVisibility(INVISIBLE, INVISIBLE);
                break;
            // 播放失败
            case 4:
                setVisibilities(GONE, VISIBLE, GONE);
                setBarVisibility(INVISIBLE, INVISIBLE);
                showTips(getResources().getString(R.string.xc_lib_player_play_failed_retry), getResources().getString(R.string.xc_lib_player_retry), new RetryClickListener(this));
                break;
            // 准备完成
            case 1:
                setVisibilities(GONE, GONE, VISIBLE);
                // The play/pause group shows only when a PlayerControl exists and reports it is
                // not playing; the fullscreen button is always shown once prepared.
                setBarVisibility(playerControl != null && !playerControl.isPlaying() ? VISIBLE : INVISIBLE, VISIBLE);
                break;
            // 播放结束
            case 3:
                setVisibilities(GONE, VISIBLE, GONE);
                setBarVisibility(INVISIBLE, INVISIBLE);
                showTips(getResources().getString(R.string.xc_lib_player_play_end_replay), getResources().getString(R.string.xc_lib_player_replay), new ReplayClickListener(this));
                break;
            // 移动网络
            case 2:
                setVisibilities(GONE, VISIBLE, GONE);
                setBarVisibility(INVISIBLE, INVISIBLE);
                showTips(getResources().getString(R.string.xc_lib_player_mobile_network_continue), getResources().getString(R.string.xc_lib_player_continue_playing), new ContinueClickListener(this));
                break;
        }
    }

    PlayerControl playerControl;
    FrameLayout topLayout;
    private ImageView backButton;
    private TextView titleView;
    RelativeLayout bottomLayout;
    ImageView playPauseButton;
    TextView currentTimeView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private ImageView fullscreenButton;
    private ProgressBar loadingBar;
    private LinearLayout tipsLayout;
    private TextView tipsTextView;
    private TextView tipsButton;

    /**
     * Last positive duration passed to updateProgress; a call with duration 0 or less leaves it as
     * it was.
     */
    int duration;

    private final int hideDelayMs = 5000;
    /**
     * True from scheduleAutoHide until cancelAutoHide; AutoHideTask fades only while it is set.
     */
    private boolean showing;
    private Handler handler;
    private AutoHideTask hideTask;

    boolean fullscreen = true;
    /**
     * toggleControls acts only when this is exactly 0 or 1, and fadeControls chooses the animation
     * direction from whether it is 0.
     */
    float animationProgress;
    private ValueAnimator fadeAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    int offsetPx;

    private Activity activity;

    private void init(Context context) {
        handler = new Handler();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
        //视图绑定
        View view = LayoutInflater.from(context).inflate(R.layout.lib_player_layout_control, this);
        bindViews(view);
        setClipToPadding(false);
        setClipChildren(false);

        //初始化动画
        initAnimator();

        //偏移量
        offsetPx = PlayerUtils.dpToPx(context, 42.0f);
        //延迟任务
        hideTask = new AutoHideTask(this);
        //事件监听
        playPauseButton.setOnClickListener(controlClickListener);
        // All three buttons share the one ControlClickListener created as a field.
        fullscreenButton.setOnClickListener(controlClickListener);
        backButton.setOnClickListener(controlClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
    }

    /**
     * 控制View批量显示隐藏
     */
    final void setVisibilities(int loading, int tips, int player) {
        loadingBar.setVisibility(loading);
        tipsLayout.setVisibility(tips);
        // Player visibility is skipped until setIMediaPlayerControl has been called.
        if (playerControl != null) {
            playerControl.setPlayerVisibility(player);
        }
    }

    /**
     * 绑定View
     */
    private void bindViews(View view) {
        topLayout = view.findViewById(R.id.layout_player_top);
        backButton = view.findViewById(R.id.iv_player_back);
        titleView = view.findViewById(R.id.tv_player_title);

        bottomLayout = view.findViewById(R.id.layout_player_bottom);
        playPauseButton = view.findViewById(R.id.iv_player_play_pause);
        currentTimeView = view.findViewById(R.id.tv_player_current);
        seekBar = view.findViewById(R.id.seek_player_progress);
        // Fixed maximum of 1000; updateProgress sets progress and secondary progress through
        // PlayerUtils within this range.
        seekBar.setMax(1000);
        totalTimeView = view.findViewById(R.id.tv_player_total);
        fullscreenButton = view.findViewById(R.id.iv_player_fullscreen);

        loadingBar = view.findViewById(R.id.prb_player_loading);

        tipsLayout = view.findViewById(R.id.layout_player_tips);
        tipsTextView = view.findViewById(R.id.tv_player_tips_text);
        tipsButton = view.findViewById(R.id.tv_player_tips_btn);
    }

    /**
     * 控制下方toolbar视图显示隐藏
     */
    final void setBarVisibility(int playPause, int fullscreen) {
        // The first argument drives the whole play/pause group: button, current time, seek bar and
        // total time.
        playPauseButton.setVisibility(playPause);
        currentTimeView.setVisibility(playPause);
        seekBar.setVisibility(playPause);
        totalTimeView.setVisibility(playPause);
        fullscreenButton.setVisibility(fullscreen);
    }

    /**
     * 按钮点击事件
     */
    private OnClickListener controlClickListener = new ControlClickListener(this);

    private void showTips(String message, String btnText, OnClickListener clickListener) {
        tipsLayout.setVisibility(VISIBLE);

        tipsTextView.setText(message);
        tipsTextView.setVisibility(VISIBLE);

        tipsButton.setText(btnText);
        tipsButton.setVisibility(VISIBLE);
        // Each call replaces the button's listener, so the latest tip decides what the button
        // does.
        tipsButton.setOnClickListener(clickListener);
    }

    /**
     * 更新进度
     *
     * @param position 位置
     * @param duration 总时长
     * @param buffer   缓冲
     */
    public void updateProgress(int position, int duration, int buffer) {
        // Clamps position into 0..duration: position 7000 with duration 5000 becomes 5000, and
        // -300 becomes 0.
        position = Math.max(Math.min(position, duration), 0);
        // With duration 0 or less nothing is updated, so the views and stored duration keep their
        // previous values.
        if (duration > 0) {
            seekBar.setProgress(PlayerUtils.toProgress(position, duration));
            seekBar.setSecondaryProgress(PlayerUtils.bufferToProgress(buffer));
            currentTimeView.setText(PlayerUtils.formatTime(position));
            totalTimeView.setText(PlayerUtils.formatTime(duration));
            this.duration = duration;
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimator() {
        // One animator serves both directions; fadeControls resets its float values before each
        // start.
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(250);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        updateListener = new FadeUpdateListener(this);
        fadeAnimator.addUpdateListener(updateListener);
        fadeAnimator.addListener(new FadeAnimatorListener(this));
    }

    /**
     * 开启自动隐藏
     */
    final void scheduleAutoHide() {
        // Removing any pending task first keeps at most one hide task queued.
        cancelAutoHide();
        showing = true;
        handler.postDelayed(hideTask, hideDelayMs);
    }

    /**
     * 淡隐淡现
     */
    private void fadeControls() {
        // cancelAnimation removes the update listener and it is re-added below, so exactly one
        // copy is registered when start runs.
        cancelAnimation();
        if (fadeAnimator != null) {
            // Progress 0 tells the player the controls are not visible and animates 0 to 1; any
            // other value reports them visible and animates 1 to 0.
            if (animationProgress == 0) {
                if (playerControl != null)
                    playerControl.setControlsVisible(false);
                fadeAnimator.setFloatValues(0.0f, 1.0f);
            } else {
                if (playerControl != null)
                    playerControl.setControlsVisible(true);
                fadeAnimator.setFloatValues(1.0f, 0.0f);
                // Only this direction arms auto-hide; the task later calls fadeControls again,
                // which re-checks animationProgress.
                scheduleAutoHide();
            }
            fadeAnimator.addUpdateListener(updateListener);
            fadeAnimator.start();
        }
    }

    private void cancelAnimation() {
        if (fadeAnimator != null) {
            // Removing the listener before end() keeps the jump to the end value from reaching
            // FadeUpdateListener.
            fadeAnimator.removeUpdateListener(updateListener);
            fadeAnimator.end();
        }
    }

    final void cancelAutoHide() {
        // Clearing showing as well as removing callbacks makes a task that still runs do nothing.
        showing = false;
        handler.removeCallbacks(hideTask);
    }

    /**
     * 对外暴露的方法
     * 切换控制
     */
    public void toggleControls() {
        // Ignores calls while animationProgress is between 0 and 1, so a fade in progress is not
        // interrupted.
        if (animationProgress != 1 && animationProgress != 0) return;
        cancelAutoHide();
        fadeControls();
    }

    /**
     * 切换全屏状态
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Resets to the resting state: animation stopped, hide task removed, progress 0 and both
        // bars scrolled back to their origin.
        cancelAnimation();
        cancelAutoHide();
        animationProgress = 0;
        topLayout.scrollTo(0, 0);
        bottomLayout.scrollTo(0, 0);
        bottomLayout.setVisibility(VISIBLE);
        if (fullscreen) {
            topLayout.setVisibility(GONE);
            fullscreenButton.setImageResource(R.drawable.lib_player_ic_fullscreen_in);
        } else {
            topLayout.setVisibility(VISIBLE);
            fullscreenButton.setImageResource(R.drawable.lib_player_ic_fullscreen_out);
            // Only the non-fullscreen layout arms auto-hide: after setFullscreen(false) progress
            // is 0, and 5000 ms later the task's fadeControls takes the 0 branch, reports controls
            // hidden and animates 0 to 1.
            scheduleAutoHide();
        }
    }

    /**
     * Static and holding the layout only through a WeakReference, so the Runnable queued on the
     * handler does not keep the layout reachable.
     */
    static class AutoHideTask implements Runnable {
        private final WeakReference<ControlLayout> layoutRef;

        AutoHideTask(ControlLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void run() {
            ControlLayout layout = layoutRef.get();
            // Stops when the layout has been collected.
            if (layout == null || layout.getContext() == null) return;
            if (layout.showing) {
                layout.fadeControls();
            }
        }
    }
}
