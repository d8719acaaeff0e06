/*
 * Runs the main player screen. It reads the current track and state from PlayerController, and it
 * registers with PlayerManager for progress, state, track and audio-session callbacks. Each
 * callback posts its work to the main thread before touching views. A horizontal swipe switches
 * between a visualizer pane and a cover pane. The visualizer binds to the player's audio session,
 * and Visualizer instances are cached by session id until onDestroy releases them. String tags on
 * the menu and search buttons switch the top bar between menu mode and search mode. Searches run
 * MusicLibrary.search on an io thread and list the results in a RecyclerView whose item menus
 * play, queue, file, share or delete tracks.
 */
package com.torriro.eq.booster.offline.music;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.MusicAdapter;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.base.BaseActivity;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.dialog.CreateFolderDialog;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.MusicEffectDialog;
import com.torriro.eq.booster.offline.music.dialog.PlayingListDialog;
import com.torriro.eq.booster.offline.music.dialog.RateDialog;
import com.torriro.eq.booster.offline.music.dialog.ResultCallback;
import com.torriro.eq.booster.offline.music.dialog.SonglistSelectDialog;
import com.torriro.eq.booster.offline.music.mediascan.MediaScanner;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.player.PlayerManager;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.ImageLoader;
import com.torriro.eq.booster.offline.music.util.MainThreadPoster;
import com.torriro.eq.booster.offline.music.util.MusicLibrary;
import com.torriro.eq.booster.offline.music.util.ScreenUtil;
import com.torriro.eq.booster.offline.music.util.SettingsStore;
import com.torriro.eq.booster.offline.music.util.SleepTimer;
import com.torriro.eq.booster.offline.music.util.menu.MusicMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;
import com.torriro.eq.booster.offline.music.view.visualizer.VisualizerView;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.FftRenderer;
import com.torriro.eq.booster.offline.music.view.visualizer.renderer.WaveRenderer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Visualizer.OnDataCaptureListener so that attachVisualizer can pass this activity to
 * visualizerView.link as the capture listener. Implements PlayerListener so that PlayerManager can
 * call onProgress, onStateChanged, onMusicChanged and onAudioSessionChanged between the add and
 * remove calls in the lifecycle methods.
 */
public class MainActivity extends BaseActivity implements Visualizer.OnDataCaptureListener,
        PlayerManager.PlayerListener {

    /**
     * Shown only with the visualizer pane. The swipe handler in initContent makes them visible on
     * a right swipe and hides them on a left swipe.
     */
    private ImageView backgroundLayer, waveBackground;
    private VisualizerView visualizerView;
    private LinearLayout switchingLayout;
    private View shadow;
    private ImageView loveIcon;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView currentProgress;
    private TextView totalLength;
    private SeekBar seekbar;
    private TextView title;
    private TextView subtitle;
    private ImageView playingState;
    private ImageView playState;
    private ImageView playMode;
    private ImageView pageCover;
    private ImageView pageCoverBackground;
    private ImageView blurBackground;
    private RecyclerView searchRecycler;
    private FrameLayout loadingLayout;
    /**
     * Only one of these is visible at a time after a swipe. onResume and onAudioSessionChanged
     * read their visibility to decide whether the visualizer should be shown or attached.
     */
    private LinearLayout leftScroll, rightScroll;
    private ImageView menuButton;
    private TextView pageTitle;
    private EditText searchText;
    private ImageView searchButton;
    /**
     * Null until PlayerController reports a track. Every favourite check is guarded by it because
     * isCurrentFavorite dereferences currentMusic.id.
     */
    private Music currentMusic = null;
    private TextView timerState;
    private TextView fadeState;
    private ImageView lockSwitch;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP on switchingLayout. Only their order and
     * equality are used, to pick a pane.
     */
    private int touchDownX =0;
    private int touchUpX = 0;
    private boolean initialized = false;
    /**
     * Makes onResume ask for RECORD_AUDIO at most once per activity instance. A recreated activity
     * starts again at false.
     */
    private boolean permissionRequested = false;
    /**
     * 音乐可视化相关变量
     */
    private Visualizer visualizer = null;
    /**
     * Maps an audio session id to the Visualizer built for it, so returning to a session reuses
     * that instance instead of creating a second one. onDestroy releases every entry and sets the
     * map to null.
     */
    private Map<Integer, Visualizer> visualizerCache = new HashMap<>();

    /**
     * 音乐搜索
     */
    private Disposable searchDisposable = null;
    /**
     * Null outside search mode and before the first results arrive. showSearchResults creates it,
     * and exitSearchMode releases it and sets it back to null.
     */
    private BaseListAdapter musicAdapter = null;
    /**
     * The list currently shown in searchRecycler. Item handlers read this field rather than the
     * list they were built with, so playback and removal act on the newest results.
     */
    private ArrayList<Music> searchResults = null;

    /**
     * Steps the stored mode in the order cycle, random, single, then cycle again. The icon,
     * SettingsStore and PlayerController all receive the new mode. For example, a stored
     * "_music_mode_single_" becomes "_music_mode_cycle_" with the cycle icon. A stored value
     * outside the three known strings matches no branch, so nothing changes.
     */
    public void onPlayMode(View view) {
        // When no mode has been stored, the default is cycle, so the first tap moves to random.
        String mode = SettingsStore.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (mode.equals("_music_mode_cycle_")) {
            playMode.setImageResource(R.drawable.ic_playmode_random);
            SettingsStore.put(this, "_music_mode_", "_music_mode_random_");
            PlayerController.getInstance().setPlayMode("_music_mode_random_");
        } else if (mode.equals("_music_mode_single_")) {
            playMode.setImageResource(R.drawable.ic_playmode_cycle);
            SettingsStore.put(this, "_music_mode_", "_music_mode_cycle_");
            PlayerController.getInstance().setPlayMode("_music_mode_cycle_");
        } else if (mode.equals("_music_mode_random_")) {
            playMode.setImageResource(R.drawable.ic_playmode_single);
            SettingsStore.put(this, "_music_mode_", "_music_mode_single_");
            PlayerController.getInstance().setPlayMode("_music_mode_single_");
        }
    }

    /**
     * Sets no icon itself. playState's selection is set by refreshPlayerState and onStateChanged.
     */
    public void onplayState(View view) {
        PlayerController.getInstance().togglePlay();
    }

    public void onPlaylist(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    public void onEqualizer(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    /**
     * Does nothing when no track is current. On dismiss, the heart icon is read again from the
     * database, whatever the dialog did.
     */
    public void onCreateFolder(View view) {
        if (currentMusic != null) {
            CreateFolderDialog folderDialog = new CreateFolderDialog(this);
            folderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (isCurrentFavorite()) {
                        loveIcon.setSelected(true);
                    } else {
                        loveIcon.setSelected(false);
                    }
                }
            });
            folderDialog.show();
        }
    }

    public void onMusicEffect(View view) {
        // MusicEffectDialog is started as an activity, with an enter animation and no exit
        // animation (0).
        startActivity(new Intent(this, MusicEffectDialog.class));
        overridePendingTransition(R.anim.popup_window_enter, 0);
    }

    public void OnSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Flips the stored lock-screen flag, which defaults to true, and makes the view's selection
     * show the new value. For example, with nothing stored the flag reads true, so it is written
     * as false and the view is deselected.
     */
    public void onLockScreen(View view) {
        if(SettingsStore.getBoolean(this,"_key_lock_screen_",true)){
            view.setSelected(false);
            SettingsStore.put(this,"_key_lock_screen_",false);
        }else{
            view.setSelected(true);
            SettingsStore.put(this,"_key_lock_screen_",true);
        }

    }

    public void onTimer(View view) {
        startActivity(new Intent(this, TimerActivity.class));
    }

    public void onRate(View view) {
        new RateDialog(this).show();
    }

    public void onShare(View view) {
        if (currentMusic != null)
            AppUtil.shareMusic(App.getInstance(), currentMusic);
    }

    /**
     * The icon is flipped before the database write, and notifyChanged follows each write so
     * lists that show favourites can refresh.
     */
    public void onFavorite(View view) {
        if (currentMusic != null) {
            if (isCurrentFavorite()) {
                loveIcon.setSelected(false);
                // Removes the track by its id from the songlist whose id is the constant passed
                // here. isCurrentFavorite queries that same id.
                DatabaseManager.getInstance().deleteMusicFromSonglist(App.getInstance(),"0x0x0x0x0x0x0x0x", currentMusic.id);
                SonglistObserver.getInstance().notifyChanged();
            } else {
                loveIcon.setSelected(true);
                DatabaseManager.getInstance().addMusicToSonglist(App.getInstance(),"0x0x0x0x0x0x0x0x", currentMusic);
                SonglistObserver.getInstance().notifyChanged();
            }
        }
    }

    public void onMenu(View view) {
        // A "search" tag means search mode is active. initContent, enterSearchMode and
        // exitSearchMode set this tag, so the button acts as back in search mode and as the drawer
        // toggle otherwise.
        if (menuButton.getTag().equals("search")) {
            exitSearchMode();
        } else {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }

    }

    /**
     * searchButton's tag selects the action. "menu" enters search mode. "search_close", set while
     * the field has text, cancels the search and clears the text. "search", used while the field
     * is empty, does nothing.
     */
    public void onSearch(View view) {
        if (searchButton.getTag().equals("menu")) {
            shadow.setVisibility(View.VISIBLE);
            enterSearchMode();

            // Runs after enterSearchMode has added the watcher, so any text left in the field is
            // cleared and the watcher leaves the tag at "search" for the empty field.
            searchText.setText("");
        } else if (searchButton.getTag().equals("search_close")) {
            cancelSearch();
        } else if (searchButton.getTag().equals("search")) {

        }
    }


    /**
     * The current track is read again right after previous() so the heart icon matches the track
     * now selected.
     */
    public void onPrevious(View view) {
            PlayerController.getInstance().previous();
            currentMusic = PlayerController.getInstance().getCurrentMusic();
            if (currentMusic != null) {
                if (isCurrentFavorite()) {
                    loveIcon.setSelected(true);
                } else {
                    loveIcon.setSelected(false);
                }

            }
    }

    /**
     * Same as onPrevious: the heart icon is updated from the track PlayerController reports after
     * next().
     */
    public void onNext(View view) {
            PlayerController.getInstance().next();
            currentMusic = PlayerController.getInstance().getCurrentMusic();
        if (currentMusic != null) {
            if (isCurrentFavorite()) {
                loveIcon.setSelected(true);
            } else {
                loveIcon.setSelected(false);
            }

        }
    }

    public void onVisualizer(View view) {
        startActivity(new Intent(this, VisualizerActivity.class));
    }

    public void onPlayingList(View view) {
        new PlayingListDialog(this).show();
    }

    /**
     * Both flags default to true. On the first creation only parse_1 is cleared. On the next
     * creation parse_2 is cleared and the rate dialog appears. After that neither branch runs, so
     * the dialog is shown at most once.
     */
    private void showStartupDialogs() {
        /**
         * 用户首次进入App
         */
        if (SettingsStore.getBoolean(this, "parse_1", true)) {
            SettingsStore.put(this, "parse_1", false);
        } else if (SettingsStore.getBoolean(this, "parse_2", true)) {
            SettingsStore.put(this, "parse_2", false);
            new RateDialog(this).show();
        }
    }
    /**
     * In search mode, back leaves search instead of closing the activity. The null check covers a
     * call before initContent has bound menuButton.
     */
    @Override
    public void onBackPressed() {
        if (menuButton != null && menuButton.getTag().equals("search")) {
            exitSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. initContent binds navigationView before initNavigationHeader adds the
     * header to it, and the header binds timerState, which updateTimerState in onStart needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initContent();
        initNavigationHeader();
        showStartupDialogs();
    }

    /**
     * Brings the screen in line with the player each time the activity becomes visible, because
     * callbacks were not received while it was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshPlayerState();
        PlayerManager.getInstance().addListener(this);
        updatePlayModeIcon();
        updateTimerState();
        Log.e("skjfh","enter-==onstart");
        // Skips the database lookup when there is no track or the track has no id.
        if(currentMusic!=null&&currentMusic.id!=null){
            if(isCurrentFavorite()){
                loveIcon.setSelected(true);
            }else{
                loveIcon.setSelected(false);
            }
        }

    }

    /**
     * Stops player callbacks while paused. onResume registers this listener again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PlayerManager.getInstance().removeListener(this);

    }

    /**
     * Registers for callbacks and, if audio capture is permitted, binds the visualizer to the
     * player's current audio session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 告诉Player Activity Start了
         */
        PlayerManager.getInstance().addListener(this);

        // Visualizer capture needs RECORD_AUDIO. Without it, permission is requested once per
        // screen with request code 1 and nothing is attached this time.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            try{
                // attachVisualizer catches its own RuntimeException. This catch therefore sees
                // only failures from getAudioSessionId or setStopped, and it closes the activity.
                attachVisualizer(PlayerController.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            }catch (RuntimeException e){
                // 可视化无法建立时关闭页面
                finish();
            }

        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
        }
        // attachVisualizer makes the view visible through resetVisualizer. When the cover pane is
        // showing, it is hidden again so only one pane shows.
        if (rightScroll.getVisibility() == View.VISIBLE) {
            visualizerView.setVisibility(View.GONE);
        }

        Log.e("skjfh","enter-==onresume");

    }

    /**
     * setStopped(true) pairs with setStopped(false) in onResume, so the view is stopped while the
     * activity is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        PlayerManager.getInstance().removeListener(this);
        visualizerView.setStopped(true);


    }

    /**
     * Leaving search mode first disposes any running search and releases the adapter. After that,
     * renderers are cleared, the view is released and all cached Visualizers are released before
     * the super call.
     */
    @Override
    protected void onDestroy() {
        if (menuButton != null && menuButton.getTag().equals("search")) {
            exitSearchMode();
        }
        if(visualizerView!= null){
            visualizerView.clearRenderers();
            visualizerView.release();
        }
        if(navigationView!=null){
            navigationView.removeAllViews();
        }

        if(visualizerCache!=null){
            for (Visualizer cached : visualizerCache.values()) {
                cached.release();
            }
            visualizerCache.clear();
            visualizerCache = null;
        }
        super.onDestroy();
    }

    /**
     * Binds every view and sets both button tags to "menu". The tag strings drive onMenu,
     * onSearch, onBackPressed and onDestroy.
     */
    @Override
    protected void initContent() {
        backgroundLayer = (ImageView) findViewById(R.id.background_layer);
        waveBackground = (ImageView) findViewById(R.id.wave_background);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        switchingLayout = (LinearLayout) findViewById(R.id.Switchinglayout);
        shadow = findViewById(R.id.shadow);
        loveIcon = (ImageView) findViewById(R.id.ic_love);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);


        currentProgress = (TextView) findViewById(R.id.currentProgress);
        totalLength = (TextView) findViewById(R.id.totalLength);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        playingState = (ImageView) findViewById(R.id.playingState);
        playState = (ImageView) findViewById(R.id.playState);
        playMode = (ImageView) findViewById(R.id.playMode);
        pageCover = (ImageView) findViewById(R.id.pageCover);
        pageCoverBackground = (ImageView) findViewById(R.id.pageCover_background);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        searchRecycler = (RecyclerView) findViewById(R.id.searchRecycler);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
        // Hidden at start, and shown only by showLoading(true) during a search.
        loadingLayout.setVisibility(View.GONE);
        leftScroll = (LinearLayout) findViewById(R.id.left_scroll);
        rightScroll = (LinearLayout) findViewById(R.id.right_scroll);
        menuButton = (ImageView) findViewById(R.id.menu);
        menuButton.setTag("menu");
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        searchText = (EditText) findViewById(R.id.searchText);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setTag("menu");


        // Tapping the dimmed overlay leaves search mode.
        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearchMode();
                shadow.setVisibility(View.GONE);
            }
        });
        // Compares the ACTION_DOWN and ACTION_UP x positions. For example, down at 100 and up at
        // 300 is a right swipe that shows the visualizer pane. Down at 100 and up at 40 shows the
        // cover pane. Equal positions change nothing. Returning true consumes every event,
        // including ACTION_DOWN, so the layout keeps receiving the gesture through ACTION_UP.
        switchingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = (int) event.getX();
                            Log.e("qweew", "x=" + touchDownX);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            touchUpX = (int) event.getX();
                            Log.e("qweew", "latx=" + touchDownX + "x=" + touchUpX);
                            if (touchDownX == touchUpX) {
                                return true;
                            }
                            if (touchDownX < touchUpX) {
                                leftScroll.setVisibility(View.VISIBLE);
                                pageCover.setVisibility(View.GONE);
                                pageCoverBackground.setVisibility(View.GONE);
                                rightScroll.setVisibility(View.GONE);
                                visualizerView.setVisibility(View.VISIBLE);
                                backgroundLayer.setVisibility(View.VISIBLE);
                                waveBackground.setVisibility(View.VISIBLE);
                            } else {
                                leftScroll.setVisibility(View.GONE);
                                rightScroll.setVisibility(View.VISIBLE);
                                pageCover.setVisibility(View.VISIBLE);
                                visualizerView.setVisibility(View.GONE);
                                backgroundLayer.setVisibility(View.GONE);
                                waveBackground.setVisibility(View.GONE);
                                pageCoverBackground.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                return true;
            }
        });

        // Seeks only when the thumb is released, and only while playState is selected, which
        // happens when the player reports "_music_playing_". A drag while paused moves only the
        // bar, and the next onProgress sets it back.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(playState != null&&playState.isSelected()) {
                    PlayerController.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });

    }

    /**
     * Adds two renderers with the same colour: a 1dp waveform line and 3dp FFT bars. The bars use
     * the LIGHTEN transfer mode, so each overlapping pixel keeps the lighter of the bar and what
     * lies below it. A NullPointerException during setup is printed and leaves any renderers
     * already added.
     */
    private void setupVisualizer(VisualizerView visualizerView) {
        try {
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(ScreenUtil.dpToPx(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));

            WaveRenderer lineRenderer = new WaveRenderer(linePaint,true);
            visualizerView.addRenderer(lineRenderer);

            Paint barPaint = new Paint();
            barPaint.setStrokeWidth(ScreenUtil.dpToPx(this, 3));
            barPaint.setAntiAlias(true);
            barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            barPaint.setColor(Color.argb(255, 222, 92, 143));
            FftRenderer barRenderer = new FftRenderer(barPaint, 32,true);
            visualizerView.addRenderer(barRenderer);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the cached Visualizer for this session or creates and caches a new one, links it to
     * the view with this activity as the listener, then rebuilds the renderers.
     */
    private void attachVisualizer(int audioSessionId) {
        try {

            if (visualizerCache.containsKey(audioSessionId)) {
                visualizer = visualizerCache.get(audioSessionId);
                visualizerView.link(visualizer,this);
            } else {
                // The Visualizer constructor can throw a RuntimeException. In that case nothing is
                // cached, resetVisualizer is skipped and the exception is printed.
                visualizer = new Visualizer(audioSessionId);
                visualizerView.link(visualizer,this);
                visualizerCache.put(audioSessionId, visualizer);
            }
            resetVisualizer();
        } catch (RuntimeException e){
            e.printStackTrace();

        }

    }

    /**
     * Clearing before setup keeps the renderers from stacking up on each attach. Without it, every
     * resume would add another wave and FFT pair.
     */
    private void resetVisualizer() {
        visualizerView.clearRenderers();
        visualizerView.setVisibility(View.VISIBLE);
        setupVisualizer(visualizerView);
    }

    /**
     * The header is inflated against navigationView for its layout parameters but not attached,
     * and addHeaderView adds it. lockSwitch is only ever selected here, when the stored flag is
     * true, which is also its default.
     */
    private void initNavigationHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.layout_navigation_view, navigationView, false);
        navigationView.addHeaderView(header);
        timerState = (TextView) header.findViewById(R.id.timerState);
        fadeState = (TextView) header.findViewById(R.id.fadeState);
        lockSwitch = (ImageView) header.findViewById(R.id.lock_switch);
        if(SettingsStore.getBoolean(this,"_key_lock_screen_",true)){
            lockSwitch.setSelected(true);
        }



        TextView titleTextView = (TextView) header.findViewById(R.id.nav_header);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "BrushScriptStd.otf"));
    }

    /**
     * Shows the stored mode itself, unlike onPlayMode, which shows the next mode. Values outside
     * the three known strings leave the icon as it is.
     */
    private void updatePlayModeIcon() {
        String mode = SettingsStore.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (mode.equals("_music_mode_cycle_")) {
            playMode.setImageResource(R.drawable.ic_playmode_cycle);
        } else if (mode.equals("_music_mode_single_")) {
            playMode.setImageResource(R.drawable.ic_playmode_single);
        } else if (mode.equals("_music_mode_random_")) {
            playMode.setImageResource(R.drawable.ic_playmode_random);
        }
    }

    /**
     * Fills in the track text and cover, then sets the play button and animation from the current
     * state string. The playingState drawable must be an AnimationDrawable for the casts to work.
     */
    private void refreshPlayerState() {
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        updateSongInfo();
            if (PlayerController.getInstance().getCurrentState().equals("_music_playing_")) {
            playState.setSelected(true);
            ((AnimationDrawable) playingState.getDrawable()).start();

        } else {
            playState.setSelected(false);

            ((AnimationDrawable) playingState.getDrawable()).stop();

        }
    }

    /**
     * With no current track the old title, subtitle and cover stay. ImageLoader falls back to
     * ic_cover_music for the cover.
     */
    private void updateSongInfo() throws NullPointerException{
        if (currentMusic != null) {

            title.setText(currentMusic.title);
            subtitle.setText(currentMusic.author);
            ImageLoader.loadImage(pageCover.getContext(), pageCover, currentMusic.pic, R.mipmap.ic_cover_music);
        }
    }

    /**
     * The max is set before the progress. SeekBar clamps progress to its current max, so with an
     * old max of 100 a progress of 5000 would otherwise show as full.
     */
    @Override
    public void onProgress(final int progress, final int duration) {

        MainThreadPoster.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (seekbar != null) {
                    seekbar.setMax(duration);
                    seekbar.setProgress(progress);
                }

                if (totalLength != null) {
                    totalLength.setText(AppUtil.formatTime(duration));
                }
                if (currentProgress != null) {
                    currentProgress.setText(AppUtil.formatTime(progress));
                }
            }
        });
    }

    /**
     * Sets the play button's selection and starts or stops the playing animation on the main
     * thread. Any state other than "_music_playing_" counts as stopped.
     */
    @Override
    public void onStateChanged(final String state) {
        MainThreadPoster.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state.equals("_music_playing_")) {
                        if (playState != null) playState.setSelected(true);
                        ((AnimationDrawable) playingState.getDrawable()).start();
                    } else {
                        if (playState != null) playState.setSelected(false);
                        ((AnimationDrawable) playingState.getDrawable()).stop();
                    }
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Only the title, subtitle and cover change here. loveIcon is synced in onStart, onPrevious,
     * onNext and onFavorite.
     */
    @Override
    public void onMusicChanged(final Music music) {
        MainThreadPoster.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                    updateSongInfo();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * When the player's audio session changes, the visualizer is moved to the new session only if
     * the visualizer pane is showing. Otherwise the view is just hidden.
     */
    @Override
    public void onAudioSessionChanged(final int sessionId) {
        MainThreadPoster.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (leftScroll.getVisibility() == View.VISIBLE) {
                    attachVisualizer(sessionId);
                } else {
                    visualizerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /******************************************************************************
     *
     *  睡眠模式相关设置
     *
     ******************************************************************************/
    private void updateTimerState() {
        // The remaining time is treated as milliseconds and cut down to whole minutes. 150000
        // gives 2, and anything under 60000 gives 0, which shows the not_open text.
        int minutes = (int) (SleepTimer.getInstance().getRemainingTime() / 60 / 1000);
        if (minutes == 0) {
            timerState.setText(R.string.not_open);
        } else {
            timerState.setText(String.format(getString(R.string.time_lock_preview), minutes));
        }
    }
    /******************************************************************************
     *
     *  进入搜索模式
     *
     ******************************************************************************/
    private void enterSearchMode() {
        // Switches both buttons to their search icons and tags, hides the page title and shows the
        // search field.
        shadow.setVisibility(View.VISIBLE);
        menuButton.setTag("search");
        menuButton.setImageResource(R.mipmap.back);

        searchButton.setTag("search");
        searchButton.setImageResource(R.mipmap.close);
        pageTitle.setVisibility(View.GONE);

        searchText.setVisibility(View.VISIBLE);
        // Any of the five IME actions submits a search. The key is lowercased and trimmed first,
        // and an empty key is consumed without searching.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND) {
                    String key = searchText.getText().toString().toLowerCase().trim();
                    if (key.length() == 0)
                        return true;
                    searchMusic(key);
                    return true;
                }
                return false;
            }
        });
        // The watcher is added on each entry. exitSearchMode removes it, so only one copy is
        // attached per search session.
        searchText.addTextChangedListener(searchTextWatcher);
    }

    /**
     * The watcher is removed before the text is cleared. Otherwise setText("") would fire
     * afterTextChanged and move the search button tag away from "menu". The adapter is detached
     * from the RecyclerView before it is released. A search still running is disposed, so its
     * result opens no list after the exit.
     */
    private void exitSearchMode() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        shadow.setVisibility(View.GONE);
        menuButton.setTag("menu");
        menuButton.setImageResource(R.drawable.ic_menu);

        searchButton.setTag("menu");
        searchButton.setImageResource(R.drawable.ic_search);
        pageTitle.setVisibility(View.VISIBLE);

        searchText.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        searchRecycler.setAdapter(null);
        searchText.removeTextChangedListener(searchTextWatcher);
        searchText.setText("");
        if (musicAdapter != null) {
            musicAdapter.release();
            musicAdapter = null;
        }
    }

    /**
     * Keeps searchButton's tag in step with the field. Empty text gives "search", where a tap does
     * nothing, and any text gives "search_close", where a tap runs cancelSearch. For example,
     * typing "a" moves the tag to "search_close".
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String key = s.toString();
            if (key == null) {
                searchButton.setTag("search");
                return;
            }
            if (key.length() == 0) {
                searchButton.setTag("search");
                return;
            }
            searchButton.setTag("search_close");
        }
    };

    /**
     * Disposes a running search, hides the loading view and clears the field. Search mode stays
     * active, and clearing the text sets the tag back to "search" through the watcher.
     */
    private void cancelSearch() {
        if (searchDisposable != null) {
            if (!searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
            searchDisposable = null;
        }
        showLoading(false);
        searchText.setText("");
    }

    /**
     * The null check allows calls before initContent has bound loadingLayout.
     */
    private void showLoading(boolean visible) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * MusicLibrary.search runs in the mapping step. Results come back on
     * AndroidSchedulers.mainThread() before any view is touched. The loading view is shown first
     * and hidden in the success and error consumers.
     */
    private void searchMusic(String key) {
        // The disposable is stored so that cancelSearch and exitSearchMode can stop this search
        // before its result arrives.
        showLoading(true);
        searchDisposable = Observable.just(key)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String key) throws Exception {
                        return MusicLibrary.search(App.getInstance(), key);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musicList) throws Exception {
                        try {
                            showLoading(false);
                            showSearchResults(musicList);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showLoading(false);
                    }
                });
    }

    /**
     * Requires currentMusic to be non-null. It queries the same constant songlist id that
     * onFavorite writes to.
     */
    private boolean isCurrentFavorite() {
        if (DatabaseManager.getInstance().containsMusic(this, "0x0x0x0x0x0x0x0x", currentMusic.id)) {
            return true;
        }
        return false;
    }

    /**
     * The adapter is built once per search mode, and later searches only swap its items; its
     * handlers act on searchResults, the list shown. exitSearchMode releases it and sets it back
     * to null.
     */
    private void showSearchResults(final ArrayList<Music> musics) {
        // searchResults is assigned first, so handlers on an existing adapter act on these results
        // after setItems.
        searchResults = musics;
        if (searchRecycler != null) searchRecycler.setVisibility(View.VISIBLE);
        if (musicAdapter == null) {
            musicAdapter = new MusicAdapter(musics);
            musicAdapter.setListener(new ItemClickWithViewListener<Music>() {
                @Override
                public void onItemClick(Music data, int position) {
                    // The whole result list becomes the playlist, and play starts at the tapped
                    // index.
                    PlayerController.getInstance().setPlaylist(searchResults);
                    PlayerController.getInstance().play(position);
                }

                @Override
                public void onItemClickWithView(final Music music, final int position, View view) {
                    new MusicMenu()
                            .init(view.getContext())
                            .setListener(new MusicMenu.SongActionListener() {
                                @Override
                                public void onPlay() {
                                    PlayerController.getInstance().setPlaylist(searchResults);
                                    PlayerController.getInstance().play(position);
                                }

                                @Override
                                public void onPlayNext() {
                                    PlayerController.getInstance().playNext(music);
                                }

                                @Override
                                public void onAddToQueue() {
                                    PlayerController.getInstance().addToQueue(music);

                                }

                                @Override
                                public void onAddToSonglist() {
                                    // Choosing a songlist adds this track to it and notifies
                                    // observers. Cancelling opens an input dialog for a new
                                    // songlist name instead.
                                    new SonglistSelectDialog(MainActivity.this)
                                            .setCallback(new ResultCallback<Songlist>() {
                                                @Override
                                                public void onResult(Songlist data) {
                                                    DatabaseManager.getInstance().addMusicToSonglist(App.getInstance(), data.id, music);
                                                    Log.e("ansdjkand","songlist.id="+data.id);
                                                    SonglistObserver.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onCancel() {

                                                    new InputDialog(MainActivity.this)
                                                            .setCallback(new ResultCallback<String>() {
                                                                @Override
                                                                public void onResult(String title) {
                                                                    // A null or empty name is rejected with a toast, and
                                                                    // nothing is written.
                                                                    if (title == null) {
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }
                                                                    if (title.length() == 0) {
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }
                                                                    // Inserts a songlist under a freshly generated id
                                                                    // with the entered name, then notifies observers.
                                                                    DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtil.generateId(), title);
                                                                    SonglistObserver.getInstance().notifyChanged();
                                                                }

                                                                @Override
                                                                public void onCancel() {
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onShare() {
                                    AppUtil.shareMusic(App.getInstance(), music);
                                }

                                @Override
                                public void onDelete() {
                                    // The file is deleted first, then the row is removed from the
                                    // list and the adapter, and then the path is rescanned so the
                                    // media store drops the entry. A file that stays keeps its row.
                                    try {
                                        File file = new File(music.url);
                                        // The row is kept only when the delete fails and the file
                                        // still exists. If the file was already gone, delete
                                        // returns false but exists is false too, so the row is
                                        // still removed.
                                        if (!file.delete() && file.exists()) {
                                            return;
                                        }
                                        searchResults.remove(music);
                                        musicAdapter.notifyItemRemoved(position);
                                        // Rescans the deleted path with no MIME types and no
                                        // callback, so the media store can refresh its entry for
                                        // it.
                                        MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{music.url}, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show(view);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            searchRecycler.setLayoutManager(linearLayoutManager);
            searchRecycler.setAdapter(musicAdapter);
        } else {
            // Later searches in the same session reuse the adapter and only replace its items.
            musicAdapter.setItems(musics);
        }
    }

    /**
     * Passes each captured waveform buffer to visualizerView, which feeds its renderers. The null
     * check guards callbacks that arrive before the view is bound.
     */
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        Log.e("alsjndjk",waveform.toString());
        if (visualizerView != null) {
            visualizerView.updateWaveform(waveform);
        }
    }

    /**
     * Passes each captured FFT buffer to visualizerView in the same way, and the FftRenderer added
     * in setupVisualizer draws it.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        Log.e("alsjndjk",fft.toString());
        if (visualizerView != null) {
            visualizerView.updateFft(fft);
        }
    }
}
