/*
 * Runs full-screen playback of live channels, favourites, movies and series through either
 * ExoPlayer or the ijkPlayer view, chosen by Config.PLAYER_TYPE. onCreate reads intent extras,
 * preferences and the channel and category JSON, then wires the controls. For IJK it starts
 * playback with playIjkStream at once; for EXO it leaves the first start to onResume, which calls
 * playExoStream. Remote keys and touch gestures reach onKeyUp, dispatchKeyEvent and
 * GestureListener, which move channelPosition through channelsJson, step the volume, change
 * category or show the media controls. AsyncTasks and Volley fill the side channel list, server
 * messages, announcements and the short EPG, while Handler and Runnable field pairs hold delayed
 * work that cancelDelayedTasks removes on BACK and in onDestroy.
 */
package com.synolix.xciptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.synolix.xciptv.database.AccountStore;
import com.synolix.xciptv.database.ChannelDatabase;
import com.synolix.xciptv.codec.UrlEncoder;
import com.synolix.xciptv.ijkplayer.xciptvPlayer;
import com.synolix.xciptv.model.Account;
import com.synolix.xciptv.model.Channel;
import com.synolix.xciptv.util.Config;
import com.synolix.xciptv.util.HttpFetcher;
import com.play.infinity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state sits in package-visible fields so that the listener and runnable classes built with
 * this activity can read and change it. Several String fields work as flags whose exact spellings,
 * such as "0"/"1" or "yes"/"no", are compared in many places, so a new value must be checked
 * wherever the field is read.
 */
public class PlayStreamActivity extends Activity {
    /**
     * Set when the instance is constructed, before onCreate, and used wherever a Context is
     * needed: preferences, dialogs, Volley queues and user-agent building.
     */
    Context context = this;
    private PlayerView playerView;
    xciptvPlayer ijkPlayer;
    Account account;
    /**
     * Opened in onCreate from Config.activeAccountId; the account's server URL, username and
     * password go into every player_api URL and live stream URL built here.
     */
    AccountStore accountDb;
    /**
     * Assigned the same ChannelDatabase object as channelDb in onCreate, so resume positions and
     * channel lists share one store.
     */
    ChannelDatabase watchHistoryDb;
    ChannelDatabase channelDb;
    SharedPreferences prefs;
    /**
     * Created once in onCreate and reused; each volume step calls commit on it, which writes
     * synchronously on the main thread.
     */
    SharedPreferences.Editor prefsEditor;
    DisplayMetrics displayMetrics;
    /**
     * Pixel width of the display, read in onCreate; the side list is sized to 30% of it and slid
     * out of view by 40% of it.
     */
    int screenWidth;
    int screenHeight;
    public float density;
    AudioManager audioManager;
    ProgressBar progressBar;
    ImageButton playButton;
    ImageButton forwardButton;
    ImageButton rewindButton;
    ImageButton leftCatButton;
    ImageButton rightCatButton;
    ImageButton zoomButton;
    ImageButton subButton;
    ImageButton audioButton;
    ImageButton videoButton;
    TextView catNameText;
    TextView fastForwardText;
    Handler delayHandler;
    Runnable delayRunnable;
    Handler fetchHandler;
    Runnable fetchRunnable;
    Handler repeatHandler;
    Runnable repeatRunnable;
    Handler configHandler;
    Runnable configRunnable;
    Handler hideAnnHandler;
    Runnable hideAnnRunnable;
    public String announcementSuccess;
    public String announcementText;
    public String announcementStatus;
    public String announcementExpire;
    public String announcementInterval;
    public String announcementDisappear;
    /**
     * Index shared by the parallel arrays categoryIds and categoryNames. onCreate sets it to the
     * position of Config.CAT_NAME, which is -1 when no category has that name, and nextCategory
     * and previousCategory move it by one.
     */
    int categoryIndex = 0;
    ListView channelList;
    /**
     * Wraps the source that buildMediaSource returns so the stream repeats instead of ending.
     */
    LoopingMediaSource mediaSource;
    TextView announceText;
    Button addFavButton;
    Button cancelFavButton;
    Button epgButton;
    Button catUpDownButton;
    FrameLayout addFavLayout;
    FrameLayout sideListLayout;
    FrameLayout topLayerLayout;
    FrameLayout announceLayout;
    DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackParams;
    TrackSelection.Factory adaptiveFactory;
    /**
     * "1" while the side channel list is on screen and "0" while it is slid away. toggleSideList
     * sets it at the start of its 600 ms animation, so key handlers see the new state at once; UP
     * and DOWN zap only at "0", while category changes need "1".
     */
    public String sideListState;
    public String channelName;
    /**
     * The URL of the stream now playing. Zapping overwrites it, and onResume rebuilds the EXO
     * player from it, so returning from the background plays the last channel chosen.
     */
    public String streamUrl;
    public String streamId;
    public String messageId;
    /**
     * "yes" when the channel's direct_source value is used as the URL, "no" when the URL is built
     * from the account.
     */
    public String directSource;
    private String programDesc;
    TextView programNameText;
    public String messageText;
    public String messageSuccess;
    JSONObject announcementJson;
    JSONObject messageJson;
    TextView programDescText;
    SeekBar videoSeekBar;
    Handler seekHandler;
    Runnable seekRunnable;
    TextView startTimeText;
    TextView endTimeText;
    FrameLayout infoLayout;
    FrameLayout mediaControlLayout;
    FrameLayout seekbarHolder;
    FrameLayout seekbarHolderVideo;
    /**
     * Resume position read from watchHistoryDb when a movie or series starts; a value above 0
     * opens the resume dialog. saveWatchProgress stores the player position in milliseconds as
     * text.
     */
    int resumeSeconds = 0;
    SeekBar audioSeekBar;
    SeekBar videoVolumeSeekBar;
    /**
     * Current resize mode index from 0 to 5, which cycleVideoResize advances with wrap-around.
     */
    int resizeMode = 0;
    int resizeModeUnused = 0;
    ArrayList<HashMap<String, String>> channelNameMaps;
    /**
     * Channel entries that UP and DOWN step through by channelPosition. onCreate fills it from an
     * intent extra, and ChannelListTask replaces it whenever a category is loaded.
     */
    JSONArray channelsJson;
    /**
     * Category objects from the "category_list" extra; its length bounds nextCategory, and its
     * names and ids are copied into categoryNames and categoryIds.
     */
    JSONArray categoriesJson;
    ArrayList<HashMap<String, String>> channelMaps;
    ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Index in channelsJson of the channel now playing, first taken from the "position" extra and
     * kept when ChannelListTask swaps in another category.
     */
    int channelPosition;
    public String[] categoryIds;
    public String[] categoryNames;
    public String channelArrayString = null;
    /**
     * Time of the last stream start, formatted with timeFormat; checkSleepTime measures elapsed
     * hours from it.
     */
    public String lastPlayTime;
    Handler focusHandler;
    Runnable focusRunnable;
    Handler hideControlsHandler;
    Runnable hideControlsRunnable;
    Handler layerHandler;
    Runnable layerRunnable;
    Handler ffDelayHandler;
    Runnable ffDelayRunnable;
    /**
     * Fast-forward indicator flag; hideFastForward puts it back to "no" and hides fastForwardText.
     */
    String fastForwardState = "no";
    Handler fastForwardHandler;
    Runnable fastForwardRunnable;
    SimpleDateFormat timeFormat;
    boolean controlsVisible = true;
    public String playbackState = "stopped";
    /**
     * Series id from the "id" extra for SERIES and the second half of the resume key for series,
     * as in "7-1520" for account 7. It stays "0" for other types.
     */
    private String seriesId = "0";
    /**
     * LEFT and RIGHT change category only while this equals "yes"; onCreate registers the focus
     * listener on catUpDownButton that maintains it.
     */
    String catFocusState = "no";
    /**
     * Static, so one meter is shared by every instance of this activity; it feeds the default
     * adaptive track selection and createDefaultDataSourceFactory(true).
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    SimpleExoPlayer exoPlayer;
    private Timeline.Window window;
    private DataSource.Factory dataSourceFactory;
    /**
     * Passed to setPlayWhenReady in playExoStream. releasePlayer copies the old player's value
     * into it, but playExoStream sets it back to true before every start.
     */
    private boolean playWhenReady;
    /**
     * Built once in onCreate for EXO by initHttpDataSource; playExoStream wraps it in a new
     * DefaultDataSourceFactory on every start, so it must exist before the first playExoStream.
     */
    DefaultHttpDataSourceFactory httpDataSourceFactory;
    GestureDetector gestureDetector;
    TrackGroupArray trackGroups;
    /**
     * ExoPlayer gain from 0 to 1 that the arrow keys step by 0.1; its percent value is stored as
     * "last_volume".
     */
    float volume;
    public String[] seriesTitles;
    DefaultRenderersFactory renderersFactory;
    ArrayList<Object> pendingObjects = new ArrayList<>();

    /**
     * The field initializer runs at construction, before onCreate, so the listener gets the
     * activity before any view exists; onCreate attaches it to topLayerLayout.
     */
    View.OnTouchListener touchListener = new PlayerTouchListener(this);

    // ExoPlayer Methods
    public void initHttpDataSource() {
        // User agent from Config, no transfer listener, 8000 ms connect and read timeouts, and
        // true so redirects may switch between http and https.
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(Config.USER_AGENT, null, 8000, 8000,
                true);
    }

    /**
     * Receives gestures from gestureDetector, which onCreate builds; what reaches it depends on
     * how touchListener forwards touch events.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("XCIPTV_TAG", "onDown: ");
            // Returning true from onDown lets the detector keep following the gesture, so single
            // taps and long presses are still reported.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onLongPress-----: ");
            // A long touch toggles the favourites panel only for TV; FAV uses the D-pad long press
            // in dispatchKeyEvent.
            if (Config.STREAM_TYPE.equals("TV")) {
                toggleAddFavPanel();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Log.i("XCIPTV_TAG", "onScroll: ");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            Log.d("XCIPTV_TAG", "onFling: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("XCIPTV_TAG", "onSingleTapConfirmed: ");
            // Taps do nothing while the favourites panel is up. Movies and series show the media
            // controls and restart their 10-second hide timer; the other types open or close the
            // side list.
            if (!addFavLayout.isShown()) {
                if (Config.STREAM_TYPE.equals("VOD")
                        || Config.STREAM_TYPE.equals("SERIES")) {
                    mediaControlLayout.setVisibility(View.VISIBLE);
                    observeLayout();
                    hideControlsDelayed();
                } else {
                    toggleSideList();
                }
            }
            return true;
        }
    }

    /**
     * Util.getUserAgent builds the agent string from the context and Config.USER_AGENT as the
     * application name; the meter receives transfer reports.
     */
    private HttpDataSource.Factory createBaseDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, Config.USER_AGENT), bandwidthMeter);
    }

    private DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter, createBaseDataSourceFactory(bandwidthMeter));
    }

    /**
     * With false no meter is attached, so the manifest loads for DASH and SmoothStreaming below
     * are not counted in bandwidth estimates.
     */
    private DataSource.Factory createDefaultDataSourceFactory(boolean actualMeter) {
        return createDataSourceFactory(actualMeter ? bandwidthMeter : null);
    }

    /**
     * Chooses the source type with Util.inferContentType on the URL's last path segment: ".mpd"
     * gives DASH, ".m3u8" HLS, ".ism" SmoothStreaming and anything else OTHER. For example a live
     * URL ending "/1234.ts" is read by ExtractorMediaSource with the TS settings below, while
     * "/1234.m3u8" goes to HlsMediaSource. It relies on dataSourceFactory, which playExoStream
     * assigns just before calling it.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // MODE_SINGLE_PMT limits the transport stream extractor to a single program map table.
        extractorsFactory.setTsExtractorMode(TsExtractor.MODE_SINGLE_PMT);

        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        // HLS segments get a TS payload reader that allows keyframes that are not IDR frames.
        DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);

        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                Log.d("XCIPTV_TAG", "------------------------TYPE_DASH");
                // Media chunks are read through dataSourceFactory; the manifest is read through a
                // second factory without a bandwidth meter.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDefaultDataSourceFactory(false)).createMediaSource(uri);

            case C.TYPE_SS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_SS");
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDefaultDataSourceFactory(false)).createMediaSource(uri);

            case C.TYPE_HLS:
                Log.d("XCIPTV_TAG", "------------------------TYPE_HLS");
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                hlsMediaSourceFactory.setExtractorFactory(hlsExtractorFactory);
                return hlsMediaSourceFactory.createMediaSource(uri);

            case C.TYPE_OTHER:
                Log.d("XCIPTV_TAG", "------------------------TYPE_OTHER");
                ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(
                        dataSourceFactory);

                mediaSourceFactory.setExtractorsFactory(extractorsFactory);
                return mediaSourceFactory.createMediaSource(uri);

            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Builds and starts a new ExoPlayer for streamUrl. In order it releases the old player, stamps
     * lastPlayTime, picks the track selection, sets the buffering limits and renderers, creates
     * the player, attaches it to playerView, prepares a looping source, restores the saved volume
     * and starts playback. Then it runs the work for the stream type: the short EPG for live types
     * and the resume check for movies and series. onResume, zapping and other callers all go
     * through here.
     */
    public void playExoStream(String streamUrl) {
        Log.d("XCIPTV_TAG", "EXOPlayerPlayStream");
        String progress;
        // Releasing first keeps a single SimpleExoPlayer alive; releasePlayer also nulls
        // trackSelector and dataSourceFactory, which are rebuilt below.
        releasePlayer();
        // Restamped on every start, so the sleep check counts from the most recent channel change
        // rather than from opening the activity.
        lastPlayTime = timeFormat.format(new Date());

        if (Config.STREAM_TYPE.equals("VOD") || Config.STREAM_TYPE.equals("SERIES")) {
            programDescText.setText(programDesc);
        } else {
            programDescText.setText("TV Guide is not available for this Channel.");
        }

        playWhenReady = true;

        dataSourceFactory = new DefaultDataSourceFactory(this, httpDataSourceFactory);

        window = new Timeline.Window();

        // The "abr_algorithm" extra is optional: absent or "default" gives adaptive selection
        // driven by the shared bandwidth meter, "random" gives random selection, and any other
        // value shows a toast and finishes the activity before a player is built.
        String abrAlgorithm = getIntent().getStringExtra("abr_algorithm");
        TrackSelection.Factory adaptiveTrackSelectionFactory;

        if (abrAlgorithm == null || "default".equals(abrAlgorithm)) {
            adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        } else if ("random".equals(abrAlgorithm)) {
            adaptiveTrackSelectionFactory = new RandomTrackSelection.Factory();
        } else {
            showToast("Unrecognized ABR algorithm");
            finish();
            return;
        }

        // Check if its a VOD stream or a LIVE TV stream.
        if (Config.STREAM_TYPE.equals("VOD") || Config.STREAM_TYPE.equals("SERIES")) {
            // Movies and series keep a fresh default parameter set in trackParams for later reads
            // and use the ABR factory chosen above. Live types use a new
            // AdaptiveTrackSelection.Factory held in adaptiveFactory instead.
            trackParams = new DefaultTrackSelector.ParametersBuilder().build();
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelector.setParameters(trackParams);

            trackGroups = null;
        } else {
            adaptiveFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(adaptiveFactory);
        }

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Library order, in milliseconds: minimum buffer 32768, maximum buffer 65536, buffer
        // needed to start playing 5120, and buffer needed to restart after a stall 5120.
        loadControlBuilder.setBufferDurationsMs(32768, 65536, 5120, 5120);
        DefaultLoadControl loadControl = loadControlBuilder.createDefaultLoadControl();
        // EXTENSION_RENDERER_MODE_ON allows extension renderers when they are present and ranks
        // them after the built-in renderer of the same type.
        renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);

        exoPlayer.addListener(new ExoPlayerEventListener(this));

        playerView.setPlayer(exoPlayer);

        MediaSource source = buildMediaSource(Uri.parse(streamUrl));

        // LoopingMediaSource repeats its source without end, so a file that reaches its end starts
        // again.
        mediaSource = new LoopingMediaSource(source);

        exoPlayer.prepare(mediaSource);

        int last_volume = 0;
        float current_volume = 0;

        // "last_volume" holds a percent as text. Without it the player starts at 50, that is gain
        // 0.5; a stored "80" gives 0.8. A value that is not a number makes parseInt throw.
        progress = prefs.getString("last_volume", null);
        if (prefs.getString("last_volume", null) == null) {
            last_volume = 50;
            current_volume = 0.5f;
        } else {
            last_volume = Integer.parseInt(progress);
            current_volume = (float) last_volume / 100;
        }

        exoPlayer.setVolume(current_volume);

        // onCreate gives audioSeekBar a maximum of 100, so the percent maps straight onto the bar.
        audioSeekBar.setProgress(last_volume);

        // Playback starts here; the resume branches below pause again before showing the dialog,
        // so the viewer picks a position while the video is held.
        exoPlayer.setPlayWhenReady(playWhenReady);

        // Live types ask the server for the short EPG of streamId. Movies key the resume lookup by
        // account id and streamId, and series by account id and seriesId; account 7 with stream
        // 1520 gives "7-1520".
        if (Config.STREAM_TYPE.equals("TV")
                || Config.STREAM_TYPE.equals("FAV")) {
            programDescText.setText("TV Guide is not available for this Channel.");
            fetchShortEpg();
        } else if (Config.STREAM_TYPE.equals("VOD")) {
            programDescText.setText(programDesc);

            progress = account.getId() + "-" + streamId;

            resumeSeconds = watchHistoryDb.getResumePosition(progress, "EXO");

            if (resumeSeconds > 0) {
                pausePlayback();
                showResumeDialog();
            }

            startSeekUpdates();
        } else if (Config.STREAM_TYPE.equals("SERIES")) {
            programDescText.setText(programDesc);

            progress = account.getId() + "-" + seriesId;

            resumeSeconds = watchHistoryDb.getResumePosition(progress, "EXO");

            if (resumeSeconds > 0) {
                pausePlayback();
                showResumeDialog();
            }

            startSeekUpdates();
        }
    }

    /**
     * Only flips playWhenReady on the current player; it throws if exoPlayer is null, as it is
     * after releasePlayer or in IJK mode.
     */
    final void startPlayback() {
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Same rule as startPlayback: it needs a live exoPlayer.
     */
    final void pausePlayback() {
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Releases whichever player Config.PLAYER_TYPE selects. For EXO, the reference is cleared
     * after release(), so a second call, such as onDestroy after BACK, does nothing.
     */
    private void releasePlayer() {
        if (Config.PLAYER_TYPE.equals("IJK")) {
            // For IJK the view's onDestroy is called and the field keeps the view, since the same
            // view from the layout plays the next stream.
            if (ijkPlayer != null) {
                ijkPlayer.onDestroy();
            }
        } else {
            if (exoPlayer != null) {
                Log.d("XCIPTV_TAG", "Release Player");
                // The old player's playWhenReady is copied before release; every later field is
                // nulled so the next playExoStream builds all of them anew.
                playWhenReady = exoPlayer.getPlayWhenReady();
                exoPlayer.release();
                exoPlayer = null;
                trackSelector = null;
                dataSourceFactory = null;
                adaptiveFactory = null;
                window = null;
                renderersFactory = null;
            }
        }
    }

    // PlayStreamActivity Events
    @Override
    protected void onStart() {
        super.onStart();
        Log.v("XCIPTV_TAG", "onStart()...");
    }

    /**
     * Releases the player and removes pending delayed runnables; after BACK both steps have
     * already run, and cancelDelayedTasks removes only runnables that are still queued.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("XCIPTV_TAG", "onDestroy()...");
        releasePlayer();
        cancelDelayedTasks();
    }


    /**
     * Shows the play icon while stopped; onResume sets the pause icon again when the activity
     * comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.v("XCIPTV_TAG", "onStop()...");
        playButton.setBackgroundResource(R.drawable.btn_player_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // IJK is paused in place and resumed by onResume. EXO is released, and onResume builds a
        // new player.
        if (ijkPlayer != null) {

            ijkPlayer.onPause();
        }
        // EXO stops in the background; onResume rebuilds it from streamUrl.
        if (exoPlayer != null) {
            releasePlayer();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so for EXO this is the first start of playback
        // as well as the restart after the background.
        super.onResume();

        if (Config.PLAYER_TYPE.equals("IJK")) {
            if (ijkPlayer != null) {

                ijkPlayer.onResume();
            }

        } else {
            playExoStream(streamUrl);
        }

        playButton.setBackgroundResource(R.drawable.btn_player_pause);
    }

    // PlayStreamActivity Methods.
    final void hideControlsDelayed() {
        // Restarts the 10-second timer that hides the media controls. The old handler's pending
        // messages are cleared before a new handler and HideControlsRunnable are posted, so
        // repeated calls push the hide back. It also posts the 10-second layer hide.
        Log.d("XCIPTV_TAG", "hideMediaControlview------called-----.");
        controlsVisible = false;
        scheduleLayerHide();
        if (hideControlsRunnable != null) {
            hideControlsHandler.removeCallbacksAndMessages(null);
        }
        hideControlsHandler = new Handler();
        hideControlsRunnable = new HideControlsRunnable(this
        );

        hideControlsHandler.postDelayed(hideControlsRunnable, 10_000);
    }

    /**
     * Opens the side list when it is off screen and closes it when it is on screen. A local
     * visible rectangle starting at left 0 means the panel's left edge is showing, so it is slid
     * out by 40% of the screen width. The panel is 30% wide, so on a 1920-pixel screen it is 576
     * pixels wide and moves by -768, fully out of view. Opening cancels the controls-hide timer
     * and shows the media controls.
     */
    final void toggleSideList() {
        // Scroll to the last position on panel open
        channelList.setSelection(channelPosition);
        Rect childVisibleRect = new Rect();
        sideListLayout.getLocalVisibleRect(childVisibleRect);
        Log.d("XCIPTV_TAG", String.valueOf(childVisibleRect.left));
        if (childVisibleRect.left == 0) {
            sideListState = "0";
            sideListLayout.animate().translationX(-(int) (screenWidth * 0.4)).alpha(1.0f).
                    setDuration(600).setListener(new SideListHideListener(this));
            channelList.requestFocus();
            mediaControlLayout.setVisibility(View.GONE);
            topLayerLayout.requestFocus();
        } else {
            sideListState = "1";
            sideListLayout.animate().translationX(0).alpha(1.0f).
                    setDuration(600).setListener(new SideListShowListener(this));
            if (hideControlsRunnable != null) {
                hideControlsHandler.removeCallbacksAndMessages(null);
            }
            channelList.requestFocus();
            mediaControlLayout.setVisibility(View.VISIBLE);
            observeLayout();
            channelList.requestFocus();
        }
    }

    /**
     * Catches a long press of D-pad center on its repeated ACTION_DOWN, before onKeyUp sees the
     * key, and returns true to consume it. TV shows the add button and opens the favourites panel;
     * FAV hides the add button and focuses cancel, so only removal is offered. Every other key
     * goes to super, which leads to onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.isLongPress()) {
                        Log.d("XCIPTV_TAG", "LOng pres Down time is" + event.getDownTime());
                        Log.d("XCIPTV_TAG", "Inside long press of Dpad center event");
                        if (Config.STREAM_TYPE.equals("TV")) {
                            addFavButton.setVisibility(View.VISIBLE);
                            toggleAddFavPanel();
                        }
                        if (Config.STREAM_TYPE.equals("FAV")) {
                            cancelFavButton.requestFocus();
                            addFavButton.setVisibility(View.GONE);
                            toggleAddFavPanel();
                        }
                        return true;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Handles keys on release. UP and DOWN zap through channelsJson for live types when the side
     * list is closed, and change volume for movies and series. LEFT and RIGHT change category when
     * catFocusState is "yes" and otherwise change volume. CENTER opens the side list or the
     * controls, and BACK closes panels or leaves. Handled keys return true; the rest go to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("XCIPTV_TAG", "Keycode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.d("XCIPTV_TAG", String.valueOf(channelPosition));
                if (Config.STREAM_TYPE.equals("TV") || Config.STREAM_TYPE.equals("FAV")) {
                    // UP moves only when a lower index exists and the side list is closed; at
                    // position 0 nothing happens.
                    if (channelPosition > 0 && sideListState.equals("0")) {

                        channelPosition = channelPosition - 1;

                        try {
                            channelName = channelsJson.getJSONObject(channelPosition).getString("name");
                            streamId = channelsJson.getJSONObject(channelPosition).getString("stream_id");
                            // An empty direct_source means the URL is built as
                            // server/live/username/password/streamId.format, with the account
                            // parts escaped by UrlEncoder; stream 42 with format "ts" ends in
                            // "/42.ts". A non-empty direct_source is played as given.
                            if (channelsJson.getJSONObject(channelPosition).getString("direct_source").equals("")) {
                                directSource = "no";
                                streamUrl = UrlEncoder.encode(account.getServerUrl()) + "/live/" + UrlEncoder.encode(account.getUsername()) + "/" + UrlEncoder.encode(account.getPassword()) + "/" + streamId + "." + prefs.getString("streamFormat", null);
                            } else {
                                directSource = "yes";
                                streamUrl = channelsJson.getJSONObject(channelPosition).getString("direct_source");
                            }

                            // The player is chosen again on each zap from Config.PLAYER_TYPE; both
                            // paths restamp lastPlayTime and fetch the EPG for the new streamId.
                            if (Config.PLAYER_TYPE.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {
                                playExoStream(streamUrl);
                            }

                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Config.STREAM_TYPE.equals("VOD") || Config.STREAM_TYPE.equals("SERIES")) {
                    // For IJK the system music stream is raised one step. For EXO the gain rises
                    // by 0.1 while it is below 1 and is saved as a percent, so 0.5 becomes about
                    // 0.6 and roughly "60" is stored; the next playExoStream starts at that level.
                    if (Config.PLAYER_TYPE.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    } else {
                        volume = exoPlayer.getVolume();
                        videoVolumeSeekBar.setProgress((int)(volume * 100));
                        seekbarHolderVideo.setVisibility(View.VISIBLE);
                        if (volume < 1) {
                            volume = volume + 0.1f;
                            exoPlayer.setVolume(volume);

                            videoVolumeSeekBar.setProgress((int)(volume * 100));
                            prefsEditor.putString("last_volume", String.valueOf((int)(volume * 100)));
                            prefsEditor.commit();
                        }
                        Log.d("XCIPTV_TAG", String.valueOf(volume));
                    }
                }
                Log.d("XCIPTV_TAG", "UP button pressed");
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.d("Current Position: ", String.valueOf(channelPosition));
                if (Config.STREAM_TYPE.equals("TV") || Config.STREAM_TYPE.equals("FAV")) {
                    // DOWN moves only while a higher index exists; with 5 channels it stops at
                    // index 4.
                    if (channelPosition < channelsJson.length() - 1 && sideListState.equals("0")) {
                        channelPosition = channelPosition + 1;

                        try {
                            channelName = channelsJson.getJSONObject(channelPosition).getString("name");
                            streamId = channelsJson.getJSONObject(channelPosition).getString("stream_id");
                            if (channelsJson.getJSONObject(channelPosition).getString("direct_source").equals("")) {
                                directSource = "no";
                                streamUrl = UrlEncoder.encode(account.getServerUrl()) + "/live/" + UrlEncoder.encode(account.getUsername()) + "/" + UrlEncoder.encode(account.getPassword()) + "/" + streamId + "." + prefs.getString("streamFormat", null);
                            } else {
                                directSource = "yes";
                                streamUrl = channelsJson.getJSONObject(channelPosition).getString("direct_source");
                            }

                            if (Config.PLAYER_TYPE.equals("IJK")) {
                                playIjkStream(streamUrl);
                            } else {
                                playExoStream(streamUrl);
                            }

                            Toast.makeText(getApplicationContext(), channelName, -1).show();
                            programNameText.setText(channelName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (Config.STREAM_TYPE.equals("VOD") || Config.STREAM_TYPE.equals("SERIES")) {
                    if (Config.PLAYER_TYPE.equals("IJK")) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    } else {
                        volume = exoPlayer.getVolume();
                        videoVolumeSeekBar.setProgress((int)(volume * 100));
                        seekbarHolderVideo.setVisibility(View.VISIBLE);
                        // Volume drops by 0.1 only while above 0, and stops at 0. The new level is
                        // saved as a percent so the next playExoStream starts at it.
                        if (volume > 0) {
                            volume = Math.max(0f, volume - 0.1f);
                            exoPlayer.setVolume(volume);

                            videoVolumeSeekBar.setProgress((int)(volume * 100));
                            prefsEditor.putString("last_volume", String.valueOf((int)(volume * 100)));
                            prefsEditor.commit();
                        }
                        Log.d("XCIPTV_TAG", String.valueOf(volume));
                    }
                }
                Log.d("XCIPTV_TAG", "DOWN button pressed");
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.d("XCIPTV_TAG", "LEFT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catFocusState);
                // nextCategory and previousCategory act only while the side list is open, and the
                // EXO volume steps below need it closed, so in EXO mode one press never does both.
                // In IJK mode the system volume changes on every LEFT or RIGHT.
                if (catFocusState.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    previousCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---LEFT--btn_cat_up_down is not focused-");
                }
                if (Config.PLAYER_TYPE.equals("IJK")) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                } else {
                    if (Config.STREAM_TYPE.equals("TV")
                            || Config.STREAM_TYPE.equals("FAV")) {
                        // Volume keys are ignored while the favourites panel or the side list is
                        // open; the gain steps down by 0.1 and stops at 0.
                        if (!addFavLayout.isShown() && sideListState.equals("0")) {
                            volume = exoPlayer.getVolume();
                            audioSeekBar.setProgress((int)(volume * 100));
                            seekbarHolder.setVisibility(View.VISIBLE);
                            if (volume > 0) {
                                volume = Math.max(0f, volume - 0.1f);
                                exoPlayer.setVolume(volume);

                                audioSeekBar.setProgress((int)(volume * 100));
                                prefsEditor.putString("last_volume", String.valueOf((int)(volume * 100)));
                                prefsEditor.commit();
                            }
                            Log.d("XCIPTV_TAG", String.valueOf(volume));
                        }
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.d("XCIPTV_TAG", "RIGHT button pressed");
                Log.d("XCIPTV_TAG", "------CAT_UP_DOWN_BUTTON_FOCUSED-" + catFocusState);
                if (catFocusState.equals("yes")) {
                    Log.d("XCIPTV_TAG", "------btn_cat_up_down is focused-");
                    nextCategory();
                } else {
                    Log.d("XCIPTV_TAG", "---RIGHT--btn_cat_up_down is not focused-");
                }
                if (Config.PLAYER_TYPE.equals("IJK")) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {
                    if (Config.STREAM_TYPE.equals("TV")
                            || Config.STREAM_TYPE.equals("FAV")) {
                        if (!addFavLayout.isShown() && sideListState.equals("0")) {
                            volume = exoPlayer.getVolume();
                            audioSeekBar.setProgress((int)(volume * 100));
                            seekbarHolder.setVisibility(View.VISIBLE);
                            if (volume < 1) {
                                volume = volume + 0.1f;
                                exoPlayer.setVolume(volume);

                                audioSeekBar.setProgress((int)(volume * 100));
                                prefsEditor.putString("last_volume", String.valueOf((int)(volume * 100)));
                                prefsEditor.commit();
                            }
                            Log.d("XCIPTV_TAG", String.valueOf(volume));
                        }
                    }
                }
                return true;
            // A short center press opens or closes the side list only for TV, not for FAV; movies
            // and series show the controls, restart their hide timer and focus the play button.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.i("XCIPTV_TAG", "KEYCODE_DPAD_CENTER Pressed ---  ");
                if (Config.STREAM_TYPE.equals("TV")) {
                    if (!addFavLayout.isShown()) {
                        toggleSideList();
                    }
                } else if (Config.STREAM_TYPE.equals("VOD") || Config.STREAM_TYPE.equals("SERIES")) {
                    mediaControlLayout.setVisibility(View.VISIBLE);
                    observeLayout();
                    hideControlsDelayed();
                    playButton.requestFocus();
                }
                return true;
            // BACK first closes the favourites panel, then the side list. Only when neither is
            // open does it save the watch position, remove delayed runnables, release the player
            // and finish, in that order, since saving reads the player position before release.
            case KeyEvent.KEYCODE_BACK:
                Log.d("XCIPTV_TAG", "BACK button pressed");
                if (!addFavLayout.isShown()) {
                    if (sideListState.equals("1")) {
                        toggleSideList();
                    } else {
                        saveWatchProgress();
                        cancelDelayedTasks();
                        releasePlayer();
                        finish();
                    }
                } else {
                    toggleAddFavPanel();
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    // Steps to the next resize mode and stores it.
    void cycleVideoResize(int mode) {
        // mode is the current index. Values 0 to 4 step up by one and 5 wraps to 0, so 5 becomes
        // 0. Values outside 0 to 5 change nothing, and no branch of the chain below matches them,
        // so nothing is stored.
        if (Config.PLAYER_TYPE.equals("IJK")) {
            if (mode >= 0 && mode <= 5) {
                mode = mode == 5 ? 0 : mode + 1;
                resizeMode = mode;
                ijkPlayer.setScaleType(mode);
            }
        } else {
            if (mode >= 0 && mode <= 5) {
                mode = mode == 5 ? 0 : mode + 1;
                resizeMode = mode;
                playerView.setResizeMode(mode);
            }
        }

        // Sets Config.RESIZE_MODE and writes a name to "video_resize", which onCreate reads on the
        // next EXO start. Modes 2 and 3 both store RESIZE_MODE_ZOOM, with Config.RESIZE_MODE 2 and
        // 1.
        if (mode == 0) {
            Config.RESIZE_MODE = 0;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIT");
            editor.apply();
            editor.commit();
        } else if (mode == 1) {
            Config.RESIZE_MODE = 1;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_FILL");
            editor.apply();
            editor.commit();
        } else if (mode == 2) {
            Config.RESIZE_MODE = 2;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_ZOOM");
            editor.apply();
            editor.commit();
        } else if (mode == 3) {
            Config.RESIZE_MODE = 1;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_ZOOM");
            editor.apply();
            editor.commit();
        } else if (mode == 4) {
            Config.RESIZE_MODE = 4;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIXED_WIDTH");
            editor.apply();
            editor.commit();
        } else if (mode == 5) {
            Config.RESIZE_MODE = 5;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("video_resize", "RESIZE_MODE_FIXED_HEIGHT");
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Fetches a pending server message for this app id and user and shows it in a one-button
     * dialog. The fields are written on the background thread and read in onPostExecute, which
     * AsyncTask runs afterwards on the main thread.
     */
    class MessageTask extends AsyncTask<Void, Void, Void> {

        private MessageTask() {
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * A failed fetch or a response without these keys leaves messageSuccess as it was; in a
         * new activity it stays null, so no dialog appears.
         */
        @Override
        protected Void doInBackground(final Void... params) {

            messageJson = new JSONObject();

            String url = Config.apiBaseUrl + "ApiIPTV.php?tag=msg&aid=" + prefs.getString("appid", null) + "&userid=" + UrlEncoder.encode(account.getUsername());

            final String jsonStr = new HttpFetcher().fetch(url);

            try {
                messageJson = null;
                messageJson = new JSONObject(jsonStr);

                messageSuccess = messageJson.getString("success");
                messageText = messageJson.getString("message");
                messageId = messageJson.getString("msgid");
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The "1".equals test also covers a null messageSuccess. MessageOkClickListener receives
         * the dialog so that it can close it.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if ("1".equals(messageSuccess)) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                final View dialogLayout = inflater.inflate(R.layout.xcip_dialog_single_btn,
                        null);
                final AlertDialog exitDialog = new AlertDialog.Builder(context).create();
                exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000"))); //Set Dialog outside color
                exitDialog.setView(dialogLayout);
                final TextView dialogText = (TextView) dialogLayout.findViewById(R.id.txt_title_xd);
                dialogText.setText("Impoartant Message!\n" + messageText);
                final Button exitYesButton = (Button) dialogLayout.findViewById(R.id.button_yes);
                exitYesButton.setText("OK");
                exitYesButton.setOnClickListener(new MessageOkClickListener(PlayStreamActivity.this, exitDialog));
                exitDialog.show();
            }
        }
    }

    /**
     * Loads the channels of categoryIds[categoryIndex] for the side list and for zapping. Id "0"
     * is read from the local database's "default" list for the account; any other id is fetched
     * from the server's get_live_streams action. Either way it ends with channelsJson holding the
     * channel objects and channelNameMaps holding just the names for the adapter.
     */
    class ChannelListTask extends AsyncTask<Void, Void, Void> {

        private ChannelListTask() {
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {

            Log.d("XCIPTV_TAG", "-------TvGetChannelsList------------" + categoryIndex);

            Log.d("XCIPTV_TAG", "-------category_id[cat_position]------------" + categoryIds[categoryIndex]);

            // make json array list null
            channelsJson = null;

            // recreating json object
            channelsJson = new JSONArray();

            channelMaps = new ArrayList<HashMap<String, String>>();

            JSONObject obj;

            // The local list is copied field by field into maps with the server's key names, so
            // channelsJson has the same shape from both sources and the zap code can read "name",
            // "stream_id" and "direct_source" from it.
            if (categoryIds[categoryIndex].equals("0")) {

                channels.clear();

                channels = channelDb.getChannelList(
                        "default",
                        account.getId());

                for (int xi = 0; xi < channels.size(); xi++) {

                    HashMap<String, String> map = new HashMap<>();

                    map.put("num", channels.get(xi).getNum());
                    map.put("name", channels.get(xi).getName());
                    map.put("stream_type", channels.get(xi).getStreamType());
                    map.put("stream_id", channels.get(xi).getStreamId());
                    map.put("stream_icon", channels.get(xi).getStreamIcon());
                    map.put("epg_channel_id", channels.get(xi).getEpgChannelId());
                    map.put("added", channels.get(xi).getAdded());
                    map.put("category_id", channels.get(xi).getCategoryId());
                    map.put("custom_sid", channels.get(xi).getCustomSid());
                    map.put("tv_archive", channels.get(xi).getTvArchive());
                    map.put("direct_source", channels.get(xi).getDirectSource());
                    map.put("tv_archive_duration", channels.get(xi).getTvArchiveDuration());

                    channelMaps.add(map);
                }

                // org.json turns each map in the list into a JSONObject with the same keys.
                channelsJson = new JSONArray(channelMaps);

                try {
                    channelNameMaps = new ArrayList<>();
                    for (int i = 0; i < channelsJson.length(); i++) {

                        HashMap<String, String> map = new HashMap<>();
                        obj = channelsJson.getJSONObject(i);
                        map = new HashMap<>();
                        map.put("name", obj.getString("name"));

                        // adding HashList to ArrayList
                        channelNameMaps.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A response that is not a JSON array leaves channelsJson as the empty array made
                // above, so zapping has nothing to move through until another category loads.
                String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername()) +
                        "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_live_streams&category_id=" + categoryIds[categoryIndex];

                Log.d("XCIPTV_TAG", "get_live_streams category_id=" + categoryIds[categoryIndex]);

                final HttpFetcher serviceClient = new HttpFetcher();

                String jsonStr = serviceClient.fetch(url);

                try {
                    channelsJson = new JSONArray(jsonStr);
                    channelNameMaps = new ArrayList<>();
                    for (int i = 0; i < channelsJson.length(); i++) {

                        HashMap<String, String> map = new HashMap<>();
                        obj = channelsJson.getJSONObject(i);
                        map = new HashMap<>();
                        map.put("name", obj.getString("name"));
                        // adding HashList to ArrayList
                        channelNameMaps.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread once loading ends: it shows the category name, installs a new
         * adapter and selects channelPosition, which is not reset when the category changes.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            catNameText.setText(categoryNames[categoryIndex]);

            if (Config.STREAM_TYPE != "VOD") {
                final ChannelNameAdapter adapter = new ChannelNameAdapter(PlayStreamActivity.this, channelNameMaps);
                channelList.setAdapter(adapter);
                channelList.setSelection(channelPosition);
                channelList.setOnItemClickListener(new ChannelItemClickListener(PlayStreamActivity.this));
            }
        }
    }

    /**
     * Sends msg_conf with messageId and the username, and ignores the reply. In this class only
     * MessageTask assigns messageId, so this needs a message fetched first.
     */
    class MessageConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            messageJson = new JSONObject();

            String url = Config.apiBaseUrl + "ApiIPTV.php?tag=msg_conf&msgid=" + messageId + "&userid=" + UrlEncoder.encode(account.getUsername());

            new HttpFetcher().fetch(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the announcement for this app and customer, shows it when active, and schedules the
     * next fetch and the hide. interval and disappear are minutes as text.
     */
    class AnnouncementTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Void... params) {

            announcementJson = new JSONObject();

            String url = Config.apiBaseUrl + "ApiIPTV.php?tag=ann&aid=" + prefs.getString("appid", null)
                    + "&cid=" + prefs.getString("customerid", null);

            final String jsonStr = new HttpFetcher().fetch(url);

            Log.d("XCIPTV_TAG", jsonStr);

            try {
                announcementJson = null;
                announcementJson = new JSONObject(jsonStr);

                announcementSuccess = announcementJson.getString("success");

                // When success is not "1", or in the catch below, the timers fall back to a
                // 2-minute repeat and a 1-minute hide.
                if (announcementSuccess.equals("1")) {
                    announcementText = announcementJson.getString("announcement");
                    announcementStatus = announcementJson.getString("status");
                    announcementExpire = announcementJson.getString("expire");
                    announcementInterval = announcementJson.getString("interval");
                    announcementDisappear = announcementJson.getString("disappear");
                } else {
                    announcementInterval = "2";
                    announcementDisappear = "1";
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                // A failed request or response keeps the timers running the same way.
                announcementInterval = "2";
                announcementDisappear = "1";
            }
            return null;
        }

        /**
         * The banner shows only when success is "1" and status is "ACTIVE"; the repeat and hide
         * timers are scheduled in every case, so fetching goes on after an empty or failed
         * response.
         */
        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if ("1".equals(announcementSuccess) && "ACTIVE".equals(announcementStatus)) {
                announceText.setSelected(true);
                announceText.setText("");
                announceText.setText(announcementText);
                announceLayout.setAlpha(1f);
            }

            // With interval "2" the next fetch runs after 120,000 ms, and with disappear "1" the
            // hide runs after 60,000 ms; a value that is not a number makes parseInt throw.
            scheduleAnnouncementRepeat();
            scheduleAnnouncementHide();
        }
    }

    /**
     * Steps to the next category only for live types, only while the side list is open, and only
     * while a next index exists. A category whose upper-cased name contains "ADULT", such as "For
     * Adults", is not loaded while Config.PARENTAL_LOCK is "locked": the list is cleared and
     * "Parental (Lock)" shown. categoryIndex still moves, so the next press goes past it.
     */
    final void nextCategory() {
        if (Config.STREAM_TYPE.equals("TV") ||
                Config.STREAM_TYPE.equals("FAV")) {
            channelList.requestFocus();
            if (sideListState.equals("1")) {
                if (categoryIndex < categoriesJson.length() - 1) {
                    categoryIndex = categoryIndex + 1;

                    if (categoryNames[categoryIndex].toUpperCase().contains("ADULT") && Config.PARENTAL_LOCK.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");

                        catNameText.setText("Parental (Lock)");
                        channelList.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {
                        final ChannelListTask lat = new ChannelListTask();
                        lat.execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Mirror of nextCategory going down, stopping at index 0, with the same parental lock test.
     */
    final void previousCategory() {
        if (Config.STREAM_TYPE.equals("TV") ||
                Config.STREAM_TYPE.equals("FAV")) {
            channelList.requestFocus();
            if (sideListState.equals("1")) {
                if (categoryIndex > 0) {
                    categoryIndex = categoryIndex - 1;
                    if (categoryNames[categoryIndex].toUpperCase().contains("ADULT") && Config.PARENTAL_LOCK.equals("locked")) {
                        Log.d("XCIPTV_TAG", "---- Adult Category");
                        catNameText.setText("Parental (Lock)");
                        channelList.setAdapter(null);
                        catUpDownButton.requestFocus();
                    } else {
                        final ChannelListTask lat = new ChannelListTask();
                        lat.execute();
                        catUpDownButton.requestFocus();
                    }
                }
            }
        }
    }

    /**
     * Shows a sleep dialog once three or more hours have passed since lastPlayTime. diff is the
     * elapsed milliseconds, reduced by whole days, and hours is the whole hours left. For example
     * a start at 20:00:00 and a check at 23:05:00 on the same day gives 11,100,000 ms, so hours is
     * 3 and the dialog shows; at 22:30:00 hours is 2 and nothing happens.
     */
    final void checkSleepTime() {
        String presentTime = timeFormat.format(new Date());
        try {
            Date oldDate = timeFormat.parse(lastPlayTime);
            Date currentDate = timeFormat.parse(presentTime);
            long diff = currentDate.getTime() - oldDate.getTime();

            // A negative difference takes the branch that parses "24:00" and "00:00" with
            // timeFormat; any ParseException in this method ends the check without a dialog.
            if (diff < 0) {
                Date date1 = timeFormat.parse("24:00");
                Date date2 = timeFormat.parse("00:00");
                diff = (date1.getTime() - oldDate.getTime()) + (currentDate.getTime() - date2.getTime());
            }

            // time left over after whole days, in milliseconds
            long remainder = diff - (int) (diff / 86400000L) * 86400000;
            int hours = (int) (remainder / 3600000L);

            Log.i("XCIPTV_TAG", "Hours: " + hours + ", Mins: " + (int) (remainder - 3600000 * hours) / 60000);

            // The dialog cannot be dismissed with BACK; its CANCEL button goes to
            // SleepCancelListener, and SleepDialogRunnable is posted with the dialog to run 10,000
            // ms later.
            if (hours >= 3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayStreamActivity.this);
                builder.setTitle("Sleep")
                        .setMessage(Config.APP_NAME + " " +
                                context.getString(R.string.xc_going_sleep))
                        .setCancelable(false)
                        .setCancelable(false)
                        .setPositiveButton("CANCEL",
                                new SleepCancelListener(this));

                AlertDialog alert = builder.create();
                alert.show();

                new Handler().postDelayed(new SleepDialogRunnable(this, alert), 10000);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves focus to topLayerLayout at once and posts FocusResetRunnable for 5000 ms later on a
     * new handler.
     */
    final void scheduleFocusReset() {
        focusHandler = new Handler();
        focusRunnable = new FocusResetRunnable(this);
        focusHandler.postDelayed(focusRunnable, 5000);
        topLayerLayout.requestFocus();
    }

    /**
     * Posts AnnouncementHideRunnable after announcementDisappear minutes. AnnouncementTask sets
     * that field on its success, fallback and error paths before calling this.
     */
    private void scheduleAnnouncementHide() {
        hideAnnHandler = new Handler();

        hideAnnRunnable = new AnnouncementHideRunnable(this);

        hideAnnHandler.postDelayed(hideAnnRunnable, Integer.parseInt(announcementDisappear) * 60_000);
    }

    /**
     * Posts SeekBarUpdateRunnable with no delay on a new handler. The field keeps only the newest
     * runnable, and cancelDelayedTasks removes whatever these fields hold at that moment.
     */
    private void startSeekUpdates() {
        Log.d("XCIPTV_TAG", "Updating Seekbar");
        seekHandler = new Handler();

        seekRunnable = new SeekBarUpdateRunnable(this);

        seekHandler.postDelayed(seekRunnable, 0);
    }

    /**
     * Requests at most two EPG entries for the current streamId through a new Volley queue;
     * ShortEpgResponseListener and ShortEpgErrorListener handle the reply on the main thread.
     */
    private void fetchShortEpg() {
        String url = UrlEncoder.encode(account.getServerUrl()) + "/player_api.php?username=" + UrlEncoder.encode(account.getUsername())
                + "&password=" + UrlEncoder.encode(account.getPassword()) + "&action=get_short_epg&stream_id=" + streamId + "&limit=2";
        Log.d("XCIPTV_TAG", "get_short_epg stream_id=" + streamId);
        Volley.newRequestQueue(context).add(new JsonObjectRequest(
                Request.Method.GET, url, null,
                new ShortEpgResponseListener(this),
                new ShortEpgErrorListener(this)));
    }

    /**
     * sec is added to a position in milliseconds, so it is taken in milliseconds. When the target
     * passes the end, the player seeks to 2000 ms before the end and the fast-forward indicator is
     * hidden. For example position 100,000, duration 101,000 and sec 10,000 seek to 99,000.
     * Otherwise the seek bar is set to the new position in whole seconds. It also restarts the
     * controls-hide timer.
     */
    void seekForward(int sec) {
        hideControlsDelayed();
        if (Config.PLAYER_TYPE.equals("IJK")) {
            if (ijkPlayer.getCurrentPosition() + sec > ijkPlayer.getDuration()) {
                ijkPlayer.seekTo(ijkPlayer.getDuration() - 2000);
                hideFastForward();
                videoSeekBar.setProgress(videoSeekBar.getProgress());
            } else {
                ijkPlayer.seekTo(ijkPlayer.getCurrentPosition() + sec);
                videoSeekBar.setProgress((int) ijkPlayer.getCurrentPosition() /
                        1000);
            }
        } else {
            if (exoPlayer.getCurrentPosition() + sec > exoPlayer.getDuration()) {
                exoPlayer.seekTo(exoPlayer.getDuration() - 2000L);
                hideFastForward();
                videoSeekBar.setProgress(videoSeekBar.getProgress());
            } else {
                exoPlayer.seekTo((long) (int) (exoPlayer.getCurrentPosition() + sec));
                videoSeekBar.setProgress((int) (exoPlayer.getCurrentPosition() /
                        1000L));
            }
        }
    }

    /**
     * A target below 0 seeks to 1 ms, hides the fast-forward indicator and leaves the seek bar as
     * it is; otherwise the bar shows the new position in seconds.
     */
    void seekBackward(int sec) {
        hideControlsDelayed();
        if (Config.PLAYER_TYPE.equals("IJK")) {
            if (ijkPlayer.getCurrentPosition() - sec < 0) {
                ijkPlayer.seekTo(1);
                hideFastForward();
            } else {
                ijkPlayer.seekTo(ijkPlayer.getCurrentPosition() - sec);
                videoSeekBar.setProgress((int) ijkPlayer.getCurrentPosition() /
                        1000);
            }
        } else {
            if (exoPlayer.getCurrentPosition() - sec < 0) {
                exoPlayer.seekTo(1L);
                hideFastForward();
            } else {
                exoPlayer.seekTo((long) (int) (exoPlayer.getCurrentPosition() - sec));
                videoSeekBar.setProgress((int) (exoPlayer.getCurrentPosition() /
                        1000L));
            }
        }
    }

    private void hideMediaControls() {
        videoSeekBar.setVisibility(View.GONE);
        endTimeText.setVisibility(View.GONE);
        startTimeText.setVisibility(View.GONE);
        playButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        rewindButton.setVisibility(View.INVISIBLE);
    }

    private void showMediaControls() {
        Log.d("XCIPTV_TAG", "showMediaControllerAndSeekBar------called-----.");
        videoSeekBar.setVisibility(View.VISIBLE);
        endTimeText.setVisibility(View.VISIBLE);
        startTimeText.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);
    }

    /**
     * IJK counterpart of playExoStream: it stamps lastPlayTime and hands the URL to the view, then
     * runs the same per-type work. It neither releases nor pauses first, so the resume dialog
     * opens while the stream plays. The "IJK" tag matches the tag saveWatchProgress uses for this
     * player.
     */
    public void playIjkStream(String streamurl) {
        Log.d("XCIPTV_TAG", "IJKPlayerPlayStream");
        String progress;
        lastPlayTime = timeFormat.format(new Date());
        ijkPlayer.play(streamurl);

        if (Config.STREAM_TYPE.equals("TV")
                || Config.STREAM_TYPE.equals("FAV")) {
            programDescText.setText("TV Guide is not available for this Channel.");
            fetchShortEpg();
        } else if (Config.STREAM_TYPE.equals("VOD")) {
            programDescText.setText(programDesc);

            progress = account.getId() + "-" + streamId;

            resumeSeconds = watchHistoryDb.getResumePosition(progress, "IJK");

            if (resumeSeconds > 0) {
                showResumeDialog();
            }

            startSeekUpdates();
        } else if (Config.STREAM_TYPE.equals("SERIES")) {
            programDescText.setText(programDesc);

            progress = account.getId() + "-" + seriesId;

            resumeSeconds = watchHistoryDb.getResumePosition(progress, "IJK");

            if (resumeSeconds > 0) {
                showResumeDialog();
            }

            startSeekUpdates();
        }
    }

    /**
     * Called once in onCreate, before the first playIjkStream, so the state and info listeners are
     * in place for the first stream; live mode is set for every stream type.
     */
    private void setupLivePlayer() {
        ijkPlayer.setLive(true);
        ijkPlayer.setOnStateListener(new IjkStateListener(this)).setOnInfoListener(new IjkInfoListener(this));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts AnnouncementRepeatRunnable after announcementInterval minutes, for example 120,000 ms
     * for "2".
     */
    private void scheduleAnnouncementRepeat() {

        repeatHandler = new Handler();

        repeatRunnable = new AnnouncementRepeatRunnable(this);

        repeatHandler.postDelayed(repeatRunnable, Integer.parseInt(announcementInterval) * 60_000);
    }

    /**
     * Offers resume or restart for the position in resumeSeconds; ResumeClickListener and
     * FromStartClickListener each get the dialog so they can close it.
     */
    private void showResumeDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        final View dialogLayout = inflater.inflate(R.layout.xciptv_dialog,
                null);
        final AlertDialog exitDialog = new AlertDialog.Builder(this.context).create();
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000"))); //Set Dialog outside color
        exitDialog.setView(dialogLayout);
        final TextView dialogText = (TextView) dialogLayout.findViewById(R.id.txt_title_xd);
        dialogText.setText(context.getString(R.string.xc_resume_playback));
        final Button exitYesButton = (Button) dialogLayout.findViewById(R.id.button_yes);
        exitYesButton.setText(this.context.getString(R.string.xc_resume));
        exitYesButton.setOnClickListener(new ResumeClickListener(this, exitDialog));
        final Button exitNoButton = (Button) dialogLayout.findViewById(R.id.button_no);
        exitNoButton.setText(this.context.getString(R.string.xc_from_start));
        exitNoButton.setOnClickListener(new FromStartClickListener(this, exitDialog));
        exitDialog.show();
        return;
    }

    /**
     * Returns early when no player exists or when the selector has no mapped track info yet, which
     * is the case before tracks are selected.
     */
    final void tagTrackButtons() {
        if (exoPlayer == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // Each renderer's index i is stored as the tag of the button for its type. A video
        // renderer also resets the subtitle tag to 0, so a text renderer only wins if it comes
        // later in the loop. Renderers that fail the check leave tags unchanged.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getTrackGroups(i).length != 0) {
                int trackType = exoPlayer.getRendererType(i);
                switch (trackType) {
                    case C.TRACK_TYPE_AUDIO:
                        audioButton.setTag(i);
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        videoButton.setTag(i);
                        subButton.setTag(0);
                        break;
                    case C.TRACK_TYPE_TEXT:
                        subButton.setTag(i);
                        break;
                }
            }
        }
    }

    /**
     * Resets fastForwardState to "no", hides the indicator and removes the pending fast-forward
     * runnable.
     */
    final void hideFastForward() {
        fastForwardState = "no";
        fastForwardText.setVisibility(View.GONE);
        if (fastForwardRunnable != null) {
            fastForwardHandler.removeCallbacks(fastForwardRunnable);
        }
    }

    /**
     * Posts LayerHideRunnable for 10,000 ms later on a new handler; hideControlsDelayed calls it
     * each time the controls are shown.
     */
    private void scheduleLayerHide() {
        layerHandler = new Handler();
        layerRunnable = new LayerHideRunnable(this);
        layerHandler.postDelayed(layerRunnable, 10_000);
    }

    /**
     * Adds a new PlayButtonLayoutListener to the play button's view tree on each call.
     */
    private void observeLayout() {
        playButton.getViewTreeObserver().addOnGlobalLayoutListener(new PlayButtonLayoutListener(this));
    }

    /**
     * isShown is also false when a parent view is hidden. Opening puts focus on the add button,
     * and closing returns it to the channel list.
     */
    final void toggleAddFavPanel() {
        if (addFavLayout.isShown()) {
            addFavLayout.setVisibility(View.GONE);
            channelList.requestFocus();
        } else {
            addFavLayout.setVisibility(View.VISIBLE);
            addFavButton.requestFocus();
        }
    }

    /**
     * Saves the position only when it is past the first 15 seconds and more than 15 seconds before
     * the end; otherwise the stored entry is deleted so the next start is not offered a resume.
     * For example, with a 600,000 ms movie a position of 300,000 is saved as "300000", while
     * 590,000 or 10,000 deletes it. The key uses streamId for VOD and seriesId for every other
     * type.
     */
    private void saveWatchProgress() {
        String progress;

        if (Config.STREAM_TYPE.equals("VOD")) {
            progress = account.getId() + "-" + streamId;
        } else {
            progress = account.getId() + "-" + seriesId;
        }

        if (Config.PLAYER_TYPE.equals("IJK")) {
            String currentPosition = String.valueOf(ijkPlayer.getCurrentPosition());

            if (Integer.parseInt(currentPosition) > 15 * 1000) {
                if (ijkPlayer.getCurrentPosition() < ijkPlayer.getDuration() - (15 * 1000)) {
                    watchHistoryDb.saveResumePosition("IJK", progress, currentPosition);
                } else {
                    watchHistoryDb.deleteResumePosition(progress);
                }
            } else {
                watchHistoryDb.deleteResumePosition(progress);
            }
        } else {
            String currentPosition = String.valueOf(exoPlayer.getCurrentPosition());

            if (Integer.parseInt(currentPosition) > 15 * 1000) {
                if (exoPlayer.getCurrentPosition() < exoPlayer.getDuration() - (15 * 1000L)) {
                    watchHistoryDb.saveResumePosition("EXO", progress, currentPosition);
                } else {
                    watchHistoryDb.deleteResumePosition(progress);
                }
            } else {
                watchHistoryDb.deleteResumePosition(progress);
            }
        }
    }

    private void scheduleAnnouncementHideUnused() {
    }

    /**
     * Each handler is created together with its runnable, so a non-null runnable means its handler
     * exists. Only the runnable each field holds right now is removed.
     */
    private void cancelDelayedTasks() {
        if (configRunnable != null) {
            configHandler.removeCallbacks(configRunnable);
        }

        if (fetchRunnable != null) {
            fetchHandler.removeCallbacks(fetchRunnable);
        }

        if (hideAnnRunnable != null) {
            hideAnnHandler.removeCallbacks(hideAnnRunnable);
        }

        if (repeatRunnable != null) {
            repeatHandler.removeCallbacks(repeatRunnable);
        }

        if (seekRunnable != null) {
            seekHandler.removeCallbacks(seekRunnable);
        }

        if (delayRunnable != null) {
            delayHandler.removeCallbacks(delayRunnable);
        }

        if (ffDelayRunnable != null) {
            ffDelayHandler.removeCallbacks(ffDelayRunnable);
        }
        if (focusRunnable != null) {
            focusHandler.removeCallbacks(focusRunnable);
        }
        if (hideControlsRunnable != null) {
            hideControlsHandler.removeCallbacks(hideControlsRunnable);
        }
        if (layerRunnable != null) {
            layerHandler.removeCallbacks(layerRunnable);
        }
        if (fastForwardRunnable != null) {
            fastForwardHandler.removeCallbacks(fastForwardRunnable);
        }
    }

    /**
     * Copies the selector's current parameters into trackParams; with no selector the old value
     * stays.
     */
    final void loadTrackParams() {
        if (trackSelector != null) {
            trackParams = trackSelector.getParameters();
        }
    }

    /**
     * Forces a font scale of 1 and sets scaledDensity to density, so the system font-size setting
     * does not enlarge text. onCreate calls it before setContentView, so inflated views use it.
     */
    public void applyFontScale(Configuration configuration) {
        configuration.fontScale = 1;
        DisplayMetrics metrics1 = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics1);
        metrics1.scaledDensity = configuration.fontScale * metrics1.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics1);
    }

    /**
     * Shows message with one OK button; DialogOkClickListener receives the dialog so it can close
     * it.
     */
    void showSingleButtonDialog(String message) {
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        final View dialogLayout = inflater.inflate(R.layout.xcip_dialog_single_btn,
                null);
        final AlertDialog exitDialog = new AlertDialog.Builder(this.context).create();
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000"))); //Set Dialog outside color
        exitDialog.setView(dialogLayout);
        final TextView dialogText = (TextView) dialogLayout.findViewById(R.id.txt_title_xd);
        dialogText.setText(message);
        final Button exitYesButton = (Button) dialogLayout.findViewById(R.id.button_yes);
        exitYesButton.setText(this.context.getString(R.string.xc_ok));
        exitYesButton.setOnClickListener(new DialogOkClickListener(this, exitDialog));
        exitDialog.show();
        return;
    }

    /**
     * Order matters: preferences, databases and the account come first because the later steps
     * build URLs and resume keys from them. The views are found, the player type is settled, the
     * extras are read, then timers, listeners and finally the channel list task start.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_play_stream);

        prefs = context.getSharedPreferences(Config.packageName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        accountDb = new AccountStore(PlayStreamActivity.this);
        channelDb = new ChannelDatabase(context);
        watchHistoryDb = channelDb;
        account = accountDb.getAccount(Config.activeAccountId);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // The side list starts flagged closed, and an announcement interval of "1" makes the first
        // announcement fetch run 60,000 ms after start.
        sideListState = "0";
        channelPosition = 0;
        announcementInterval = "1";

        // Its listener methods read addFavLayout and mediaControlLayout, which are assigned
        // further down; touches only arrive after onCreate returns.
        gestureDetector = new GestureDetector(this,
                new GestureListener());

        // Shared by lastPlayTime and checkSleepTime, so both sides must use this pattern. HH is
        // the 24-hour field.
        timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;

        catNameText = (TextView) findViewById(R.id.txt_cat_name_player);
        catNameText.setText(Config.CAT_NAME.toUpperCase());
        fastForwardText = (TextView) findViewById(R.id.txt_fastforward);
        fastForwardText.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio_volume);
        audioSeekBar.setMax(100);

        videoVolumeSeekBar = (SeekBar) findViewById(R.id.seekBar_video_volume);
        videoVolumeSeekBar.setMax(100);

        // Adding Buttons to Add Fav Panel
        addFavButton = (Button) findViewById(R.id.btn_add_fav_player);
        epgButton = (Button) findViewById(R.id.btn_epg_player);
        addFavButton.setFocusable(true);
        cancelFavButton = (Button) findViewById(R.id.btn_cancel_fav_player);

        addFavLayout = (FrameLayout) findViewById(R.id.layout_add_fav_player);
        addFavLayout.setVisibility(View.GONE);
        sideListLayout = (FrameLayout) findViewById(R.id.layout_side_list_player);
        topLayerLayout = (FrameLayout) findViewById(R.id.layout_player_top_layer);

        topLayerLayout.setOnTouchListener(touchListener);
        topLayerLayout.setFocusable(true);

        announceLayout = (FrameLayout) findViewById(R.id.layout_ann_player);

        seekbarHolder = (FrameLayout) findViewById(R.id.layout_seekbar_holder);
        seekbarHolder.setVisibility(View.GONE);
        seekbarHolderVideo = (FrameLayout) findViewById(R.id.layout_seekbar_holder_video);
        seekbarHolderVideo.setVisibility(View.GONE);

        announceText = (TextView) findViewById(R.id.txt_announce_player);
        announceText.setSelected(true);

        channelList = (ListView) findViewById(R.id.listview_ch);

        catUpDownButton = (Button) findViewById(R.id.btn_cat_up_down);
        playButton = (ImageButton) findViewById(R.id.btn_p_play);
        forwardButton = (ImageButton) findViewById(R.id.btn_p_forward);
        rewindButton = (ImageButton) findViewById(R.id.btn_p_rewind);
        zoomButton = (ImageButton) findViewById(R.id.btn_p_zoom);
        subButton = (ImageButton) findViewById(R.id.btn_p_sub);
        audioButton = (ImageButton) findViewById(R.id.btn_p_audio);
        videoButton = (ImageButton) findViewById(R.id.btn_p_video);
        leftCatButton = (ImageButton) findViewById(R.id.btn_left_cat);
        rightCatButton = (ImageButton) findViewById(R.id.btn_right_cat);
        catUpDownButton.setFocusable(true);
        leftCatButton.setFocusable(false);
        rightCatButton.setFocusable(false);

        catUpDownButton.setOnFocusChangeListener(new CatButtonFocusListener(this));

        infoLayout = (FrameLayout) findViewById(R.id.layout_info);

        mediaControlLayout = (FrameLayout) findViewById(R.id.layout_mediacontrol);

        startTimeText = (TextView) findViewById(R.id.txt_start_time);
        endTimeText = (TextView) findViewById(R.id.txt_end_time);
        programNameText = (TextView) findViewById(R.id.txt_program_name);
        programDescText = (TextView) findViewById(R.id.txt_program_desc);
        videoSeekBar = (SeekBar) findViewById(R.id.seekbar_video);

        playButton.setBackgroundResource(R.drawable.btn_player_pause);

        mediaControlLayout.setVisibility(View.GONE);

        // The side list is 30% of the screen wide, which is less than the 40% toggleSideList
        // slides it by, so closing moves it fully out of view.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sideListLayout.getLayoutParams();
        params.width = (int) (screenWidth * 0.3);
        sideListLayout.setLayoutParams(params);

        // Expected extras: "name", "streamurl", "stream_id", "direct_source" and "position", plus
        // "program_desc" for movies and series. "position" must be numeric text, or parseInt
        // throws.
        Bundle extras = getIntent().getExtras();
        channelName = extras.getString("name");
        streamUrl = extras.getString("streamurl");
        streamId = extras.getString("stream_id");
        directSource = extras.getString("direct_source");

        // Movies and series hide the side list and show the seek bar, times and transport buttons;
        // the other types hide them.
        if (Config.STREAM_TYPE.equals("VOD")
                || Config.STREAM_TYPE.equals("SERIES")) {
            programDesc = extras.getString("program_desc");
            sideListLayout.setVisibility(View.GONE);
            showMediaControls();
        } else {
            hideMediaControls();
        }

        programNameText.setText(channelName);

        channelPosition = Integer.parseInt(extras.getString("position"));

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // A stored "whichplayer" overrides Config.PLAYER_TYPE: "IJK" selects IJK and any other
        // stored value selects EXO. Without the key, Config keeps its value.
        if (prefs.contains("whichplayer")) {
            if (prefs.getString("whichplayer", null).equals("IJK")) {
                Config.PLAYER_TYPE = "IJK";
            } else {
                Config.PLAYER_TYPE = "EXO";
            }
        }

        ijkPlayer = (xciptvPlayer) findViewById(R.id.player);

        playerView = (PlayerView) findViewById(R.id.player_view);

        // IJK hides the ExoPlayer view, attaches listeners and starts playing now. EXO hides the
        // IJK view, turns off the built-in controller, applies the stored resize mode and creates
        // the HTTP factory; its playback first starts in onResume.
        if (Config.PLAYER_TYPE.equals("IJK")) {
            resizeMode = Config.RESIZE_MODE;

            playerView.setVisibility(View.GONE);

            ijkPlayer.getControl().setIMediaPlayerControl(null);

            setupLivePlayer();

            playIjkStream(streamUrl);
        } else {
            ijkPlayer.setVisibility(View.GONE);
            playerView.setUseController(false);

            // ExoPlayer.
            String getResizeMode = null;
            // Without a stored preference the first run uses RESIZE_MODE_FILL, and so
            // does any unrecognized stored value.
            if (prefs.contains("video_resize")) {
                getResizeMode = prefs.getString("video_resize", null);
            } else {
                // Make default first time resize mode == Fill Mode
                getResizeMode = "RESIZE_MODE_FILL";
            }
            if (getResizeMode.equals("RESIZE_MODE_FILL")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else if (getResizeMode.equals("RESIZE_MODE_FIT")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            } else if (getResizeMode.equals("RESIZE_MODE_FIXED_WIDTH")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            } else if (getResizeMode.equals("RESIZE_MODE_FIXED_HEIGHT")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
            } else if (getResizeMode.equals("RESIZE_MODE_ZOOM")) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            }
            // Has to run before onResume calls playExoStream, which wraps this factory.
            initHttpDataSource();
        }

        Intent i = getIntent();
        // The channel list comes from "c_array_filtered" for TV and FAV, and from "c_array" for
        // RADIO, CATCHUP and SERIES; if the text does not parse, channelsJson stays null.
        if (Config.STREAM_TYPE.equals("TV")
                || Config.STREAM_TYPE.equals("FAV")) {
            channelArrayString = i.getStringExtra("c_array_filtered");
            try {
                channelsJson = new JSONArray(channelArrayString);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else if (Config.STREAM_TYPE.equals("RADIO")
                || Config.STREAM_TYPE.equals("CATCHUP")) {
            channelArrayString = i.getStringExtra("c_array");
            try {
                channelsJson = new JSONArray(channelArrayString);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else if (Config.STREAM_TYPE.equals("SERIES")) {
            channelArrayString = i.getStringExtra("c_array");
            seriesId = i.getStringExtra("id");
            try {
                channelsJson = new JSONArray(channelArrayString);
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            int len = channelsJson.length();
            seriesTitles = new String[len];
            for (int z = 0; z < channelsJson.length(); z++) {
                try {
                    JSONObject cObj = channelsJson.getJSONObject(z);
                    seriesTitles[z] = cObj.getString("title").toUpperCase();
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Live types post MinuteTickRunnable for 60,000 ms later and fill the parallel category
        // arrays from "category_list".
        if (Config.STREAM_TYPE.equals("TV")
                || Config.STREAM_TYPE.equals("FAV")) {

            configHandler = new Handler();

            configRunnable = new MinuteTickRunnable(this);

            configHandler.postDelayed(configRunnable, 60_000);

            String categoryJsonString = i.getStringExtra("category_list");
            try {
                categoriesJson = new JSONArray(categoryJsonString);
                categoryIds = new String[categoriesJson.length()];
                categoryNames = new String[categoriesJson.length()];
                for (int j = 0; j < categoriesJson.length(); j++) {
                    try {
                        JSONObject cObj = categoriesJson.getJSONObject(j);
                        categoryNames[j] = cObj.getString("category_name");
                        categoryIds[j] = cObj.getString("category_id");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            // indexOf gives -1 when Config.CAT_NAME matches no name; ChannelListTask indexes
            // categoryIds with this value.
            categoryIndex = Arrays.asList(categoryNames).indexOf(Config.CAT_NAME);
            Log.d("XCIPTV_TAG", "-------------------" + categoryIndex);
            Log.d("XCIPTV_TAG", "----------Config.CAT_NAME--------" + Config.CAT_NAME);
        }

        // addFavLayout was set GONE above, so isShown is false and this call runs; which branch
        // toggleSideList takes depends on the side list's visible rectangle at this point.
        if (!addFavLayout.isShown()) {
            toggleSideList();
        }

        // set announcement text invisible initially
        announceLayout.setAlpha(0);

        // Announcements and messages start only when Config.ANNOUNCEMENT_FLAG is "no":
        // FetchRunnable is posted after announcementInterval minutes, and MessageTask runs at
        // once.
        if (Config.ANNOUNCEMENT_FLAG.equals("no")) {
            fetchHandler = new Handler();
            fetchRunnable = new FetchRunnable(this);
            fetchHandler.postDelayed(fetchRunnable, Integer.parseInt(announcementInterval) * 60_000);
            new MessageTask().execute();
        }
        addFavButton.setOnClickListener(new AddFavClickListener(PlayStreamActivity.this));
        epgButton.setOnClickListener(new EpgClickListener(PlayStreamActivity.this));
        cancelFavButton.setOnClickListener(new CancelFavClickListener(PlayStreamActivity.this));
        zoomButton.setOnClickListener(new ZoomClickListener(PlayStreamActivity.this));
        // The subtitle, video and audio buttons are shown only for EXO, since tagTrackButtons
        // fills their tags from ExoPlayer's mapped track info.
        if (Config.PLAYER_TYPE.equals("EXO")) {
            subButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            audioButton.setVisibility(View.VISIBLE);
        } else {
            subButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            audioButton.setVisibility(View.GONE);
        }
        subButton.setOnClickListener(new SubtitleClickListener(PlayStreamActivity.this));
        videoButton.setOnClickListener(new VideoTrackClickListener(PlayStreamActivity.this));
        audioButton.setOnClickListener(new AudioTrackClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));

        rewindButton.setOnClickListener(new RewindClickListener(this));

        forwardButton.setOnLongClickListener(new ForwardLongClickListener(this));
        rewindButton.setOnLongClickListener(new RewindLongClickListener(this));

        // set player button clicks and other listeners
        playButton.setOnClickListener(new PlayClickListener(this));

        leftCatButton.setOnClickListener(new LeftCategoryClickListener(this));
        rightCatButton.setOnClickListener(new RightCategoryClickListener(this));

        // The seek bar and the two volume bars get listeners here; the volume bars have a maximum
        // of 100 from above, matching the percent stored in "last_volume".
        videoSeekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));

        audioSeekBar.setFocusable(true);

        audioSeekBar.setOnSeekBarChangeListener(new AudioVolumeSeekBarListener(this));

        videoVolumeSeekBar.setOnSeekBarChangeListener(new VideoVolumeSeekBarListener(this));

        // load the side panel channels
        if (Config.STREAM_TYPE.equals("TV")
                || Config.STREAM_TYPE.equals("FAV")) {
            // Runs last because ChannelListTask reads categoryIds and categoryIndex, which are
            // only set above for TV and FAV.
            new ChannelListTask().execute();
        }
    }
}
