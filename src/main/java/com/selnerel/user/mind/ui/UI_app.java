/*
 * Runs the app's main screen in two phases chosen by flags in vm. Until world creation is
 * signalled it shows a loading layout fed by ThisDatabase counters and the tornadoLoading ticker.
 * After that it builds the full layout with pager, menu rows, drawer, bottom sheet and ad views.
 * In the main phase, connect_world sends World and ThisDatabase subject events to the on_* and
 * onChange* handlers on the main thread, and the tornado ticker advances elapsed play time.
 * vm.n_playMethod (1, 3 or 4) picks the pager adapter, the menu rows shown and how line, page,
 * stage and recall events act.
 */
package com.selnerel.user.mind.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.architecture.Tornado;
import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.BookAddress;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.NodeCollection;
import com.selnerel.user.mind.entity.PageAddress;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.entity.TSETTING;
import com.selnerel.user.mind.tts.AppTTS;
import com.selnerel.user.mind.ui.movingview.MovingView;
import com.selnerel.user.mind.ui.node_num_n.ViewPager_2;
import com.selnerel.user.mind.ui.node_num_n.page_ms;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_ar;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_as;
import com.selnerel.user.mind.ui.node_num_n.pager_adapter_ms;
import com.selnerel.user.mind.util.Some;
import com.selnerel.user.mind.viewmodel.UiAppViewModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the navigation view's item listener, so drawer item clicks arrive in
 * onNavigationItemSelected; every subscription it makes is held in the one compositeDisposable
 * below.
 */
public class UI_app extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by cmdPlay to true when the ar sense time setting is 2000 or more; with the default of 1
     * used when the setting is missing it stays false.
     */
    boolean b_ar_sense_time = false;
    /**
     * Set by cmdPlay when the page margin setting is 2000 or more; the default is 2000, so it is
     * true when the setting is absent. onPageFinished reloads vm.senseTime from the margin setting
     * and restarts timing only while this is true.
     */
    boolean b_time_margin_between_page = false;
    /**
     * True while the loading layout is shown. cmdPlay and cmdStopPlay return at once while it is
     * set, and onActionUpdateLoading counts time only while it is set; onWorldCreated, onUpdate
     * and onWorldInitialized clear it.
     */
    boolean isLoading = true;
    /**
     * Latest node from World's book-node subject; printCurrentBookData takes its first data for
     * the first position label.
     */
    TN mBookNode = null;
    /**
     * Start of the current play session, reset by cmdPlay; printSenseTime and
     * onClickButtonStopPlay measure elapsed time against it.
     */
    Date mBeginTimeSense = Calendar.getInstance().getTime();
    private final static long ANIMATION_DURATION = 200;
    private final static Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * Shape setting used in play method 3, default 1. updateShape and reSizeUI_AS reload it from
     * the as shape setting, and the values 1 and 2 choose which cue rows setViewPagerAS and
     * setMenuBarAS show.
     */
    int n_shape = 1;
    private static String TAG = "UI_app";
    AppBarLayout mAppBarLayout = null;
    CollapsingToolbarLayout mCollapsingToolbar = null;
    CoordinatorLayout mCoordinator = null;
    /**
     *   composite Disposable for World database event
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Taken from ViewModelProviders in onCreate and again in onResume. It holds the phase flags,
     * the play method, the current book, page, line and stage, the timers and the pager adapters
     * that all handlers share.
     */
    private UiAppViewModel vm = null;
    /**
     * state to checking app start
     */
    AtomicBoolean b_ui_created = new AtomicBoolean(false);
    /**
     * Created once and added to the pager in initialize_ui; it turns a selected pager position
     * back into a page address.
     */
    private ThisPageChangeListener pageChangeListener = null;
    private ImageButton mBtnBack;
    private ImageButton mBtnMenu;
    private ImageButton mBtnZoomIn;
    private ImageButton mBtnZoomOut;
    private ImageButton mBtnMovePrevious;
    private ImageButton mBtnMoveNext;
    private ImageButton mBtnPlay;
    private ImageButton mBtnMoveTop;
    private ImageButton mBtnMoveBottom;
    private ImageButton mBtnSetting;
    private ImageButton  mBtnStop2;
    /**
     * progress bar during loading of N data
     */
    private ProgressBar progressDataLoading = null;

    /**
     *viewPager for data container
     */
    private ViewPager_2 viewPager = null;
    private PagerTabStrip pagerTabStrip = null;
    /**
     * Drawer of the main layout; it is null during the loading phase, so drawer code checks it
     * before use.
     */
    DrawerLayout drawer = null;

    /**
     * Nothing is saved beyond what the superclass saves; screen state lives in vm and in the
     * objects returned by World.getInstance() and ThisDatabase.Companion.getInstance().
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Configuration changes go to the superclass only; menu row sizes are not recomputed here.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Drawer navigation view; initialize_ui removes its child views when a reference is already
     * held, then sets this activity as its item listener.
     */
    NavigationView navigationView = null;
    /**
     * Status animations that play on each counted recall success or miss.
     */
    MovingView movingView_play_status_recall_success_percent = null;
    MovingView movingView_play_status_recall_success_number = null;
    /**
     * Theme buttons in the drawer, looked up and styled again by initDrawer each time the drawer
     * settles.
     */
    OutlineTextView btn_color_theme_1;
    OutlineTextView btn_color_theme_2;
    OutlineTextView btn_color_theme_3;
    OutlineTextView btn_color_theme_4;
    /**
     * Menu rows whose visibility and height depend on the play method; the setMenuBar* and
     * reSizeUI_* methods switch them.
     */
    LinearLayout app_menu_main_manual_second;
    LinearLayout app_menu_main_manual_base;
    LinearLayout app_menu_main_line_current_position;
    LinearLayout app_menu_main_line_3_auto;
    LinearLayout app_menu_main_line_4;
    LinearLayout app_menu_recall_cue;
    LinearLayout ll_menu_line_current_position;
    LinearLayout linearLayout_app_menu_main;
    /**
     * Position labels for book, page and line, filled by printCurrentBookData,
     * printCurrentPageData and printCurrentLineData.
     */
    AppCompatTextView tv_current_position_1 = null;
    AppCompatTextView tv_current_position_2 = null;
    AppCompatTextView tv_current_position_3 = null;
    /**
     * Cue text view, styled from settings by init_tv_tts_recall_cue_1 and filled by resetAutoSense
     * and resetAutoRecall.
     */
    OutlineTextView tv_tts_recall_cue_1 = null;
    MovingView movingView_tts_recall_cue_1 = null;
    LinearLayout ll_play_status_left = null;
    AppCompatTextView tv_play_status_recall_success_percent = null;
    AppCompatTextView tv_play_status_recall_success_number = null;
    LinearLayout ll_play_status_center = null;
    LinearLayout ll_play_status_right = null;
    /**
     * Right status labels: the first shows the current language name or a TTS error, the second
     * the session time from printSenseTime.
     */
    AppCompatTextView tv_play_status_right_1 = null;
    AppCompatTextView tv_play_status_right_2 = null;
    /**
     * Loading screen labels, found in createUI_Loading and written by the loading counter and
     * ticker handlers.
     */
    AppCompatTextView tv_loading_elapsed_time = null;
    AppCompatTextView tv_total_data_number = null;
    AppCompatTextView tv_loading_percent = null;
    /**
     * Loading counters fed by the database subjects; readDataNumber divided by totalDataNumber
     * gives the percent label.
     */
    Long totalDataNumber = 0L;
    Long readDataNumber = 0L;
    /**
     * Recall tallies for play method 4. cmdPlay zeroes them, and outputProgressRecallSucess shows
     * them as 'success / total' and a rounded percent.
     */
    int total_recall_num = 0;
    int recall_success_num = 0;
    int recall_miss_num = 0;
    /**
     * Per-stage guards that let on_recall_success and on_recall_miss each count at most once per
     * stage; resetAutoRecall clears both. They are separate, so one stage can add one success and
     * one miss, and each raises total_recall_num.
     */
    boolean recall_answer_success_checked = false;
    boolean recall_answer_miss_checked = false;
    /**
     * The latest dialog of each kind; each show method creates a new one.
     */
    DialogPlay dialogPlay = null;
    DialogNotice dialogNotice = null;
    DialogInstallVoice dialogInstallVoice = null;
    DialogInstallTTSEngine dialogInstallTTSEngine = null;

    /**
     * behavior subjects from database for loading time
     */
    BehaviorSubject<Integer> sc_action_worldCreated = null;
    /**
     * Observer for world-creation flags, added to the composite in connect_loading_world and
     * disposed when the composite is cleared.
     */
    DisposableObserver<Integer> on_action_worldCreated = null;
    BehaviorSubject<Long> sc_action_totalNumberOfData = null;
    BehaviorSubject<Long> sc_action_readNumberOfData = null;
    /**
     * Ticker for the loading screen only; its update subject drives onActionUpdateLoading, and
     * createUI stops and cleans it once the main layout is built.
     */
    final Tornado tornadoLoading = new Tornado();
    /**
     * update ticker while playing
     */
    final Tornado tornado = new Tornado();
    /**
     * Subject and observer for loading ticks; the subject comes from
     * tornadoLoading.get_sc_action_update().
     */
    PublishSubject<Integer> sc_action_update_Loading = null;
    DisposableObserver<Integer> on_action_update_Loading = null;
    /**
     * Tick rate for both tickers. One tick is 1000 / 4.32 ≈ 231.5 ms; onActionUpdate adds that to
     * vm.elapsedTime, and onActionUpdateLoading adds ≈ 0.2315 s to the loading time.
     */
    final static float N_UPDATE_FREQUENCY_HZ = 4.32f;
    /**
     * The app bar must reach its fully expanded offset more than this many times, so the fourth
     * time, before showBottomSheet may expand the sheet.
     */
    private static final int MIN_EXPANDED_NUM = 3;
    /**
     * Static, so the count and the flag below are shared by every instance of this activity.
     * resetBottomSheetGo zeroes both, and enableBottomSheetGo puts them past the threshold.
     */
    private static long appBarExpandedNum = 0L;
    private static boolean isBottomSheetGo = false;

    /**
     * Play ticker subject and observer; unlike the other subscriptions, this one observes on an io
     * thread.
     */
    PublishSubject<Integer> sc_action_update = null;
    DisposableObserver<Integer> on_action_update = null;
    /**
     * MovingView wrapping the pager
     */
    MovingView movingView_pager = null;
    /**
     * Stage area container. reSizeUI_MS and reSizeUI_AS turn child and padding clipping on;
     * reSizeUI_AR turns it off.
     */
    LinearLayout layout_contents_stage;
    LinearLayout main_menu_header_1 = null;

    /**
     * ad views
     */
    private AdView mAdView_top_1 = null;
    /**
     * Top banner holder; once found it is not looked up again, so the banner is added to it only
     * once.
     */
    private LinearLayout llav_top_1 = null;
    /**
     * Interstitial held after a successful load. It is cleared on a failed load, on a unit id
     * shorter than 30 characters, or once shown.
     */
    private InterstitialAd mInterstitialAd = null;
    private AdView mAdView_bottom_1 = null;
    private LinearLayout llav_bottom_1 = null;
    /**
     * Found in createUI and null until then; hideBottomSheet and showBottomSheet use it without a
     * null check, so they must run after createUI.
     */
    private BottomSheetBehavior bottomSheet = null;

    /**
     * main scroll view and menu container
     */
    NestedScrollView nestdscrollview_main_1 = null;
    ConstraintLayout relative_layout_main_menu_1 = null;
    /**
     * MovingViews color theme
     */
    MovingView movingView_color_theme_1 = null;
    MovingView movingView_color_theme_2 = null;
    MovingView movingView_color_theme_3 = null;
    MovingView movingView_color_theme_4 = null;
    /**
     * BottomSheet callback (no-op)
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
        }

        @Override
        public void onSlide(@NonNull View view, float v) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Retrieves the activity-scoped view model, whose flags decide in onUpdate which phase to
        // set up.
        vm = ViewModelProviders.of(this).get(UiAppViewModel.class);
        // onUpdate does not read its argument.
        onUpdate(1);
    }

    /**
     * Interstitial For Full Screen
     */
    public void initInterstitialAd() {
        // The unit id comes from World. A null id stops here; an id shorter than 30 characters
        // also clears any held ad, so showInterstitialAd has nothing to show.
        String adID = World.getInstance().get_AD_UNIT_ID_INTER();

        if (adID == null) return;
        if (adID.length() < 30) {
            mInterstitialAd = null;
            return;
        }
        // Loading is asynchronous: the callbacks later set mInterstitialAd to the loaded ad, or
        // back to null on failure.
        InterstitialAd.load(this,adID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
        if (null == mInterstitialAd ) return;
        mInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Drop the reference so the same ad is not shown twice.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the held interstitial if there is one; onClickButtonStopPlay calls it after sessions
     * longer than ten minutes.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd != null) mInterstitialAd.show(this);
    }
    /**
     * Chooses the phase from vm flags. With the world created and the main UI not yet built, it
     * tears down loading and builds the main screen. Without the world, it builds the loading
     * screen once. When the current phase is already set up it does nothing, so the calls from
     * onCreate and onResume do not build twice.
     */
    public void onUpdate(Integer aFlag){
        if ( null == vm ) return;
        if ( vm.bWorldCreated ) {
            if ( !vm.bAppUiInitialized ) {
                // Order matters. The loading ticker and subscriptions stop before begin()
                // subscribes the main-phase observers. createUI must run before topSpaceInit,
                // bottomSpaceInit and initDrawer, because they look up views of the main layout.
                tornadoLoading.stop();
                disconnect_loading_world();
                isLoading = false;
                begin();
                // The tick rate is set before ready(); the play ticker starts only later, through
                // play events or resetProgressBar.
                tornado.setFrequencyHz_update(N_UPDATE_FREQUENCY_HZ);
                tornado.ready();
                createUI();
                topSpaceInit();
                bottomSpaceInit();
                initDrawer();
                appBarExpand(false);
            }
        } else {
            // vm.setLoadingInitialized(true) at the end keeps later calls from rebuilding the
            // loading screen or subscribing a second time.
            if ( !vm.bLoadingInitialized ) {
                tornadoLoading.setFrequencyHz_update(N_UPDATE_FREQUENCY_HZ);
                tornadoLoading.ready();
                isLoading = true;
                // Subscriptions are made before the loading layout is set. Their deliveries are
                // posted to the main thread, so they run after createUI_Loading has found the
                // views in this same pass.
                connect_loading_world();
                tornadoLoading.start();
                createUI_Loading();
                vm.setLoadingInitialized(true);
            }
        }
    }
    /**
     * Handles flags from the world-created subject. 0 is ignored; 1 or more marks the world
     * created in vm. Any non-zero flag then runs the same teardown and main-screen build as
     * onUpdate; a negative flag skips the vm update but still builds.
     */
    protected void onWorldCreated(Integer aFlag){
        if (aFlag == 0 ) return;
        if ( 1 <= aFlag ) {
            if ( null != vm ) {
                vm.setWorldCreated(true);
            }
        }
        tornadoLoading.stop();
        disconnect_loading_world();
        isLoading = false;
        begin();
        tornado.setFrequencyHz_update(N_UPDATE_FREQUENCY_HZ);
        tornado.ready();
        createUI();
        topSpaceInit();
        bottomSpaceInit();
        initDrawer();
        appBarExpand(false);
    }
    /**
     * Shows the total and makes it the progress bar maximum; (int)(long) unboxes the Long and
     * narrows it to int for setMax.
     */
    protected void onChangeTotalNumberOfData(Long n) {
        totalDataNumber = n;
        tv_total_data_number.setText(String.format("%d", n));
        progressDataLoading.setMax((int)(long)totalDataNumber);
    }
    /**
     * Example: 250 read of 1000 shows '250 / 1000', the percent is 250 * 100 / 1000 = 25 by
     * integer division, and the bar is set to 250.
     */
    protected void onChangeReadNumberOfData(Long n) {
        readDataNumber = n;
        tv_total_data_number.setText(String.format("%d / %d", n, totalDataNumber));
        int percent = (int)(readDataNumber * 100 / totalDataNumber);
        tv_loading_percent.setText(Integer.toString(percent) + " %");
        progressDataLoading.setProgress((int)(long)readDataNumber);
    }
    /**
     * Adds one tick in seconds, 1000 / 4.32 / 1000 ≈ 0.2315, to vm.elapsedTimeLoading_sec and
     * shows the value rounded, followed by the time unit string. After 13 ticks the label reads 3,
     * since 13 × 0.2315 ≈ 3.01.
     */
    protected void onActionUpdateLoading(Integer i) {
        if ( !this.isLoading ) return;

        vm.elapsedTimeLoading_sec += (1000.0f / N_UPDATE_FREQUENCY_HZ) / 1000.0f;

        String unit = getString(R.string.time_unit_sec);
        String out = Integer.toString(Math.round(vm.elapsedTimeLoading_sec)) + " " + unit;

        tv_loading_elapsed_time.setText(out);
    }
    /**
     * Runs on an io thread (see its subscription) and adds one tick of about 231.5 ms to
     * vm.elapsedTime; printSenseTime hands the label update to the UI thread.
     */
    protected void onActionUpdate(Integer i) {
        vm.elapsedTime += (1000.0f / N_UPDATE_FREQUENCY_HZ);

        printSenseTime();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Everything this activity started is stopped before super: both tickers, the TTS queue and all
     * subscriptions.
     */
    @Override
    protected void onDestroy(){
        tornado.stop();
        tornado.clean();
        tornadoLoading.stop();
        tornadoLoading.clean();
        AppTTS.getInstance().initQueue("");
        // clean() clears the whole composite, so no World or database event reaches this activity
        // after destruction.
        clean();
        super.onDestroy();
    }

    /**
     * A non-null address makes World fire its start-UI event with 1; onEventStartUI, which handles
     * that event here, is empty.
     */
    public void onRequestBegin(LinkAddress aRequestAddress) {
        if ( null == aRequestAddress) return;

        World.getInstance().fireEventStartUI(1);
    }

    TSETTING setting_ve_background_color;
    /**
     * Receives the background color setting's current and later values; value1 becomes the drawer
     * background.
     */
    public void on_change_ve_background_color(TSETTING aProperty) {
        this.setting_ve_background_color = aProperty;
        int i = aProperty.getValue1();
        drawer.setBackgroundColor(i);
    }
    TSETTING setting_ve_normal_foreground_color;
    /**
     * value1 of the normal foreground setting tints every toolbar and stop button and colors the
     * position and status labels, the cue's normal text and the tab strip's text and indicator.
     */
    public void on_change_ve_normal_foreground_color(TSETTING aProperty) {
        this.setting_ve_normal_foreground_color = aProperty;

        int i = aProperty.getValue1();
        mBtnBack.setColorFilter(i);
        mBtnMenu.setColorFilter(i);
        mBtnZoomIn.setColorFilter(i);
        mBtnZoomOut.setColorFilter(i);
        mBtnMovePrevious.setColorFilter(i);
        mBtnMoveNext.setColorFilter(i);
        mBtnPlay.setColorFilter(i);
        mBtnStop2.setColorFilter(i);
        mBtnMoveTop.setColorFilter(i);
        mBtnMoveBottom.setColorFilter(i);
        mBtnSetting.setColorFilter(i);
        tv_tts_recall_cue_1.set_normal_text_color(i);
        tv_current_position_1.setTextColor(i);
        tv_current_position_2.setTextColor(i);
        tv_current_position_3.setTextColor(i);
        tv_play_status_recall_success_percent.setTextColor(i);
        tv_play_status_recall_success_number.setTextColor(i);
        tv_play_status_right_1.setTextColor(i);
        tv_play_status_right_2.setTextColor(i);
        pagerTabStrip.setTextColor(i);
        pagerTabStrip.setTabIndicatorColor(i);
    }
    TSETTING setting_ve_active_foreground_color;
    /**
     * Only stores the setting; value1 is read but not applied to any view here.
     */
    public void on_change_ve_active_foreground_color(TSETTING aProperty) {
        this.setting_ve_active_foreground_color = aProperty;
        aProperty.getValue1();
    }

    /**
     * Reads fifteen visual settings and applies them to the cue text view, with a default for each
     * missing one. The defaults are a white background, black text and outlines, outline sizes 10,
     * color methods 2, outline size methods 2, outline color methods 3, random dynamic number 5
     * and speed ratio 10. Nothing happens without a database instance.
     */
    public void init_tv_tts_recall_cue_1() {
        final ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        TSETTING aProperty_ve_background_color = tb.getSetting_ve_background_color();
        TSETTING aProperty_ve_normal_foreground_color = tb.getSetting_ve_normal_foreground_color();
        TSETTING aProperty_ve_active_foreground_color = tb.getSetting_ve_active_foreground_color();
        TSETTING aProperty_ve_normal_outline_color = tb.getSetting_ve_normal_outline_color();
        TSETTING aProperty_ve_active_outline_color = tb.getSetting_ve_active_outline_color();
        TSETTING aProperty_ve_normal_outline_size = tb.getSetting_ve_normal_outline_size();
        TSETTING aProperty_ve_active_outline_size = tb.getSetting_ve_active_outline_size();
        TSETTING aProperty_ve_normal_color_method = tb.getSetting_ve_normal_color_method();
        TSETTING aProperty_ve_active_color_method = tb.getSetting_ve_active_color_method();
        TSETTING aProperty_ve_normal_outline_size_method = tb.getSetting_ve_normal_outline_size_method();
        TSETTING aProperty_ve_active_outline_size_method = tb.getSetting_ve_active_outline_size_method();
        TSETTING aProperty_ve_normal_outline_color_method = tb.getSetting_ve_normal_outline_color_method();
        TSETTING aProperty_ve_active_outline_color_method = tb.getSetting_ve_active_outline_color_method();
        TSETTING aProperty_setting_ve_active_color_random_dynamic_number =  tb.getSetting_ve_active_color_random_dynamic_number();
        TSETTING aProperty_setting_ve_active_color_random_dynamic_speed_ratio =  tb.getSetting_ve_active_color_random_dynamic_speed_ratio();

        // The null test uses the setting read above, while the value is fetched again from the
        // database. Example: with no normal outline size stored, normal_outline_size falls back to
        // 10.
        int background_color = (aProperty_ve_background_color != null) ? Objects.requireNonNull(tb.getSetting_ve_background_color()).getValue1() : Color.WHITE;
        int normal_foreground_color = (aProperty_ve_normal_foreground_color != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_foreground_color()).getValue1() : Color.BLACK;
        int active_foreground_color = (aProperty_ve_active_foreground_color != null) ? Objects.requireNonNull(tb.getSetting_ve_active_foreground_color()).getValue1() : Color.BLACK;
        int normal_outline_color = (aProperty_ve_normal_outline_color != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_outline_color()).getValue1() : Color.BLACK;
        int active_outline_color = (aProperty_ve_active_outline_color != null) ? Objects.requireNonNull(tb.getSetting_ve_active_outline_color()).getValue1() : Color.BLACK;
        int normal_outline_size = (aProperty_ve_normal_outline_size != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_outline_size()).getValue1() : 10;
        int active_outline_size = (aProperty_ve_active_outline_size != null) ? Objects.requireNonNull(tb.getSetting_ve_active_outline_size()).getValue1() : 10;
        int normal_color_method = (aProperty_ve_normal_color_method != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_color_method()).getValue1() : 2;
        int active_color_method = (aProperty_ve_active_color_method != null) ? Objects.requireNonNull(tb.getSetting_ve_active_color_method()).getValue1() : 2;
        int normal_outline_size_method = (aProperty_ve_normal_outline_size_method != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_outline_size_method()).getValue1() : 2;
        int active_outline_size_method = (aProperty_ve_active_outline_size_method != null) ? Objects.requireNonNull(tb.getSetting_ve_active_outline_size_method()).getValue1() : 2;
        int normal_outline_color_method = (aProperty_ve_normal_outline_color_method != null) ? Objects.requireNonNull(tb.getSetting_ve_normal_outline_color_method()).getValue1() : 3;
        int active_outline_color_method = (aProperty_ve_active_outline_color_method != null) ? Objects.requireNonNull(tb.getSetting_ve_active_outline_color_method()).getValue1() : 3;
        int random_dynamic_number = (aProperty_setting_ve_active_color_random_dynamic_number != null) ? Objects.requireNonNull(tb.getSetting_ve_active_color_random_dynamic_number()).getValue1() : 5;
        int random_dynamic_speed_ratio = (aProperty_setting_ve_active_color_random_dynamic_speed_ratio != null) ? Objects.requireNonNull(tb.getSetting_ve_active_color_random_dynamic_speed_ratio()).getValue1() : 10;

        tv_tts_recall_cue_1.set_background_color(background_color);
        tv_tts_recall_cue_1.set_normal_text_color(normal_foreground_color);
        tv_tts_recall_cue_1.set_active_text_color(active_foreground_color);
        tv_tts_recall_cue_1.set_normal_color_method(normal_color_method);
        tv_tts_recall_cue_1.set_active_color_method(active_color_method);
        tv_tts_recall_cue_1.set_outline_normal_size(normal_outline_size);
        tv_tts_recall_cue_1.set_outline_normal_size_method(normal_outline_size_method);
        tv_tts_recall_cue_1.set_outline_active_size(active_outline_size);
        tv_tts_recall_cue_1.set_outline_active_size_method(active_outline_size_method);
        tv_tts_recall_cue_1.set_outline_normal_color(normal_outline_color);
        tv_tts_recall_cue_1.set_outline_active_color(active_outline_color);
        tv_tts_recall_cue_1.set_outline_normal_color_method(normal_outline_color_method);
        tv_tts_recall_cue_1.set_outline_active_color_method(active_outline_color_method);

        tv_tts_recall_cue_1.set_outline_color_random_dynamic_number(random_dynamic_number);
        tv_tts_recall_cue_1.set_outline_color_random_dynamic_speed_ratio(random_dynamic_speed_ratio);
        // Text mode 1 is also the mode that resetAutoSense and resetAutoRecall set after changing
        // the cue text.
        tv_tts_recall_cue_1.set_text_mode(1);
    }
    /**
     * On a line-changed request, method 4 refreshes the recall cue from vm.mCurrentStage, and
     * method 3 refreshes the sense cue from vm.mNodeLine for shapes 1 and 2. In every method World
     * is then asked to check the UI.
     */
    public void onLineChanged(LinkAddress aRequestAddress) {
        if ( 4 == vm.n_playMethod ) {
            resetAutoRecall(vm.mCurrentStage);
        } else if (3 == vm.n_playMethod ) {
            if ( 2 == n_shape ) {
                resetAutoSense(vm.mNodeLine);
            } else if ( 1 == n_shape ) {
                resetAutoSense(vm.mNodeLine);
            }
        }
        World.getInstance().fireActionCheckUI(1);
    }
    public void onPageChanged(LinkAddress aRequestAddress) {
    }
    /**
     * A book change hides the bottom sheet.
     */
    public void onBookChanged(LinkAddress aRequestAddress) {
        hideBottomSheet();
    }
    public void onRequestEnd(LinkAddress aRequestAddress) {
    }

    /**
     * An item click collapses the app bar, hides the sheet and plays the random-angle blink on the
     * pager.
     */
    public void onItemClicked(Integer i) {
        appBarExpand(false);
        hideBottomSheet();
        blinkStage();
    }
    /**
     * At page end the app bar collapses and the sheet is offered; it appears only if allowed. With
     * the page margin flag from cmdPlay set, vm.senseTime takes the margin setting, and
     * resetProgressBar restarts the ticker from zero in methods 3 and 4.
     */
    public void onPageFinished(Integer i) {
        appBarExpand(false);
        showBottomSheet();
        if ( b_time_margin_between_page ) {
            final ThisDatabase tb = ThisDatabase.Companion.getInstance();
            if ( null == tb ) return;
            if ( tb.getSetting_as_time_margin_between_page() != null ) {
                vm.senseTime = Objects.requireNonNull(tb.getSetting_as_time_margin_between_page()).getValue1();
            }
            resetProgressBar();
        }
    }
    /**
     * Manual play reloads the sense time for World's play method and starts the play ticker.
     */
    public void onManualPlayBegin(Integer i) {
        resetSenseTime();
        tornado.start();
    }
    public void onManualPlayEnd(Integer i) {
    }
    /**
     * When World rejects play for a locale, the ticker and play stop, the locale's display name is
     * toasted, and the install-voices dialog opens for that locale.
     */
    public void onRejectPlaySystemStop(Locale aInfomation) {
        tornado.stop();
        cmdStopPlay();
        World.getInstance().Toast(aInfomation.getDisplayName());
        showInstallVoicesDialog(aInfomation);
    }
    /**
     * Fills the loading bar to its maximum and clears isLoading, so further loading ticks leave
     * the elapsed label alone.
     */
    public void onWorldInitialized(Integer i) {
        if ( null != progressDataLoading ) {
            progressDataLoading.setProgress(progressDataLoading.getMax());
        }

        this.isLoading = false;
    }
    /**
     * Leaving the foreground clears the TTS queue, stops the ticker and stops play; cmdStopPlay
     * returns early while loading or before the main UI exists.
     */
    @Override
    protected void onPause() {
        AppTTS.getInstance().initQueue("");
        tornado.stop();
        cmdStopPlay();
        super.onPause();
    }
    /**
     * Fetches the view model again and stops the ticker; onUpdate then re-checks the phase and
     * builds only what is not yet set up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        vm = ViewModelProviders.of(this).get(UiAppViewModel.class);
        tornado.stop();
        onUpdate(1);
    }
    /**
     * Sets up the loading layout: finds the three labels and the bar, shows 0 seconds, and makes
     * the bar determinate at 0 until the database counters arrive.
     */
    void createUI_Loading() {
        setContentView(R.layout.layout_loading);
        tv_loading_percent = findViewById(R.id.loading_percent);
        tv_total_data_number = findViewById(R.id.total_data_number);
        tv_loading_elapsed_time = findViewById(R.id.loading_elapsed_time);
        String out = "0" + " " + getString(R.string.time_unit_sec);
        tv_loading_elapsed_time.setText(out);
        progressDataLoading = findViewById(R.id.progressBar_database_loading);
        progressDataLoading.setVisibility(ProgressBar.VISIBLE);
        progressDataLoading.setIndeterminate(false);
        progressDataLoading.setProgress(0);
    }
    /**
     * Builds the main layout: stops and cleans the loading ticker, inflates the layout, wires
     * buttons and views, sizes the menu rows around the method 1 menu bar, hides the bottom sheet,
     * and marks the UI as created in b_ui_created and vm.
     */
    void createUI() {
        tornadoLoading.stop();
        tornadoLoading.clean();
        setContentView(R.layout.layout_app);
        initialize_buttons();
        initialize_ui();
        setMenuBarSize();
        setMenuBarMS();
        setMenuBarSize();
        // The sheet is hideable and starts hidden; showBottomSheet expands it only when allowed.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.addBottomSheetCallback(bottomSheetCallBack);
        b_ui_created.set(true);
        vm.bAppUiInitialized = true;
        vm.bMainUiInitialized = true;
    }

    /**
     * Does nothing while the drawer is open. Otherwise it expands the sheet only after
     * isBottomSheetGo is set, either by enough app bar expansions or by enableBottomSheetGo.
     */
    public void showBottomSheet() {
        if ( null != drawer ) {
            if ( drawer.isDrawerOpen(GravityCompat.START) ) return;
        }

        if ( isEnableBottomSheetGo() ) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
    public void hideBottomSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
    /**
     * Runs once per view model: vm.bButtonInitialized is checked first and set at the end, so
     * later calls keep the earlier view references and listeners.
     */
    private void initialize_buttons() {
        if (vm.bButtonInitialized)  return;
        mBtnBack = findViewById(R.id.action_back_1);
        mBtnMenu = findViewById(R.id.action_menu_1);
        mBtnMovePrevious = findViewById(R.id.action_move_previous_page_1);
        mBtnMoveNext = findViewById(R.id.action_move_next_page_1);
        mBtnPlay = findViewById(R.id.action_play_tts_1);
        movingView_play_status_recall_success_percent = findViewById(R.id.movingView_play_status_recall_success_percent);
        movingView_play_status_recall_success_number = findViewById(R.id.movingView_play_status_recall_success_number);
        mBtnStop2 = findViewById(R.id.action_stop_tts_2);
        mBtnZoomIn = findViewById(R.id.action_zoom_in_1);
        mBtnZoomOut = findViewById(R.id.action_zoom_out_1);
        mBtnMoveTop = findViewById(R.id.action_move_top_1);
        mBtnMoveBottom = findViewById(R.id.action_move_bottom_1);
        mBtnSetting = findViewById(R.id.action_settings_1);

        linearLayout_app_menu_main = findViewById(R.id.layout_linear_app_menu_main);
        app_menu_main_manual_second = findViewById(R.id.app_menu_main_manual_second);
        app_menu_main_manual_base = findViewById(R.id.app_menu_main_manual_base);
        app_menu_main_line_3_auto = findViewById(R.id.layout_linear_app_menu_main_line_3_auto);
        app_menu_main_line_4 = findViewById(R.id.layout_linear_app_menu_main_line_4);
        ll_menu_line_current_position = findViewById(R.id.ll_menu_line_current_position);
        app_menu_recall_cue = findViewById(R.id.layout_linear_app_menu_recall_cue);
        app_menu_main_line_current_position = findViewById(R.id.layout_linear_app_menu_main_line_current_position);
        movingView_pager = findViewById(R.id.movingView_pager);

        // Each button is bound to one command method; the stop button goes through
        // onClickButtonStopPlay so the session length can decide between the interstitial and
        // expanding the app bar.
        mBtnMenu.setOnClickListener(view -> cmdMenu());
        mBtnSetting.setOnClickListener(view -> cmdSetting());
        mBtnPlay.setOnClickListener(view -> cmdBeginPlay());
        mBtnMoveTop.setOnClickListener(view -> cmdMoveTop());
        mBtnMoveBottom.setOnClickListener(view -> cmdMoveBottom());
        mBtnBack.setOnClickListener(view -> cmdMoveBack());
        mBtnZoomIn.setOnClickListener(view -> cmdZoomIn());
        mBtnZoomOut.setOnClickListener(view -> cmdZoomOut());
        mBtnMovePrevious.setOnClickListener(view -> cmdMovePrevious());
        mBtnMoveNext.setOnClickListener(view -> cmdMoveNext());
        mBtnStop2.setOnClickListener(v -> onClickButtonStopPlay());
        vm.bButtonInitialized = true;
    }
    /**
     * Passes the touch on as a click and returns false, leaving the touch unconsumed.
     */
    protected boolean onTouchBtnStopPlay(View view, MotionEvent motionEvent) {
        view.performClick();
        return false;
    }
    protected void onFocusChangedBtnStopPlay(View view, boolean b) {
    }


    /**
     * Finds and wires the main layout views, reusing any reference already held; listeners added
     * inside the null checks are therefore added once per reference.
     */
    private void initialize_ui() {
        if (viewPager == null) {
            viewPager = findViewById(R.id.pager_1);
            pagerTabStrip = findViewById(R.id.pager_title_strip);
            if (pageChangeListener == null ) {
                pageChangeListener = new ThisPageChangeListener();
            }
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        if (mCoordinator == null) {
            mCoordinator = findViewById(R.id.coordinator);
        }
        if (mAppBarLayout == null ) {
            mAppBarLayout = findViewById(R.id.appBar);
            // Offset 0 means fully expanded: each such event counts toward the sheet threshold and
            // hides the sheet. An offset reaching the total scroll range means collapsed, which
            // shows the sheet only in play method 1. Anything in between hides it. Example: the
            // fourth full expansion makes the count 4 > 3, so the sheet may appear.
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                private UI_app.State state;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    if (i == 0) {
                        state = State.EXPANDED;
                        appBarExpandedNum++;
                        if ( MIN_EXPANDED_NUM < appBarExpandedNum ) {
                            isBottomSheetGo = true;
                        }
                        hideBottomSheet();
                    } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                        state = State.COLLAPSED;
                        if ( 1 == vm.n_playMethod ) {
                            showBottomSheet();
                        }
                    } else {
                        state = State.IDLE;
                        hideBottomSheet();
                    }
                }
            });
        }
        if (mCollapsingToolbar == null) {
            mCollapsingToolbar = findViewById(R.id.collapsing_toolbar);
        }
        // make the app bar area transparent
        mCoordinator.setBackgroundColor(Color.TRANSPARENT);
        mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
        mCollapsingToolbar.setBackgroundColor(Color.TRANSPARENT);
        mAppBarLayout.getRootView().setBackgroundColor(Color.TRANSPARENT);
        mCollapsingToolbar.getRootView().setBackgroundColor(Color.TRANSPARENT);
        mCoordinator.getRootView().setBackgroundColor(Color.TRANSPARENT);

        // The drawer first takes the world background color from resources;
        // on_change_ve_background_color later replaces it with the setting value.
        if ( null == drawer ) {
            drawer = findViewById(R.id.drawer_layout_1);
        }
        if ( null != drawer ) {
            int color = getResources().getColor(R.color.colorWorldBackground);
            drawer.setBackgroundColor(color);
        }

        if ( null != drawer ) {
            // Any slide or state change hides the sheet. Opening also collapses the app bar,
            // resets the sheet counter and readies the theme buttons; settling re-runs initDrawer,
            // so the theme buttons are looked up and styled again.
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    hideBottomSheet();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    appBarExpand(false);
                    hideBottomSheet();
                    resetBottomSheetGo();
                    updateColorThemeButtons();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    hideBottomSheet();
                    if (newState == DrawerLayout.STATE_SETTLING) {
                         initDrawer();
                    }
                }
            });
            // A transparent scrim leaves the content undimmed behind the open drawer.
            drawer.setScrimColor(Color.TRANSPARENT);
        }
        // A navigation view already held has its child views removed before it is wired again.
        if (this.navigationView != null) {
            this.navigationView.removeAllViews();
        }
        if (this.navigationView == null) {
            this.navigationView = findViewById(R.id.nav_view_1);
        }
        if (this.navigationView != null) {
            this.navigationView.setNavigationItemSelectedListener(this);
        }

        // The cue text view lives inside its MovingView, so it is looked up there.
        if(this.movingView_tts_recall_cue_1 == null ) {
            this.movingView_tts_recall_cue_1 = findViewById(R.id.movingView_stage_tts_recall_cue_1);
        }

        if ( this.movingView_tts_recall_cue_1 != null ) {
            this.tv_tts_recall_cue_1 = this.movingView_tts_recall_cue_1.findViewById(R.id.stage_tts_recall_cue_1);
        }

        if ( null == this.ll_play_status_left ) {
            this.ll_play_status_left = findViewById(R.id.ll_play_status_left);
        }
        // The recall tally labels live in the left status group and autosize with the library's
        // uniform defaults.
        if ( null != this.ll_play_status_left) {
            this.tv_play_status_recall_success_percent = this.ll_play_status_left.findViewById(R.id.play_status_recall_success_percent);
            this.tv_play_status_recall_success_number = this.ll_play_status_left.findViewById(R.id.play_status_recall_success_number);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_play_status_recall_success_percent, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_play_status_recall_success_number, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        if( null == this.ll_play_status_center) {
            this.ll_play_status_center = findViewById(R.id.ll_play_status_center);
        }
        if ( null == this.ll_play_status_right ) {
            this.ll_play_status_right = findViewById(R.id.ll_play_status_right);
        }
        if ( null != this.ll_play_status_right) {

            if ( null == this.tv_play_status_right_1) {
                this.tv_play_status_right_1 = this.ll_play_status_right.findViewById(R.id.play_status_right_1);
            }

            if ( null == this.tv_play_status_right_2 ) {
                this.tv_play_status_right_2 = this.ll_play_status_right.findViewById(R.id.play_status_right_2);
            }
            // Right status labels autosize uniformly between 2 and 20 dp in 1 dp steps.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_play_status_right_1,  2, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_play_status_right_2,  2, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
        }

        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_tts_recall_cue_1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        if (tv_current_position_1 == null) {
            tv_current_position_1 = findViewById(R.id.current_position_1);
        }
        if (tv_current_position_2 == null) {
            tv_current_position_2 = findViewById(R.id.current_position_2);
        }
        if (tv_current_position_3 == null) {
            tv_current_position_3 = findViewById(R.id.current_position_3);
        }

        // Position labels are configured for 2 to 16 dp in 1 dp steps and then set to uniform
        // autosizing with the library defaults.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_current_position_1,  2, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_current_position_2,  2, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv_current_position_3,  2, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_current_position_1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_current_position_2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this.tv_current_position_3, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

        // The main layout starts with the app bar collapsed.
        appBarExpand(false);

        if ( null == nestdscrollview_main_1 ) {
            nestdscrollview_main_1 = findViewById(R.id.nestdscrollview_main_1);
        }
        if ( null == main_menu_header_1 ) {
            main_menu_header_1 = findViewById(R.id.main_menu_header_1);
        }
        layout_contents_stage = findViewById(R.id.layout_contents_stage);
        if ( null == relative_layout_main_menu_1 ) {
            relative_layout_main_menu_1 = findViewById(R.id.relative_layout_main_menu_1);
        }
        // The scroll view, the menu container and their root views are made transparent as well.
        nestdscrollview_main_1.getRootView().setBackgroundColor(Color.TRANSPARENT);
        relative_layout_main_menu_1.getRootView().setBackgroundColor(Color.TRANSPARENT);
        nestdscrollview_main_1.setBackgroundColor(Color.TRANSPARENT);
        relative_layout_main_menu_1.setBackgroundColor(Color.TRANSPARENT);
    }
    /**
     * Theme button handler: plays the select animation, toasts the theme name, stores the theme
     * file path through ThisDatabase, and sends the current play method to World again.
     */
    public void onclick_color_theme_1(View aView) {
        if ( null != movingView_color_theme_1 ) {
            movingView_color_theme_1.moveSelectOneView();
        }
        World.getInstance().Toast(getString(R.string.apply_color_theme_1));
        set_color_theme_json("settings/color_theme_1.json");
        World.getInstance().setPlayMethod(vm.n_playMethod);
    }
    /**
     * Same steps as theme 1, with theme file 2.
     */
    public void onclick_color_theme_2(View aView) {
        if ( null != movingView_color_theme_2 ) movingView_color_theme_2.moveSelectOneView();
        World.getInstance().Toast(getString(R.string.apply_color_theme_2));
        set_color_theme_json("settings/color_theme_2.json");
        World.getInstance().setPlayMethod(vm.n_playMethod);
    }
    /**
     * Same steps as theme 1, with theme file 3.
     */
    public void onclick_color_theme_3(View aView) {
        if ( null != movingView_color_theme_3 ) movingView_color_theme_3.moveSelectOneView();
        World.getInstance().Toast(getString(R.string.apply_color_theme_3));
        set_color_theme_json("settings/color_theme_3.json");
        World.getInstance().setPlayMethod(vm.n_playMethod);
    }
    /**
     * Same steps as theme 1, with theme file 4.
     */
    public void onclick_color_theme_4(View aView) {
        if ( null != movingView_color_theme_4 ) movingView_color_theme_4.moveSelectOneView();
        World.getInstance().Toast(getString(R.string.apply_color_theme_4));
        set_color_theme_json("settings/color_theme_4.json");
        World.getInstance().setPlayMethod(vm.n_playMethod);
    }
    /**
     * Calls ready() on each theme button that exists; runs whenever the drawer opens.
     */
    void updateColorThemeButtons() {
        if ( null != btn_color_theme_1 ) btn_color_theme_1.ready();
        if ( null != btn_color_theme_2 ) btn_color_theme_2.ready();
        if ( null != btn_color_theme_3 ) btn_color_theme_3.ready();
        if ( null != btn_color_theme_4 ) btn_color_theme_4.ready();
    }
    /**
     * Styles the four drawer buttons from asset JSON files, each button from its own theme file.
     */
    void init_color_theme_buttons() {
        init_color_theme_buttons(this.btn_color_theme_1, "settings/color_theme_1.json");
        init_color_theme_buttons(this.btn_color_theme_2, "settings/color_theme_2.json");
        init_color_theme_buttons(this.btn_color_theme_3, "settings/color_theme_3.json");
        init_color_theme_buttons(this.btn_color_theme_4, "settings/color_theme_4.json");
    }
    /**
     * Reads the whole asset into a string, parses fifteen keys and only then applies them. A
     * missing file, missing key or invalid JSON ends the method quietly before any setter runs, so
     * the button keeps its old style; a null button returns at once.
     */
    void init_color_theme_buttons(OutlineTextView btn, String aFileName) {
        if ( null == btn) return;
        AssetManager am = this.getAssets();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try{
            is = am.open(aFileName);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line ;
            while((line = br.readLine()) != null){
                buffer.append(line+"\n");
            }
            String json = buffer.toString();

            // getString throws JSONException when a key is absent; every key is read before any
            // value is used.
            JSONObject obj = new JSONObject(json);
            String bg_color = obj.getString("n_background_color");
            String nm_fg_color = obj.getString("n_normal_foreground_color");
            String ac_fg_color = obj.getString("n_active_foreground_color");
            String nm_ol_color = obj.getString("n_normal_outline_color");
            String ac_ol_color = obj.getString("n_active_outline_color");
            String nm_co_method = obj.getString("n_normal_color_method");
            String ac_co_method = obj.getString("n_active_color_method");
            String nm_ol_color_method = obj.getString("n_normal_outline_color_method");
            String ac_ol_color_method = obj.getString("n_active_outline_color_method");
            String nm_ol_size_method = obj.getString("n_normal_outline_size_method");
            String ac_ol_size_method = obj.getString("n_active_outline_size_method");
            String normal_outline_size= obj.getString("n_normal_outline_size");
            String active_outline_size= obj.getString("n_active_outline_size");
            String random_dynamic_number= obj.getString("n_active_color_random_dynamic_number");
            String random_dynamic_speed_ratio= obj.getString("n_active_color_random_dynamic_speed_ratio");
            // Colors are hex strings parsed as long and narrowed to int, keeping the low 32 bits,
            // so ARGB values above 7FFFFFFF become negative as Android color ints are. Example:
            // FF000000 parses to 4278190080 and becomes -16777216, which is Color.BLACK.
            int background_color = (int)Long.parseLong(bg_color, 16);
            int normal_foreground_color = (int)Long.parseLong(nm_fg_color, 16);
            int active_foreground_color = (int)Long.parseLong(ac_fg_color, 16);
            int normal_outline_color = (int)Long.parseLong(nm_ol_color, 16);
            int active_outline_color = (int)Long.parseLong(ac_ol_color, 16);
            int normal_color_method = Integer.parseInt(nm_co_method);
            int active_color_method = Integer.parseInt(ac_co_method);
            int normal_outline_color_method = Integer.parseInt(nm_ol_color_method);
            int active_outline_color_method = Integer.parseInt(ac_ol_color_method);
            int normal_outline_size_method = Integer.parseInt(nm_ol_size_method);
            int active_outline_size_method = Integer.parseInt(ac_ol_size_method);
            int n_normal_outline_size = Integer.parseInt(normal_outline_size);
            int n_active_outline_size = Integer.parseInt(active_outline_size);
            int n_random_dynamic_number = Integer.parseInt(random_dynamic_number);
            int n_random_dynamic_speed_ratio = Integer.parseInt(random_dynamic_speed_ratio);


            btn.set_background_color(background_color);
            btn.set_normal_text_color(normal_foreground_color);
            btn.set_active_text_color(active_foreground_color);
            btn.set_outline_normal_color(normal_outline_color);
            btn.set_outline_active_color(active_outline_color);
            btn.set_normal_color_method(normal_color_method);
            btn.set_active_color_method(active_color_method);
            btn.set_outline_normal_color_method(normal_outline_color_method);
            btn.set_outline_active_color_method(active_outline_color_method);
            btn.set_outline_normal_size_method(normal_outline_size_method);
            btn.set_outline_active_size_method(active_outline_size_method);
            btn.set_outline_normal_size(n_normal_outline_size);
            btn.set_outline_active_size(n_active_outline_size);
            btn.set_outline_color_random_dynamic_number(n_random_dynamic_number);
            btn.set_outline_color_random_dynamic_speed_ratio(n_random_dynamic_speed_ratio);
            btn.set_text_mode(1);
        }catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Closing the buffered reader also closes the wrapped reader and stream; errors on
            // close are ignored.
            if ( null != br ) try { br.close(); } catch (IOException e) { }
        }

    }
    /**
     * Hands the theme file path to ThisDatabase; nothing happens without a database instance.
     */
    void set_color_theme_json(String aFileName) {
        final ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( null == db ) return;
        db.set_color_theme_json(aFileName);
    }
    /**
     * Stops the play ticker and clears every subscription.
     */
    private void clean(){
        tornado.stop();
        disconnect_world();
    }
    /**
     * Connects the main-phase subscriptions; connect_world first clears whatever the composite
     * holds.
     */
    private void begin(){
        connect_world();
    }
    /**
     * Clears the shared composite, which disposes the loading subscriptions and any others it
     * holds.
     */
    private void disconnect_loading_world() {
        if ( null != compositeDisposable) {
            compositeDisposable.clear();
        }
    }
    /**
     * Subscribes the loading screen to four sources, each delivered on the main thread: the total
     * and read counters, the world-created subject and the loading ticker. The counters go through
     * flowables that keep only the latest value under backpressure. Errors and completion are
     * ignored.
     */
    private void connect_loading_world() {
        Consumer<Long> onSubscribe_Action_totalLoading = new Consumer<Long>() {
            @Override
            public void accept(Long o) throws Exception {
                UI_app.this.onChangeTotalNumberOfData(o);
            }
        };
        Consumer<Throwable> onError_Action_totalLoading = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        };
        Action action_totalLoading = new Action() {
            @Override
            public void run() throws Exception {
            }
        };
        // The counter subjects are taken from the database instance when there is one.
        final ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( null != db ) {
            sc_action_totalNumberOfData = db.getScTotalNumberOfData();
        }
        // BackpressureStrategy.LATEST drops intermediate counts when the main thread lags, so the
        // labels jump to the newest value.
        compositeDisposable.add(sc_action_totalNumberOfData
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSubscribe_Action_totalLoading, onError_Action_totalLoading, action_totalLoading));
        on_action_worldCreated = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.onWorldCreated(aFlag);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // As a BehaviorSubject it replays its latest flag on subscription, so a world created
        // before this point still reaches onWorldCreated.
        sc_action_worldCreated = ThisDatabase.Companion.getInstance().getScWorldCreated();
        compositeDisposable.add(sc_action_worldCreated
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(on_action_worldCreated));

        Consumer<Long> onSubscribe_Action_readLoading = new Consumer<Long>() {
            @Override
            public void accept(Long o) throws Exception {
                UI_app.this.onChangeReadNumberOfData(o);
            }
        };
        Consumer<Throwable> onError_Action_readLoading = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        };
        Action action_readLoading = new Action() {
            @Override
            public void run() throws Exception {
            }
        };
        if ( null != db ) {
            sc_action_readNumberOfData = db.getScReadNumberOfData();
        }
        compositeDisposable.add(sc_action_readNumberOfData
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSubscribe_Action_readLoading, onError_Action_readLoading, action_readLoading));
        on_action_update_Loading = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.onActionUpdateLoading(aFlag);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // The loading ticker's subject drives the elapsed-time label.
        sc_action_update_Loading = tornadoLoading.get_sc_action_update();
        compositeDisposable.add(sc_action_update_Loading.observeOn(AndroidSchedulers.mainThread()).subscribeWith(on_action_update_Loading));
    }
    /**
     * Starts a new stage by resetting the sense time and the ticker. In method 3 it prints the
     * line number and, for shape 2, refreshes the sense cue; in method 4 it refreshes the recall
     * cue when a current stage exists.
     */
    void beginNewStage() {
        resetSenseTime();
        resetProgressBar();
        if ( 3 == vm.n_playMethod ) {
            printCurrentLineData();
            if ( 2 == n_shape ) {
                resetAutoSense(vm.mNodeLine);
            }
        } else {
            if ( 4 == vm.n_playMethod  ) {
                if ( null != vm ) {
                    if (null == vm.mCurrentStage) return;
                    resetAutoRecall(vm.mCurrentStage);
                }
            }
        }
    }
    /**
     * Splits milliseconds into days, hours, minutes and seconds with no zero padding; days appear
     * only when positive. Examples: 3,725,000 ms gives '1 : 2 : 5', and 90,061,000 ms gives '1 - 1
     * : 1 : 1'.
     */
    public static String GetFormattedTimeSpan(final long ms)
    {
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        long hours = minutes / 60;
        minutes = minutes % 60;
        long days = hours / 24;
        hours = hours % 24;

        if ( 0 < days ) {
            return String.format("%d - %d : %d : %d",
                    days, hours, minutes, seconds);
        } else {
            return String.format("%d : %d : %d",
                    hours, minutes, seconds);
        }
    }
    /**
     * Formats the time since mBeginTimeSense and posts the label update to the UI thread, because
     * onActionUpdate calls this from an io thread.
     */
    void printSenseTime() {
        long diff = Calendar.getInstance().getTime().getTime() - mBeginTimeSense.getTime();
        final String strTime = GetFormattedTimeSpan(diff);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( null != tv_play_status_right_2 ) {
                    tv_play_status_right_2.setText(strTime);
                }
            }
        });
    }

    /**
     * Writes the TTS state as text when it is LANG_NOT_SUPPORTED or LANG_MISSING_DATA; other
     * states leave the label unchanged.
     */
    void onTTSPlayError(TN aNode) {
        if ( null == tv_play_status_right_1 ) return;
        int state = AppTTS.getInstance().getTTSState();
        if ( TextToSpeech.LANG_NOT_SUPPORTED == state ) {
            tv_play_status_right_1.setText("TTS LANG_NOT_SUPPORTED");
        } else {
            if ( TextToSpeech.LANG_MISSING_DATA == state ) {
                tv_play_status_right_1.setText("TTS LANG_MISSING_DATA");
            }
        }
    }

    /**
     * In play method 4 the end of a stage blink starts the next stage.
     */
    void onStageBlinkEnd(Integer i) {
        if ( 4 == vm.n_playMethod ) {
            beginNewStage();
        }
    }

    /**
     * Clears the composite, then subscribes every main-phase handler. Settings and World state
     * come from BehaviorSubjects, which replay their latest value to a new subscriber; events come
     * from PublishSubjects, which deliver only later emissions. Every subscription here delivers
     * on the main thread except the ticker one.
     */
    private void connect_world() {
        if ( null != compositeDisposable) {
            compositeDisposable.clear();
        }
        // TTS play errors from World go to onTTSPlayError.
        DisposableObserver<TN> onSubscribe_Action_TTSPlayError = new DisposableObserver<TN>() {
            @Override
            public void onNext(TN aNode) {
                UI_app.this.onTTSPlayError(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        final PublishSubject<TN> subject_tts_error = World.getInstance().get_s_tts_play_error();
        compositeDisposable.add(subject_tts_error.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_TTSPlayError));

        // Stage blink ends from World go to onStageBlinkEnd, which starts a new stage in method 4.
        DisposableObserver<Integer> onSubscribe_Action_blinkEnd = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.onStageBlinkEnd(aFlag);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        final PublishSubject<Integer> subject_blinkEnd = World.getInstance().get_sc_event_stage_blink_end();
        compositeDisposable.add(subject_blinkEnd.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_blinkEnd));

        // Observers for line, page, book, book node and stage state; each forwards the new value
        // to its onChange* handler.
        DisposableObserver<TN> onSubscribe_Action_line = new DisposableObserver<TN>() {
            @Override
            public void onNext(TN aNode) {
                UI_app.this.onChangeLine(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver<PageAddress> onSubscribe_Action_page = new DisposableObserver<PageAddress>() {
            @Override
            public void onNext(PageAddress aNode) {
                UI_app.this.onChangePage(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<BookAddress> onSubscribe_Action_book = new DisposableObserver<BookAddress>() {
            @Override
            public void onNext(BookAddress aNode) {
                UI_app.this.onChangeBook(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<TN> onSubscribe_Action_book_node = new DisposableObserver<TN>() {
            @Override
            public void onNext(TN aNode) {
                UI_app.this.onChangeBookNode(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<NodeCollection> onSubscribe_Action_stage = new DisposableObserver<NodeCollection>() {
            @Override
            public void onNext(NodeCollection aNode) {
                UI_app.this.onChangeStage(aNode);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<Integer> onSubscribe_Action_play_method = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.onChangePlayMethod(aFlag);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };

        // Start-UI and finish-UI events reach handlers that are empty.
        DisposableObserver<Integer> onSubscribe_Start_UI = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onEventStartUI(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver<Integer> onSubscribe_Stop_UI = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onEventFinishUI(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // The world-initialized event fills the loading bar and ends the loading flag.
        DisposableObserver<Integer> onSubscribe_event_world_initialized = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onWorldInitialized(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // Request-begin events from World go to onRequestBegin.
        DisposableObserver<LinkAddress> onSubscribe_request_begin = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onRequestBegin(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<LinkAddress> onSubscribe_request_end = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onRequestEnd(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // The database's request-end event and World's request-end event both go to onRequestEnd.
        DisposableObserver<LinkAddress> onSubscribe_request_db_end = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onRequestEnd(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // Observers for three visual settings: background and normal foreground recolor views,
        // while the active foreground is only stored.
        DisposableObserver<TSETTING> onSubscribe_Action_ve_background_color = new DisposableObserver<TSETTING>() {
            @Override
            public void onNext(TSETTING aProperty) {
                UI_app.this.on_change_ve_background_color(aProperty);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<TSETTING> onSubscribe_Action_ve_normal_foreground_color = new DisposableObserver<TSETTING>() {
            @Override
            public void onNext(TSETTING aProperty) {
                UI_app.this.on_change_ve_normal_foreground_color(aProperty);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<TSETTING> onSubscribe_Action_ve_active_foreground_color = new DisposableObserver<TSETTING>() {
            @Override
            public void onNext(TSETTING aProperty) {
                UI_app.this.on_change_ve_active_foreground_color(aProperty);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Line, page and book change requests carry a LinkAddress and go to onLineChanged,
        // onPageChanged and onBookChanged.
        DisposableObserver<LinkAddress> onSubscribe_line_changed = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onLineChanged(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<LinkAddress> onSubscribe_page_changed = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onPageChanged(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        DisposableObserver<LinkAddress> onSubscribe_book_changed = new DisposableObserver<LinkAddress>() {
            @Override
            public void onNext(LinkAddress aRequestAddress) {
                UI_app.this.onBookChanged(aRequestAddress);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // Item clicks from World collapse the app bar and blink the stage.
        DisposableObserver<Integer> onSubscribe_item_clicked = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onItemClicked(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // Objects.requireNonNull throws NullPointerException when there is no database instance,
        // so the main phase requires one.
        final ThisDatabase db = ThisDatabase.Companion.getInstance();
        BehaviorSubject<TSETTING> sc_ve_background_color = Objects.requireNonNull(db).get_sc_value_ve_background_color();
        compositeDisposable.add(sc_ve_background_color.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_ve_background_color));
        BehaviorSubject<TSETTING> sc_ve_normal_foreground_color = Objects.requireNonNull(db).get_sc_value_ve_normal_foreground_color();
        compositeDisposable.add(sc_ve_normal_foreground_color.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_ve_normal_foreground_color));
        BehaviorSubject<TSETTING> sc_ve_active_foreground_color = Objects.requireNonNull(db).get_sc_value_ve_active_foreground_color();
        compositeDisposable.add(sc_ve_active_foreground_color.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_ve_active_foreground_color));
        PublishSubject<LinkAddress> s_event_request_end = Objects.requireNonNull(db).get_s_event_request_end();
        compositeDisposable.add(s_event_request_end.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_request_db_end));

        PublishSubject<LinkAddress> sc_event_request_begin = World.getInstance().get_sc_event_request_begin();
        compositeDisposable.add(sc_event_request_begin.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_request_begin));
        PublishSubject<LinkAddress> sc_event_request_end = World.getInstance().get_sc_event_request_end();
        compositeDisposable.add(sc_event_request_end.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_request_end));
        PublishSubject<Integer> s_event_world_initialized = World.getInstance().get_s_event_world_initialized();
        compositeDisposable.add(s_event_world_initialized.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_event_world_initialized));
        // The play method's replay arrives before the show-sense-cue replay subscribed below, so
        // the setting is taken now for a main screen that starts in play method 3.
        setting_as_show_sense_cue = db.get_sc_value_as_show_sense_cue().getValue();
        // Subscribing replays World's current play method; onChangePlayMethod applies it because
        // createUI has set vm's UI flags by the time the posted delivery runs.
        BehaviorSubject<Integer> s_event_change_play_method = World.getInstance().get_s_event_change_play_method();
        compositeDisposable.add(s_event_change_play_method.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_play_method));
        PublishSubject<LinkAddress> sc_event_line_changed = World.getInstance().get_sc_event_line_changed();
        PublishSubject<LinkAddress> sc_event_page_changed = World.getInstance().get_sc_event_page_changed();
        PublishSubject<LinkAddress> sc_event_book_changed = World.getInstance().get_sc_event_book_changed();
        PublishSubject<Integer> sc_event_item_clicked = World.getInstance().get_sc_event_item_clicked();
        compositeDisposable.add(sc_event_item_clicked.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_item_clicked));

        // Manual play begin restarts timing, manual play end is ignored, and a rejected play stops
        // everything and offers voice installation.
        DisposableObserver<Integer> onSubscribe_manual_play_begin = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onManualPlayBegin(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        DisposableObserver<Integer> onSubscribe_manual_play_end = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer i) {
                UI_app.this.onManualPlayEnd(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        DisposableObserver<Locale> onSubscribe_reject_play_system_stop = new DisposableObserver<Locale>() {
            @Override
            public void onNext(Locale i) {
                UI_app.this.onRejectPlaySystemStop(i);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        PublishSubject<Integer> sc_event_manual_play_begin = World.getInstance().get_sc_event_manual_play_begin();
        PublishSubject<Integer> sc_event_manual_play_end = World.getInstance().get_sc_event_manual_play_end();
        PublishSubject<Locale> sc_event_reject_play_system_stop = World.getInstance().get_sc_event_reject_play_system_stop();

        compositeDisposable.add(sc_event_manual_play_begin.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_manual_play_begin));
        compositeDisposable.add(sc_event_manual_play_end.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_manual_play_end));
        compositeDisposable.add(sc_event_reject_play_system_stop.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_reject_play_system_stop));

        compositeDisposable.add(sc_event_line_changed.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_line_changed));

        compositeDisposable.add(sc_event_page_changed.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_page_changed));

        compositeDisposable.add(sc_event_book_changed.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_book_changed));

        // State subjects are subscribed in the order book node, book, page, line, stage; each
        // replays its current value to its handler on subscription.
        BehaviorSubject<TN> sc_event_book_node_changed = World.getInstance().get_s_event_change_book_node();
        compositeDisposable.add(sc_event_book_node_changed.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_book_node));
        BehaviorSubject<BookAddress> sc_event_book_changed_stage = World.getInstance().get_s_event_change_book();
        compositeDisposable.add(sc_event_book_changed_stage.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_book));
        BehaviorSubject<PageAddress> sc_event_page_changed_stage = World.getInstance().get_s_event_change_page();
        compositeDisposable.add(sc_event_page_changed_stage.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_page));
        BehaviorSubject<TN> sc_event_Line_changed_stage = World.getInstance().get_s_event_change_line();
        compositeDisposable.add(sc_event_Line_changed_stage.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_line));
        BehaviorSubject<NodeCollection> sc_event_Stage_changed_stage = World.getInstance().get_s_event_change_current_stage();
        compositeDisposable.add(sc_event_Stage_changed_stage.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_stage));
        PublishSubject<Integer> sc_event_World_StartUI = World.getInstance().get_sc_event_start_ui();
        compositeDisposable.add(sc_event_World_StartUI.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Start_UI));
        PublishSubject<Integer> sc_event_World_StopUI = World.getInstance().get_sc_event_finish_ui();
        compositeDisposable.add(sc_event_World_StopUI.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Stop_UI));
        DisposableObserver<Integer> onSubscribe_Action_zoom = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.on_change_zoom(aFlag);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Zoom change events reach on_change_zoom, which is empty.
        PublishSubject<Integer> sc_event_change_zoom_stage = db.get_sc_event_change_zoom();
        compositeDisposable.add(sc_event_change_zoom_stage.observeOn(AndroidSchedulers.mainThread()).subscribeWith(onSubscribe_Action_zoom));

        on_action_update = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer aFlag) {
                UI_app.this.onActionUpdate(aFlag);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Only this subscription observes on Schedulers.io(), so onActionUpdate runs off the main
        // thread.
        sc_action_update = tornado.get_sc_action_update();
        compositeDisposable.add(sc_action_update.observeOn(Schedulers.io()).subscribeWith(on_action_update));

        DisposableObserver<Integer> on_recall_success = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer arg) {
                UI_app.this.on_recall_success(arg);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Recall success, miss and expiry events from World drive the tallies and the sense time
        // in play method 4.
        PublishSubject<Integer>  sc_event_recall_success = World.getInstance().get_sc_event_recall_success();
        compositeDisposable.add(sc_event_recall_success
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(on_recall_success));

        DisposableObserver<Integer> on_recall_miss = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer arg) {
                UI_app.this.on_recall_miss(arg);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        PublishSubject<Integer>  sc_event_recall_miss = World.getInstance().get_sc_event_recall_miss();
        compositeDisposable.add(sc_event_recall_miss
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(on_recall_miss));

        DisposableObserver<TN> on_recall_expired = new DisposableObserver<TN>() {
            @Override
            public void onNext(TN arg) {
                UI_app.this.on_recall_expired(arg);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        PublishSubject<TN>  sc_event_recall_expired = World.getInstance().get_recall_expired();
        compositeDisposable.add(sc_event_recall_expired
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(on_recall_expired));

        DisposableObserver<Integer> on_event_page_finished = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer arg) {
                UI_app.this.onPageFinished(arg);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Page-finish events collapse the app bar and may show the sheet through onPageFinished.
        PublishSubject<Integer>  sc_event_page_finish = World.getInstance().get_sc_event_page_finish();
        compositeDisposable.add(sc_event_page_finish
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(on_event_page_finished));

        DisposableObserver<TSETTING> on_change_as_show_sense_cue = new DisposableObserver<TSETTING>() {
            @Override
            public void onNext(TSETTING aProperty) {
                UI_app.this.on_change_as_show_sense_cue(aProperty);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // Later values of the show-sense-cue setting arrive here; the handler only stores them,
        // and reSizeUI_AS, setViewPagerAS and setMenuBarAS read them later.
        BehaviorSubject<TSETTING> s_as_show_sense_cue = db.get_sc_value_as_show_sense_cue();
        compositeDisposable.add(s_as_show_sense_cue.observeOn(AndroidSchedulers.mainThread()).subscribeWith(on_change_as_show_sense_cue));
        DisposableObserver<Locale> on_change_current_language = new DisposableObserver<Locale>() {
            @Override
            public void onNext(Locale aProperty) {
                UI_app.this.on_change_current_language(aProperty);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // Language changes show the locale's display name in the first right status label.
        BehaviorSubject<Locale> s_current_language = World.getInstance().get_s_event_change_current_language();
        compositeDisposable.add(s_current_language.observeOn(AndroidSchedulers.mainThread()).subscribeWith(on_change_current_language));

        DisposableObserver<Integer> on_event_over_scroll = new DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer number) {
                UI_app.this.on_event_over_scroll(number);
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        // Over-scroll events go to on_event_over_scroll, which does nothing with the value.
        PublishSubject<Integer> sc_event_over_scroll = World.getInstance().get_sc_event_over_scroll();
        compositeDisposable.add(sc_event_over_scroll.observeOn(AndroidSchedulers.mainThread()).subscribeWith(on_event_over_scroll));

    }
    public void on_event_over_scroll(Integer dir) {
        dir.intValue();
    }
    /**
     * Ignored until the main UI exists.
     */
    public void on_change_current_language(Locale newLang) {
        if ( !b_ui_created.get() ) return;
        if ( null == tv_play_status_right_1 ) return;
        tv_play_status_right_1.setText(newLang.getDisplayName());
    }
    /**
     * Show-sense-cue setting; reSizeUI_AS and setViewPagerAS read its value1 without a null check,
     * while setMenuBarAS checks it first.
     */
    TSETTING setting_as_show_sense_cue = null;
    public void on_change_as_show_sense_cue(TSETTING aProperty) {
        this.setting_as_show_sense_cue = aProperty;
    }
    /**
     * Reapplies the layout sizes for the current method once the show-sense-cue setting is known.
     */
    public void sync_ui_setting_as_show_sense_cue() {
        if ( null == setting_as_show_sense_cue ) return;
        reSizeUI();
    }
    /**
     * Dispatches to the resize for method 1, 3 or 4; any other value changes nothing.
     */
    public void reSizeUI() {
        if ( 1 == vm.n_playMethod ) {
            reSizeUI_MS();
        } else if ( 3 == vm.n_playMethod ) {
            reSizeUI_AS();
        } else if ( 4 == vm.n_playMethod ) {
            reSizeUI_AR();
        }
    }
    /**
     * Method 1 layout: turns clipping on, shows both manual rows, hides the auto, fourth-line and
     * cue rows, sets the position row from pxFromDp(20) and makes the main scroll view as tall as
     * the height Screen reports.
     */
    public void reSizeUI_MS() {
        if ( 1 != vm.n_playMethod ) return;
        if ( null != layout_contents_stage ) {
            layout_contents_stage.setClipChildren(true);
            layout_contents_stage.setClipToPadding(true);
        }
        if ( null != viewPager ) {
            viewPager.setClipChildren(true);
            viewPager.setClipToPadding(true);
        }
        int height = Math.round(Screen.INSTANCE.getHeightPixels());
        app_menu_main_manual_second.setVisibility(View.VISIBLE);
        app_menu_main_manual_base.setVisibility(View.VISIBLE);
        app_menu_main_line_3_auto.setVisibility(View.GONE);
        app_menu_main_line_4.setVisibility(View.GONE);
        app_menu_recall_cue.setVisibility(View.GONE);
        tv_tts_recall_cue_1.setVisibility(View.GONE);
        movingView_tts_recall_cue_1.setVisibility(View.GONE);
        float height_2 = Screen.INSTANCE.pxFromDp(this, 20.0f);
        LinearLayout.LayoutParams params_ll_menu_line_current_position = (LinearLayout.LayoutParams) ll_menu_line_current_position.getLayoutParams();
        params_ll_menu_line_current_position.height = Math.round(height_2);
        ll_menu_line_current_position.setLayoutParams(params_ll_menu_line_current_position);

        getAdSize();
        CoordinatorLayout.LayoutParams params_nestdscrollview_main_1 = (CoordinatorLayout.LayoutParams) nestdscrollview_main_1.getLayoutParams();
        params_nestdscrollview_main_1.height = Math.round(height);
        nestdscrollview_main_1.setLayoutParams(params_nestdscrollview_main_1);
    }
    /**
     * Method 3 layout: turns clipping on, reloads n_shape and sizes the cue rows to one menu line.
     * A show-sense-cue value of 0 shows the position row and hides the cue rows; 1 or more shows
     * the cue rows and hides the position row; a negative value keeps only the visibility set
     * before the branch.
     */
    public void reSizeUI_AS() {
        if ( 3 != vm.n_playMethod ) return;
        if ( null != layout_contents_stage ) {
            layout_contents_stage.setClipChildren(true);
            layout_contents_stage.setClipToPadding(true);
        }
        if ( null != viewPager ) {
            viewPager.setClipChildren(true);
            viewPager.setClipToPadding(true);
        }
        float height_1 = vm.menuLineHeight * 1.0f;
        final ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( null != db ) {
            if (db.getSetting_as_shape() != null) {
                n_shape = Objects.requireNonNull(db.getSetting_as_shape()).getValue1();
            }
        }
        // Reads the stored setting directly, so it must have been set before this runs.
        int n_as_sense_cue = setting_as_show_sense_cue.getValue1();
        app_menu_main_manual_second.setVisibility(View.GONE);
        app_menu_main_manual_base.setVisibility(View.GONE);
        app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
        if ( 0 == n_as_sense_cue ) {
            app_menu_main_manual_base.setVisibility(View.GONE);
            app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            app_menu_main_line_4.setVisibility(View.GONE);
            app_menu_recall_cue.setVisibility(View.GONE);
            tv_tts_recall_cue_1.setVisibility(View.GONE);
            movingView_tts_recall_cue_1.setVisibility(View.GONE);
            app_menu_main_line_current_position.setVisibility(View.VISIBLE);
            ll_menu_line_current_position.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
            params_app_menu_main_line_4.height = Math.round(height_1);
            app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);
            float height_2 = Screen.INSTANCE.pxFromDp(this, 20.0f);
            LinearLayout.LayoutParams params_ll_menu_line_current_position = (LinearLayout.LayoutParams) ll_menu_line_current_position.getLayoutParams();
            params_ll_menu_line_current_position.height = Math.round(height_2);
            ll_menu_line_current_position.setLayoutParams(params_ll_menu_line_current_position);
            LinearLayout.LayoutParams params_app_menu_recall_cue = (LinearLayout.LayoutParams) app_menu_recall_cue.getLayoutParams();
            params_app_menu_recall_cue.height = Math.round(height_1);
            app_menu_recall_cue.setLayoutParams(params_app_menu_recall_cue);
            LinearLayout.LayoutParams params_movingView_tts_recall_cue_1 = (LinearLayout.LayoutParams) movingView_tts_recall_cue_1.getLayoutParams();
            params_movingView_tts_recall_cue_1.height = Math.round(height_1);
            movingView_tts_recall_cue_1.setLayoutParams(params_movingView_tts_recall_cue_1);
        } else if ( 1 <= n_as_sense_cue ) {
            app_menu_main_manual_base.setVisibility(View.GONE);
            app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            app_menu_main_line_4.setVisibility(View.VISIBLE);
            app_menu_recall_cue.setVisibility(View.VISIBLE);
            tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
            movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);
            app_menu_main_line_current_position.setVisibility(View.GONE);
            ll_menu_line_current_position.setVisibility(View.GONE);

            LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
            params_app_menu_main_line_4.height = Math.round(height_1);
            app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);
            float height_2 = Screen.INSTANCE.pxFromDp(this, 20.0f);
            LinearLayout.LayoutParams params_ll_menu_line_current_position = (LinearLayout.LayoutParams) ll_menu_line_current_position.getLayoutParams();
            params_ll_menu_line_current_position.height = Math.round(height_2);
            ll_menu_line_current_position.setLayoutParams(params_ll_menu_line_current_position);
            LinearLayout.LayoutParams params_app_menu_recall_cue = (LinearLayout.LayoutParams) app_menu_recall_cue.getLayoutParams();
            params_app_menu_recall_cue.height = Math.round(height_1);
            app_menu_recall_cue.setLayoutParams(params_app_menu_recall_cue);
            LinearLayout.LayoutParams params_movingView_tts_recall_cue_1 = (LinearLayout.LayoutParams) movingView_tts_recall_cue_1.getLayoutParams();
            params_movingView_tts_recall_cue_1.height = Math.round(height_1);
            movingView_tts_recall_cue_1.setLayoutParams(params_movingView_tts_recall_cue_1);
        }
    }
    /**
     * Method 4 layout: turns clipping off, so pages may draw outside their bounds, and sets the
     * fourth and cue rows to two menu lines and the cue view to one. Example: with a 150 px menu
     * line the rows get 300 px and the cue view 150 px.
     */
    public void reSizeUI_AR() {
        if ( 4 != vm.n_playMethod ) return;
        if ( null != layout_contents_stage ) {
            layout_contents_stage.setClipChildren(false);
            layout_contents_stage.setClipToPadding(false);
        }
        if ( null != viewPager ) {
            viewPager.setClipChildren(false);
            viewPager.setClipToPadding(false);
        }
        float height_1 = vm.menuLineHeight * 2.0f;
        float height_2 = vm.menuLineHeight * 1.0f;
        LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
        params_app_menu_main_line_4.height = Math.round(height_1);
        app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);
        LinearLayout.LayoutParams params_app_menu_recall_cue = (LinearLayout.LayoutParams) app_menu_recall_cue.getLayoutParams();
        params_app_menu_recall_cue.height = Math.round(height_1);
        app_menu_recall_cue.setLayoutParams(params_app_menu_recall_cue);
        LinearLayout.LayoutParams params_movingView_tts_recall_cue_1 = (LinearLayout.LayoutParams) movingView_tts_recall_cue_1.getLayoutParams();
        params_movingView_tts_recall_cue_1.height = Math.round(height_2);
        movingView_tts_recall_cue_1.setLayoutParams(params_movingView_tts_recall_cue_1);
    }

    /**
     * Looks up the drawer's four theme MovingViews and buttons, and stops before wiring when any
     * button is missing. Each button gets a click handler, uniform autosizing from 6 to 200 px in
     * 3 px steps, and its style from its theme asset. The drawer listener calls this again
     * whenever the drawer settles.
     */
    public void initDrawer() {
        if ( null == drawer ) return;
        this.movingView_color_theme_1 = findViewById(R.id.app_movingView_color_theme_1);
        this.movingView_color_theme_2 = findViewById(R.id.app_movingView_color_theme_2);
        this.movingView_color_theme_3 = findViewById(R.id.app_movingView_color_theme_3);
        this.movingView_color_theme_4 = findViewById(R.id.app_movingView_color_theme_4);
        this.btn_color_theme_1 = findViewById(R.id.app_btn_color_theme_1);
        this.btn_color_theme_2 = findViewById(R.id.app_btn_color_theme_2);
        this.btn_color_theme_3 = findViewById(R.id.app_btn_color_theme_3);
        this.btn_color_theme_4 = findViewById(R.id.app_btn_color_theme_4);
        if ( null == this.btn_color_theme_1 ) return;
        if ( null == this.btn_color_theme_2 ) return;
        if ( null == this.btn_color_theme_3 ) return;
        if ( null == this.btn_color_theme_4 ) return;
        this.btn_color_theme_1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclick_color_theme_1(view);
            }
        });
        this.btn_color_theme_2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclick_color_theme_2(view);
            }
        });
        this.btn_color_theme_3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclick_color_theme_3(view);
            }
        });
        this.btn_color_theme_4.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclick_color_theme_4(view);
            }
        });
        int min_size = 6;
        int max_size = 200;
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.btn_color_theme_1,  min_size, max_size, 3, TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.btn_color_theme_2,  min_size, max_size, 3, TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.btn_color_theme_3,  min_size, max_size, 3, TypedValue.COMPLEX_UNIT_PX);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this.btn_color_theme_4,  min_size, max_size, 3, TypedValue.COMPLEX_UNIT_PX);
        init_color_theme_buttons();
    }

    /**
     * Maps the options item to its command and then returns the superclass result in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if ( android.R.id.home == id) {
            cmdMoveBack();
        } else if (R.id.action_menu == id) {
            cmdMenu();
        } else if (R.id.action_zoom_in == id) {
            cmdZoomIn();
        } else if (R.id.action_zoom_out == id) {
            cmdZoomOut();
        } else if (R.id.action_move_next_page == id) {
            cmdMoveNext();
        } else if (R.id.action_move_previous_page == id) {
            cmdMovePrevious();
        } else if (R.id.action_move_top == id) {
            cmdMoveTop();
        } else if (R.id.action_move_bottom == id) {
            cmdMoveBottom();
        } else if (R.id.action_play_tts == id) {
            cmdBeginPlay();
        } else if (R.id.action_stop_tts == id) {
            cmdStopPlay();
        } else if (R.id.action_settings == id) {
            cmdSetting();
        } else if (R.id.action_contents == id ) {
            cmdContents();
        } else if (R.id.action_license == id ) {
            cmdAttribution();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the menu item returns true; every other item, handled or not, returns false.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (R.id.action_menu == id) {
            cmdMenu();
            return true;
        } else if (R.id.action_zoom_in == id) {
            cmdZoomIn();
            return false;
        } else if (R.id.action_zoom_out == id) {
            cmdZoomOut();
            return false;
        } else if (R.id.action_move_next_page == id) {
            cmdMoveNext();
            return false;
        } else if (R.id.action_move_previous_page == id) {
            cmdMovePrevious();
            return false;
        } else if (R.id.action_move_top == id) {
            cmdMoveTop();
            return false;
        } else if (R.id.action_move_bottom == id) {
            cmdMoveBottom();
            return false;
        } else if (R.id.action_play_tts == id) {
            cmdBeginPlay();
            return false;
        } else if (R.id.action_stop_tts == id) {
            cmdStopPlay();
            return false;
        } else if (android.R.id.home == id) {
            return false;
        } else if (R.id.action_settings == id) {
            cmdSetting();
            return false;
        } else if (R.id.action_contents == id ) {
            cmdContents();
            return false;
        } else if (R.id.action_license == id ) {
            cmdAttribution();
        }
        return false;
    }
    /**
     * Requests the next page: copies the page address and sets its last entry to the page index +
     * 1, then plays the fixed stage blink. Example: index 3 requests an address ending in 4.
     */
    void cmdMoveNext() {
        World.getInstance().Toast(getString(R.string.action_nav_next));
        if (vm.mNodePage == null) return;
        int iIndex = vm.mNodePage.getIndex();
        if (vm.mNodePage.getAddress() == null) return;
        LinkAddress request = new LinkAddress(vm.mNodePage.getAddress());
        iIndex++;
        request.setLast(iIndex);
        World.getInstance().request_setCurrentPage(request);
        blinkStageNew();
    }
    /**
     * Same as cmdMoveNext with index − 1; index 3 requests an address ending in 2.
     */
    void cmdMovePrevious() {
        World.getInstance().Toast(getString(R.string.action_nav_prev));
        if (vm.mNodePage == null) return;
        int iIndex = vm.mNodePage.getIndex();
        iIndex--;
        LinkAddress request = new LinkAddress(vm.mNodePage.getAddress());
        request.setLast(iIndex);
        World.getInstance().request_setCurrentPage(request);
        blinkStageNew();
    }
    /**
     * Asks World to move to the top and hides the sheet.
     */
    void cmdMoveTop() {
        World.getInstance().Toast(getString(R.string.action_nav_up));
        World.getInstance().fireActionMoveTop();
        hideBottomSheet();
    }
    /**
     * Asks World to move to the bottom and collapses the app bar.
     */
    void cmdMoveBottom() {
        World.getInstance().Toast(getString(R.string.action_nav_down));
        World.getInstance().fireActionMoveBottom();
        this.appBarExpand(false);
    }
    /**
     * Hides the sheet and resets its counter before toggling the drawer, so the sheet needs new
     * app bar expansions before it can reappear.
     */
    void cmdMenu(){
        hideBottomSheet();
        resetBottomSheetGo();
        World.getInstance().Toast(getString(R.string.action_menu));
        if ( null == this.drawer ) return;
        if ( null != this.drawer ) {
            if (this.drawer.isDrawerOpen(GravityCompat.START)) {
                this.drawer.closeDrawer(GravityCompat.START);
            } else {
                this.drawer.openDrawer(GravityCompat.START);
            }
        }
    }

    /**
     * Expands (true) or collapses (false) the app bar; has no effect before the main layout
     * exists.
     */
    void appBarExpand(boolean aFlag) {
        if (mAppBarLayout != null) mAppBarLayout.setExpanded(aFlag);
    }

    /**
     * Closes an open drawer first. Otherwise it requests the parent address of the current page,
     * falling back to the system back action when there is no page, no parent, no grandparent, or
     * when the parent's size() is below 3.
     */
    void cmdMoveBack() {
        blinkStageNew();
        World.getInstance().Toast(getString(R.string.action_back));
        if ( null == this.drawer ) {
            super.onBackPressed();
            return;
        }
        if (this.drawer.isDrawerOpen(GravityCompat.START)) {
            this.drawer.closeDrawer(GravityCompat.START);
        } else {
            if ( null == vm.mNodePage ) {
                super.onBackPressed();
                return;
            }

            LinkAddress aAddress_Parent = vm.mNodePage.getParentAddress();
            if ( null == aAddress_Parent ) {
                super.onBackPressed();
                return;
            }
            if ( null == aAddress_Parent.parentAddress() ) {
                super.onBackPressed();
                return;
            }
            if ( 3 > aAddress_Parent.size() ) {
                super.onBackPressed();
                return;
            }

            World.getInstance().request_setCurrentPage(aAddress_Parent);
        }
    }
    /**
     * The system back key takes the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed(){
        cmdMoveBack();
    }
    /**
     * Starts play only when loading has ended and the main UI exists. It hides the sheet but lets
     * it show at once, records the start time, reads the two thresholds, closes the drawer, zeroes
     * the recall tallies and asks World to play. It then reloads the sense time, starts the ticker
     * and begins loading an interstitial.
     */
    void cmdPlay(){
        if ( isLoading ) return;
        if ( !b_ui_created.get() ) return;
        hideBottomSheet();
        enableBottomSheetGo();
        mBeginTimeSense = Calendar.getInstance().getTime();

        final ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        int n_sense_time = 1;
        int n_time_margin_between_page = 2000;

        if ( tb.getSetting_ar_sense__time() != null ) {
            n_sense_time = Objects.requireNonNull(tb.getSetting_ar_sense__time()).getValue1();
        }
        if ( tb.getSetting_as_time_margin_between_page() != null ) {
            n_time_margin_between_page = Objects.requireNonNull(tb.getSetting_as_time_margin_between_page()).getValue1();
        }
        // Both flags compare the setting with 2000; with the defaults of 1 and 2000, the first is
        // false and the second true.
        b_ar_sense_time = (2000 <= n_sense_time);
        b_time_margin_between_page = (2000 <= n_time_margin_between_page);

        if ( null != this.drawer ) {
            if (this.drawer.isDrawerOpen(GravityCompat.START)) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }
        total_recall_num = 0;
        recall_success_num = 0;
        recall_miss_num = 0;

        World.getInstance().Toast(getString(R.string.action_play));
        if ( null == vm.mNodePageAddress ) return;

        if (null == vm.mNodeBook) return;

        // The play target is the book address when its size() is above 2, otherwise the book
        // address plus the page index; the page address is passed either way. Example: a size-2
        // book address and page index 5 make the target the size-3 address ending in 5.
        int iIndex = vm.mNodePageAddress.getIndex();

        LinkAddress requestBook = new LinkAddress(vm.mNodeBook.getAddress());
        LinkAddress requestPage = new LinkAddress(requestBook);
        requestPage.addLast(iIndex);
        LinkAddress request = null;
        if ( 2 < requestBook.size() ) {
            request = requestBook;
        } else {
            request = requestPage;
        }

        World.getInstance().cmd_action_play(request, requestPage);

        this.resetSenseTime();
        tornado.start();
        this.initInterstitialAd();
    }
    /**
     * Pause passes the current line to World; resume passes nothing.
     */
    public void cmdPausePlay(){
        World.getInstance().cmd_action_pause(vm.mNodeLine);
    }
    public void cmdResumePlay(){
        World.getInstance().cmd_action_resume();
    }
    /**
     * Zeroes the elapsed time and loads vm.senseTime for World's play method: the as sense time
     * for methods 1 and 3, the ar recall time for method 4. Other methods keep the old value.
     */
    void resetSenseTime() {
        vm.elapsedTime = 0.0f;
        final ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        int n_playMethod = World.getInstance().getPlayMethod();
        if ( 1 == n_playMethod ) {
            vm.senseTime = tb.getSetting_as_sense_time().getValue1();
        } else if ( 4 == n_playMethod ) {
            vm.senseTime = tb.getSetting_ar_recall_time().getValue1();
        } else if ( 3 == n_playMethod ) {
            vm.senseTime = tb.getSetting_as_sense_time().getValue1();
        }
    }

    /**
     * Copies the method from World into vm and returns the adapter held for it; this is null for
     * other methods or when the adapter has not been created yet.
     */
    protected FragmentStatePagerAdapter getPagerAdapterByPlayMethod() {
        vm.n_playMethod = World.getInstance().getPlayMethod();
        if ( 1 == vm.n_playMethod ) {
            return vm.pagerAdapter_ms;
        } else if ( 3 == vm.n_playMethod ) {
            return vm.pagerAdapter_as;
        } else if ( 4 == vm.n_playMethod ) {
            return vm.pagerAdapter_ar;
        }
        return null;
    }

    /**
     * Hides the sheet, resets its counter and opens the settings activity.
     */
    public void cmdSetting(){
        hideBottomSheet();
        resetBottomSheetGo();
        String title = getString(R.string.activity_settings);
        World.getInstance().Toast(title);
        Intent intent = new Intent(this, UI_setting.class);
        ActivityCompat.startActivity(this, intent, null);
    }

    /**
     * Shows the contents dialog for contents.txt at 90% of the size Screen reports, centered,
     * cancelable and undimmed. Example: 1080 × 2340 gives 972 × 2106.
     */
    public void cmdContents() {
        if ( null != this.drawer ) {
            if (this.drawer.isDrawerOpen(GravityCompat.START)) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }

        int n_display_width = Math.round(Screen.INSTANCE.getWidthPixels() * 0.9f);
        int n_display_height = Math.round(Screen.INSTANCE.getHeightPixels() * 0.9f);

        dialogNotice = new DialogNotice(this,
                getString(R.string.action_contents),
                "contents.txt");
        dialogNotice.getWindow().setLayout(n_display_width, n_display_height);
        dialogNotice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNotice.getWindow().setDimAmount(0.0f);
        dialogNotice.setCancelable(true);
        dialogNotice.getWindow().setGravity(Gravity.CENTER);
        dialogNotice.show();
    }

    /**
     * Closes the drawer and opens the open-source license list, with the title passed as an extra.
     */
    public void cmdAttribution() {
        if ( null != this.drawer ) {
            if (this.drawer.isDrawerOpen(GravityCompat.START)) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }
        Intent intent = new Intent(this, OssLicensesMenuActivity.class);
        intent.putExtra("title", getString(R.string.action_license));
        ActivityCompat.startActivity(this, intent, null);
    }
    /**
     * Offers the play dialog when a TTS engine exists, otherwise the dialog to install one.
     */
    public void cmdBeginPlay() {
        this.appBarExpand(false);
        World.getInstance().Toast(getString(R.string.action_play));
        boolean bEngineExist = AppTTS.getInstance().isEngineExist();

        if ( bEngineExist ) {
            this.showBeginPlayDialog();
        } else {
            this.showInstallTTSEngineDialog();
        }

    }
    /**
     * Checks one fixed package name through isPackageInstalled.
     */
    public boolean isMarketExist() {
        return isPackageInstalled("com.android.vending", getPackageManager());
    }
    /**
     * Returns the installed package's enabled flag, or false when the package manager does not
     * know the name.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            return pm.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Closes the drawer and hides the sheet before showing the centered, undimmed play dialog.
     */
    public void showBeginPlayDialog() {
        if ( null != this.drawer ) {
            if ( this.drawer.isDrawerOpen(GravityCompat.START) ) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }
        hideBottomSheet();
        dialogPlay = new DialogPlay(this);
        dialogPlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPlay.getWindow().setDimAmount(0.0f);
        dialogPlay.setCancelable(true);
        dialogPlay.getWindow().setGravity(Gravity.CENTER);
        dialogPlay.show();
    }

    /**
     * Install-voices dialog for the given locale, sized like the contents dialog to 90% of the
     * screen.
     */
    public void showInstallVoicesDialog(Locale aInfomation) {
        if ( null != this.drawer ) {
            if ( this.drawer.isDrawerOpen(GravityCompat.START) ) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }
        hideBottomSheet();

        int n_display_width = Math.round(Screen.INSTANCE.getWidthPixels() * 0.9f);
        int n_display_height = Math.round(Screen.INSTANCE.getHeightPixels() * 0.9f);


        dialogInstallVoice = new DialogInstallVoice(this);
        dialogInstallVoice.setLocale(aInfomation);
        dialogInstallVoice.getWindow().setLayout(n_display_width, n_display_height);
        dialogInstallVoice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInstallVoice.getWindow().setDimAmount(0.0f);
        dialogInstallVoice.setCancelable(true);
        dialogInstallVoice.getWindow().setGravity(Gravity.CENTER);
        dialogInstallVoice.show();
    }

    /**
     * Install-engine dialog, with the same size and window settings as the voice dialog.
     */
    public void showInstallTTSEngineDialog() {
        if ( null != this.drawer ) {
            if ( this.drawer.isDrawerOpen(GravityCompat.START) ) {
                this.drawer.closeDrawer(GravityCompat.START);
            }
        }
        hideBottomSheet();

        int n_display_width = Math.round(Screen.INSTANCE.getWidthPixels() * 0.9f);
        int n_display_height = Math.round(Screen.INSTANCE.getHeightPixels() * 0.9f);


        dialogInstallTTSEngine = new DialogInstallTTSEngine(this);
        dialogInstallTTSEngine.getWindow().setLayout(n_display_width, n_display_height);
        dialogInstallTTSEngine.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInstallTTSEngine.getWindow().setDimAmount(0.0f);
        dialogInstallTTSEngine.setCancelable(true);
        dialogInstallTTSEngine.getWindow().setGravity(Gravity.CENTER);
        dialogInstallTTSEngine.show();
    }


    /**
     * The flag asks the next onChangePlayMethod to expand the app bar once. After stopping, a
     * session longer than 600 seconds shows the interstitial, and a shorter one expands the app
     * bar now. Example: 650 s shows the ad, 590 s does not.
     */
    public void onClickButtonStopPlay() {
        b_app_bar_expand = true;
        cmdStopPlay();
        long diff = Calendar.getInstance().getTime().getTime() - mBeginTimeSense.getTime();
        diff = diff / 1000;
        // show the interstitial only after more than ten minutes of play
        if ( 10 * 60 < diff ) {
            showInterstitialAd();
        } else {
            appBarExpand(true);
        }
    }
    /**
     * Set by the stop button, then read and cleared by onChangePlayMethod.
     */
    boolean b_app_bar_expand = false;
    /**
     * Stops play unless loading or before the main UI: hides the sheet, resets its counter, clears
     * the TTS queue, stops the ticker, asks World to stop and unlocks the drawer that play methods
     * other than 1 lock.
     */
    public void cmdStopPlay(){
        if ( isLoading ) return;
        if ( !b_ui_created.get() ) return;
        hideBottomSheet();
        resetBottomSheetGo();
        String title = getString(R.string.action_stop);
        World.getInstance().Toast(title);
        AppTTS.getInstance().initQueue("");
        tornado.stop();
        World.getInstance().cmd_action_stop();

        if ( null != this.drawer ) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }
    /**
     * Zoom commands are toasted and forwarded to World.
     */
    public void cmdZoomIn() {
        World.getInstance().Toast(getString(R.string.action_zoom_in));
        World.getInstance().action_zoom_in();
    }
    public void cmdZoomOut() {
        World.getInstance().Toast(getString(R.string.action_zoom_out));
        World.getInstance().action_zoom_out();
    }
    public void on_change_zoom(Integer aFlag) {
    }

    public void onEventStartUI(Integer aFlag){
    }
    public void onEventFinishUI(Integer aFlag) {
    }
    /**
     * Counts a success at most once per stage, and only for values of 1 or more. It updates the
     * tallies and labels, animates both status views, and sets vm.senseTime and
     * vm.senseTimeAfterRecall to the ar sense time (3 when missing) before restarting the ticker.
     * The cue's select animation also runs for values below 1 and for repeats.
     */
    public void on_recall_success(Integer i) {
        if ( 1 <= i ) {
            if ( !recall_answer_success_checked ) {
                recall_success_num++;
                total_recall_num++;
                outputProgressRecallSucess();
                movingView_play_status_recall_success_percent.moveMaxOneView();
                movingView_play_status_recall_success_number.moveMaxOneView();
                recall_answer_success_checked = true;

                final ThisDatabase tb = ThisDatabase.Companion.getInstance();
                if ( null == tb ) return;
                int recall_sense_time = 3;
                if ( tb.getSetting_ar_sense__time() != null ) {
                    recall_sense_time = Objects.requireNonNull(tb.getSetting_ar_sense__time()).getValue1();
                }

                vm.senseTime = recall_sense_time;
                vm.senseTimeAfterRecall = recall_sense_time;
                resetProgressBar();
            }
        }
        movingView_tts_recall_cue_1.moveSelectOneView();
    }
    /**
     * Counts a miss at most once per stage and updates the same labels; the cue view flips on
     * every call.
     */
    public void on_recall_miss(Integer i) {
        if ( !recall_answer_miss_checked ) {
            recall_miss_num++;
            total_recall_num++;
            outputProgressRecallSucess();
            movingView_play_status_recall_success_percent.moveMaxOneView();
            movingView_play_status_recall_success_number.moveMaxOneView();
            recall_answer_miss_checked = true;
        }
        movingView_tts_recall_cue_1.flipOneView();
    }
    /**
     * An expired recall restarts timing with the ar sense time in both sense time fields.
     */
    public void on_recall_expired(TN value) {
        final ThisDatabase tb = ThisDatabase.Companion.getInstance();
        if ( null == tb ) return;
        int sense_time = Objects.requireNonNull(tb.getSetting_ar_sense__time()).getValue1();
        vm.senseTime = sense_time;
        vm.senseTimeAfterRecall = sense_time;
        resetProgressBar();
    }

    /**
     * Clears every subscription in the shared composite.
     */
    private void disconnect_world() {
        if ( null != compositeDisposable) {
            compositeDisposable.clear();
        }
    }
    /**
     * Applies a new play method once the world and the main UI exist. It clears the cue text and
     * reloads the shape. For method 1 it stops the ticker, zeroes time and unlocks the drawer;
     * other methods lock the drawer closed. It then sets menu rows, pager adapter and sizes for
     * the method.
     */
    void onChangePlayMethod(Integer methodNumber) {
        if ( !vm.bWorldCreated ) return;
        if ( !vm.bAppUiInitialized ) return;
        if ( null == methodNumber ) return;
        if ( null != tv_tts_recall_cue_1 ) tv_tts_recall_cue_1.setText("");
        vm.n_playMethod = methodNumber;
        this.updateShape();
        if ( 1 == methodNumber ) {
            tornado.stop();
            vm.elapsedTime = 0.0f;
            if ( null != drawer ) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        } else {
            if ( null != drawer ) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        this.setMenuBarByPlayMethod();
        this.setViewPagerByPlayMethod();
        this.reSizeUI();
        // In method 1 the pager jumps to the current page, at address index − 1 since index 1 is
        // position 0, and the page event counter restarts.
        if ( 1 == methodNumber) {
            if ( null != viewPager ){
                if ( null != vm.mNodePageAddress ) {
                    viewPager.setCurrentItem(vm.mNodePageAddress.getIndex()-1);
                    vm.n_eventPageChanged = 0;
                    printCurrentPageData();
                }
            }
        }
        // The cue style is read from the settings again after the layout changes.
        this.init_tv_tts_recall_cue_1();
        // The app bar expands once if the stop button asked for it, and collapses otherwise.
        if ( this.b_app_bar_expand ) {
            appBarExpand(true);
            this.b_app_bar_expand = false;
        } else {
            this.appBarExpand(false);
        }
    }

    /**
     * The line is always stored. In play method 4 nothing else happens. The rest needs the main
     * screen, a page and a book.
     */
    void onChangeLine(TN aNode) {
        vm.mNodeLine = aNode;
        if ( 4 == vm.n_playMethod ) {
            return;
        }
        if ( null != vm.mNodePage ) {
            vm.mNodePage.getAddress().isParentAddress(aNode.getAddress());
        }
        if ( !b_ui_created.get() ) return;
        if ( null == aNode ) return;
        if ( null == vm.mNodePage ) return;
        if ( null == vm.mNodeBook ) return;
        vm.mNodeLine = aNode;
        // Method 1 only prints the line number. Other methods reload the sense time and restart
        // the ticker through resetProgressBar. In method 3 they also print the line; shape 2 asks
        // World to fire a stage-blink end, while other shapes refresh the sense cue directly.
        if ( 1 == vm.n_playMethod ) {
            printCurrentLineData();
        } else {
            resetSenseTime();
            if ( 3 == vm.n_playMethod) {
                printCurrentLineData();
                if ( 2 == n_shape ) {
                    World.getInstance().fireStageBlinkEnd();
                } else {
                    resetAutoSense(vm.mNodeLine);
                }
            }
            resetProgressBar();
        }

        if ( 4 == vm.n_playMethod ) {
            resetAutoRecall(vm.mCurrentStage);
        } else if ( 3 == vm.n_playMethod ) {
            resetAutoSense(vm.mNodeLine);
        }
    }
    /**
     * Shows the book node's first data in the first label only when the book address's size() is
     * above 2, and clears the label otherwise.
     */
    void printCurrentBookData() {
        if ( null == vm.mNodeBook) return;
        String aText = mBookNode.getFirstData();
        if ( null == tv_current_position_1 ) return;
        if ( 2 < vm.mNodeBook.getAddress().size() ) {
            tv_current_position_1.setText(aText);
        } else {
            tv_current_position_1.setText("");
        }

    }
    /**
     * Page indexes start at 1, so the book child at index − 1 supplies the label text; it is shown
     * only when the page address's size() is above 2.
     */
    void printCurrentPageData() {
        if ( null == vm.mNodeBook) return;
        if ( null == vm.mNodePage) return;
        int idx = vm.mNodePage.getAddress().getIndex()-1;
        String aText = null;
        if( vm.mNodeBook.getChild(idx) != null ) {
            aText = vm.mNodeBook.getChild(idx).getFirstData();
            if ( null == tv_current_position_2 ) return;
            if ( 2 < vm.mNodePage.getAddress().size() ) {
                tv_current_position_2.setText(aText);
            } else {
                tv_current_position_2.setText("");
            }
        } else {
            tv_current_position_2.setText("");
        }

    }
    /**
     * Shows the line's address index in the third label.
     */
    void printCurrentLineData() {
        if ( null == vm.mNodeLine) return;
        String aText = vm.mNodeLine.getAddress().getIndex().toString();
        if ( null == tv_current_position_3 ) return;
        tv_current_position_3.setText(aText);
    }
    void xxx_printCurrentStageInfo() {
        if ( null == vm ) return;
    }
    /**
     * Sets the cue text from World's cue string for vm.mNodeLine; the argument is only checked for
     * null.
     */
    void resetAutoSense(TN newLine) {
        if ( null == vm ) return;
        if ( null == vm.mNodeLine ) return;
        if ( null == newLine ) return;
        String strCueData = World.getInstance().getCueDataString(vm.mNodeLine);
        tv_tts_recall_cue_1.setText(strCueData);
        tv_tts_recall_cue_1.set_text_mode(1);
    }
    /**
     * Method 1 stops the ticker, methods 3 and 4 restart timing from zero with the ticker running,
     * and any other value stops it; elapsed time is zeroed in every case.
     */
    void resetProgressBar() {
        if ( 1 == vm.n_playMethod ) {
            tornado.stop();
            vm.elapsedTime = 0.0f;
        }
        else if ( 3 == vm.n_playMethod ) {
            vm.elapsedTime = 0.0f;
            tornado.start();
        }
        else if ( 4 == vm.n_playMethod ) {
            vm.elapsedTime = 0.0f;
            tornado.start();
        } else {
            tornado.stop();
            vm.elapsedTime = 0.0f;
        }
    }

    /**
     * Outside method 1, the app bar collapses and the sheet hides. The event counter rises before
     * the null check, so a null page still counts toward checkPageVisible's threshold of two. The
     * page and a copy of its address are stored, and method 4 stops there.
     */
    void onChangePage(PageAddress newPageNode) {
        if ( 1 != vm.n_playMethod ) {
            appBarExpand(false);
            hideBottomSheet();
        }

        vm.n_eventPageChanged++;
        if ( null == newPageNode) return;
        vm.mNodePage = newPageNode;
        vm.mNodePageAddress =  new LinkAddress(vm.mNodePage.getAddress());
        if ( 4 == vm.n_playMethod ) {
            return;
        }
        if ( null != vm ) {
            if ( null != vm.mNodeBook ) {
                if ( null != vm.mNodePageAddress ) {
                    LinkAddress book_address = vm.mNodeBook.getAddress();
                    // Only a page inside the current book moves the pager and reports the request
                    // end to World.
                    if ( book_address.isParentAddress(vm.mNodePageAddress) ) {
                        checkPageVisible();
                        World.getInstance().fireEventRequestEnd(vm.mNodePageAddress);
                    }
                }
            }
        }
        if ( 4 != vm.n_playMethod ) {
            printCurrentPageData();
        }
    }
    /**
     * Stores the book node and prints its label.
     */
    void onChangeBookNode(TN newNode) {
        mBookNode = newNode;
        printCurrentBookData();

    }
    /**
     * Counts toward the page-sync threshold and stores the book. Except in method 4, it rebinds
     * the method's adapter when that adapter holds a different book.
     */
    void onChangeBook(BookAddress newNode) {
        vm.n_eventPageChanged++;
        vm.mNodeBook = newNode;
        if ( 4 == vm.n_playMethod ) {
            return;
        }
        if ( 1 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ms) vm.pagerAdapter_ms = new pager_adapter_ms(getSupportFragmentManager());
            if ( vm.pagerAdapter_ms != null ) {
                if ( !vm.pagerAdapter_ms.isSame(newNode) ) {
                    vm.pagerAdapter_ms.setNodeBook(newNode);
                    // Setting the adapter to null and back makes the pager drop its pages and
                    // rebuild them for the new book.
                    viewPager.setAdapter(null);
                    viewPager.setAdapter(vm.pagerAdapter_ms);
                }
            }
        }
        else if ( 3 == vm.n_playMethod) {
            if ( null == vm.pagerAdapter_as) vm.pagerAdapter_as = new pager_adapter_as(getSupportFragmentManager());
            if ( vm.pagerAdapter_as != null ) {
                if ( !vm.pagerAdapter_as.isSame(newNode) ) {
                    vm.pagerAdapter_as.setNodeBook(newNode);
                    viewPager.setAdapter(null);
                    viewPager.setAdapter(vm.pagerAdapter_as);
                }
            }
        }
        else if ( 4 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ar) vm.pagerAdapter_ar = new pager_adapter_ar(getSupportFragmentManager());
            if ( vm.pagerAdapter_ar != null ) {
                if ( !vm.pagerAdapter_ar.isSame(newNode) ) {
                    vm.pagerAdapter_ar.setNodeBook(newNode);
                    viewPager.setAdapter(null);
                    viewPager.setAdapter(vm.pagerAdapter_ar);
                }
            }
        }
        checkPageVisible();
    }

    /**
     * Same adapter choice as onChangeBook, but the adapter is rebound only when bForce is true,
     * and then World is told the book changed; with bForce false only a missing adapter is
     * created.
     */
    void changeBook(boolean bForce) {
        if ( 1 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ms) vm.pagerAdapter_ms = new pager_adapter_ms(getSupportFragmentManager());
            if ( vm.pagerAdapter_ms != null && bForce ) {
                vm.pagerAdapter_ms.setNodeBook(vm.mNodeBook);
                viewPager.setAdapter(null);
                viewPager.setAdapter(vm.pagerAdapter_ms);
            }
        }
        else if ( 3 == vm.n_playMethod) {
            if ( null == vm.pagerAdapter_as) vm.pagerAdapter_as = new pager_adapter_as(getSupportFragmentManager());
            if ( vm.pagerAdapter_as != null && bForce ) {
                vm.pagerAdapter_as.setNodeBook(vm.mNodeBook);
                viewPager.setAdapter(null);
                viewPager.setAdapter(vm.pagerAdapter_as);
            }
        }
        else if ( 4 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ar) vm.pagerAdapter_ar = new pager_adapter_ar(getSupportFragmentManager());
            if ( vm.pagerAdapter_ar != null && bForce ) {
                vm.pagerAdapter_ar.setNodeBook(vm.mNodeBook);
                viewPager.setAdapter(null);
                viewPager.setAdapter(vm.pagerAdapter_ar);
            }
        }
        if ( bForce ) {
            World.getInstance().bookChanged(vm.mNodeBook.getAddress());
        }
    }
    void changePage() {
    }
    /**
     * Compares the book address held by the current method's adapter with vm.mNodeBook and forces
     * a rebind when they differ; returns early when the adapter or its book is missing.
     */
    void xxx_checkBookStructure(boolean bForce) {

        if ( null == vm ) return;
        if ( null == vm.mNodeBook ) return;
        boolean bChanged = false;
        if ( 1 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ms) return;
            if ( null == vm.pagerAdapter_ms.getNodeBook() ) return;
            if ( vm.pagerAdapter_ms.getNodeBook().getAddress().equals(vm.mNodeBook.getAddress()) ) {
                bChanged = false;
            } else {
                bChanged = true;
            }
        }
        else if ( 3 == vm.n_playMethod) {
            if ( null == vm.pagerAdapter_as) return;
            if ( null == vm.pagerAdapter_as.getNodeBook() ) return;
            if ( vm.pagerAdapter_as.getNodeBook().getAddress().equals(vm.mNodeBook.getAddress()) ) {
                bChanged = false;
            } else {
                bChanged = true;
            }
        }
        else if ( 4 == vm.n_playMethod ) {
            if ( null == vm.pagerAdapter_ar) return;
            if ( null == vm.pagerAdapter_ar.getNodeBook() ) return;
            if ( vm.pagerAdapter_ar.getNodeBook().getAddress().equals(vm.mNodeBook.getAddress()) ) {
                bChanged = false;
            } else {
                bChanged = true;
            }
        }
        if ( bChanged ) {
            changeBook(bChanged);
        }
    }
    /**
     * Moves the pager to the current page at index − 1 without checking the event counter.
     */
    void checkPageVisibleForce() {
        if ( null != vm.mNodePage ){
            int idx = vm.mNodePage.getIndex()-1;
            if ( null != viewPager ) {
                viewPager.setCurrentItem(idx);
            }
        }
    }
    /**
     * Moves the pager only after at least two book or page events since the last reset, then
     * resets the count. Example: a book event brings the count to 1 and a page event to 2, which
     * selects the page; a user drag sets it back to 0.
     */
    void checkPageVisible() {
        if ( null != vm.mNodePage ){
            int idx = vm.mNodePage.getIndex()-1;
            if ( null != viewPager ) {
                if ( 2 <= vm.n_eventPageChanged ) {
                    viewPager.setCurrentItem(idx);
                    vm.n_eventPageChanged = 0;
                }
            }
        }
    }
    /**
     * Stores the stage, collapses the app bar and plays the fixed stage blink.
     */
    void onChangeStage(NodeCollection aStage) {
        if ( null != this.vm ) {
            this.vm.mCurrentStage = aStage;
        }
        appBarExpand(false);
        blinkStageNew();
    }
    /**
     * Outside method 1 the blink starts at a random angle of random sign below 9.23 in size;
     * method 1 uses 0. Example: a positive draw with r = 0.5 gives 4.615.
     */
    void blinkStage() {
        if ( null != movingView_pager ) {
            float start_angle = 0.0f;
            if (1 != vm.n_playMethod) {
                boolean positime = Some.mRandom.nextBoolean();
                float r = Some.mRandom.nextFloat();
                if ( positime ) {
                    start_angle = r * 1.0f * 9.23f;
                } else {
                    start_angle = r * (-1.0f) * 9.23f;
                }
            }
            movingView_pager.standBackOneView2(36, 0.95f, start_angle);
        }
    }
    /**
     * Blink with fixed arguments and angle 0, used after navigation and stage changes.
     */
    void blinkStageNew() {
        if ( null != movingView_pager ) {
            movingView_pager.standBackOneView2(66, 0.80f, 0.0f);
        }
    }
    /**
     * Clears both recall guards before any check, so a new stage can count again even when it is
     * empty. It then shows the cue string for the stage's first node and refreshes the tallies.
     */
    void resetAutoRecall(NodeCollection aStage) {
        this.recall_answer_success_checked = false;
        this.recall_answer_miss_checked = false;
        if ( null == aStage) return;
        if ( aStage.size() <= 0 ) return;
        TN firstNode = aStage.get(0);
        if ( null == firstNode ) return;
        String strCUE = World.getInstance().getCueDataString(firstNode);
        tv_tts_recall_cue_1.setText(strCUE);
        tv_tts_recall_cue_1.set_text_mode(1);
        outputProgressRecallSucess();
    }
    /**
     * Example: 2 successes of 3 shows '2 / 3', and 2/3 ≈ 0.667 rounds to 67 %. With no recalls the
     * ratio stays 0 and the percent shows 0.
     */
    void outputProgressRecallSucess() {
        String strTTL = Integer.toString(recall_success_num) + " / " + Integer.toString(total_recall_num);
        tv_play_status_recall_success_number.setText(strTTL);
        float f =0.0f;
        if ( 0 < total_recall_num ) {
            f = (float)recall_success_num / (float)total_recall_num;
        }
        int percent = Math.round(f * 100);
        strTTL = Integer.toString(percent) + " %";
        tv_play_status_recall_success_percent.setText(strTTL);
    }
    void setCurrentLine(TN theNode) {
        if ( theNode == null ) return;
        int i = theNode.getIndex();
        if ( i <= 0 ) return;
    }
    /**
     * Stores the page; with a pager present it calls onEventStartUI, which is empty.
     */
    void setCurrentPage(PageAddress theNode) {
        if ( theNode == null ) return;
        vm.mNodePage = theNode;
        if ( null != viewPager){
            onEventStartUI(0);
        }
    }
    /**
     * Looks up the platform status bar height dimension by name and returns 0 when the resource is
     * not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The navigation bar height is the real display height minus the usable height, or 0 when they
     * match. Example: 2340 real and 2214 usable give 126. context must be an Activity, or the cast
     * throws ClassCastException.
     */
    public static int getNavigationBarHeight(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            }
        }
        return 0;
    }


    /**
     * Copies the method from World and installs the pager adapter for it.
     */
    void setViewPagerByPlayMethod() {
        vm.n_playMethod = World.getInstance().getPlayMethod();
        if ( 1 == vm.n_playMethod ) {
            setViewPagerMS();
        } else if ( 3 == vm.n_playMethod ) {
            setViewPagerAS();
        } else if ( 4 == vm.n_playMethod ) {
            setViewPagerAR();
        }
    }
    /**
     * Reuses or creates the method 1 adapter, rebinds the current book and shows the tab strip.
     */
    void setViewPagerMS() {
        if ( null == vm.pagerAdapter_ms) vm.pagerAdapter_ms = new pager_adapter_ms(getSupportFragmentManager());
        if ( vm.pagerAdapter_ms != null ) {
            vm.pagerAdapter_ms.setNodeBook(vm.mNodeBook);
            viewPager.setAdapter(null);
            viewPager.setAdapter(vm.pagerAdapter_ms);
            pagerTabStrip.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates a new method 3 adapter with the current shape on every call, then sets visibility by
     * shape and show-sense-cue value. Shape 1 with 0 shows the tab strip and hides the cue rows;
     * shape 1 with 1 or more shows the cue rows and hides the strip. Shape 2 shows the cue rows
     * and hides the strip in both cases.
     */
    void setViewPagerAS() {
        vm.pagerAdapter_as = new pager_adapter_as(getSupportFragmentManager());
        vm.pagerAdapter_as.setShape(n_shape);
        vm.pagerAdapter_as.setNodeBook(vm.mNodeBook);
        viewPager.setAdapter(null);
        viewPager.setAdapter(vm.pagerAdapter_as);
        tv_tts_recall_cue_1.setVisibility(View.GONE);

        int n_as_sense_cue = setting_as_show_sense_cue.getValue1();
        if ( 1 == n_shape ) {
            app_menu_main_manual_base.setVisibility(View.GONE);
            app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            app_menu_main_line_4.setVisibility(View.GONE);
            app_menu_recall_cue.setVisibility(View.GONE);
            tv_tts_recall_cue_1.setVisibility(View.GONE);
            movingView_tts_recall_cue_1.setVisibility(View.GONE);

            if ( 0 == n_as_sense_cue ) {
                pagerTabStrip.setVisibility(View.VISIBLE);
            } else if ( 1 <= n_as_sense_cue) {
                app_menu_main_line_4.setVisibility(View.VISIBLE);
                app_menu_recall_cue.setVisibility(View.VISIBLE);
                tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
                movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);
                pagerTabStrip.setVisibility(View.GONE);
            }
        } else if ( 2 == n_shape ) {
            app_menu_main_manual_base.setVisibility(View.GONE);
            app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            app_menu_main_line_4.setVisibility(View.VISIBLE);
            app_menu_recall_cue.setVisibility(View.VISIBLE);
            tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
            movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);

            if ( 0 == n_as_sense_cue ) {
                pagerTabStrip.setVisibility(View.GONE);
            } else if ( 1 <= n_as_sense_cue) {
                app_menu_main_line_4.setVisibility(View.VISIBLE);
                app_menu_recall_cue.setVisibility(View.VISIBLE);
                tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
                movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);
                pagerTabStrip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a new method 4 adapter on every call, shows the cue and hides the tab strip.
     */
    void setViewPagerAR() {
        vm.pagerAdapter_ar = new pager_adapter_ar(getSupportFragmentManager());
        vm.pagerAdapter_ar.setNodeBook(vm.mNodeBook);
        viewPager.setAdapter(null);
        viewPager.setAdapter(vm.pagerAdapter_ar);
        tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
        this.movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);
        pagerTabStrip.setVisibility(View.GONE);
    }

    /**
     * Method 1 menu: the left status is hidden but keeps its space (INVISIBLE), the manual and
     * position rows show, and the auto, cue and fourth rows are gone; nothing happens before the
     * status view exists.
     */
    void setMenuBarMS() {
        if ( null == ll_play_status_left ) return ;
        ll_play_status_left.setVisibility(View.INVISIBLE);
        app_menu_main_manual_second.setVisibility(View.VISIBLE);
        app_menu_main_manual_base.setVisibility(View.VISIBLE);
        app_menu_main_line_3_auto.setVisibility(View.GONE);
        app_menu_recall_cue.setVisibility(View.GONE);
        app_menu_main_line_4.setVisibility(View.GONE);

        app_menu_main_line_current_position.setVisibility(View.VISIBLE);
        ll_menu_line_current_position.setVisibility(View.VISIBLE);
    }
    /**
     * n_shape changes only when the database and its shape setting both exist.
     */
    void updateShape() {
        final ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( null == db ) return;
        if ( null == db.getSetting_as_shape() ) return;
        this.n_shape = db.getSetting_as_shape().getValue1();
    }
    /**
     * Method 3 menu: shows the position rows and sizes the fourth row to one menu line. When the
     * show-sense-cue setting is known, shape 1 hides the cue rows and shape 2 shows them.
     */
    void setMenuBarAS() {
        ll_play_status_left.setVisibility(View.INVISIBLE);
        app_menu_main_line_3_auto.setVisibility(View.VISIBLE);

        app_menu_main_line_current_position.setVisibility(View.VISIBLE);
        ll_menu_line_current_position.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
        float height_1 = vm.menuLineHeight * 1.0f;
        params_app_menu_main_line_4.height = Math.round(height_1);
        app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);

        if ( null == setting_as_show_sense_cue ) return ;
        int n_as_sense_cue = setting_as_show_sense_cue.getValue1();
        if ( 1 == n_shape ) {
            this.app_menu_main_manual_second.setVisibility(View.GONE);
            this.app_menu_main_manual_base.setVisibility(View.GONE);
            this.app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            this.app_menu_recall_cue.setVisibility(View.GONE);
            tv_tts_recall_cue_1.setVisibility(View.GONE);
            movingView_tts_recall_cue_1.setVisibility(View.GONE);
            this.app_menu_main_line_4.setVisibility(View.GONE);
        } else if ( 2 == n_shape ) {
            this.app_menu_main_manual_second.setVisibility(View.GONE);
            this.app_menu_main_manual_base.setVisibility(View.GONE);
            this.app_menu_main_line_3_auto.setVisibility(View.VISIBLE);
            this.app_menu_main_line_4.setVisibility(View.VISIBLE);
            this.app_menu_recall_cue.setVisibility(View.VISIBLE);
            tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
            movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Method 4 menu: shows the left status with the recall tallies, hides the position rows, shows
     * the cue rows and makes the fourth row two menu lines high.
     */
    void setMenuBarAR() {
        ll_play_status_left.setVisibility(View.VISIBLE);
        app_menu_main_manual_second.setVisibility(View.GONE);
        app_menu_main_manual_base.setVisibility(View.GONE);
        app_menu_main_line_3_auto.setVisibility(View.VISIBLE);

        app_menu_main_line_current_position.setVisibility(View.GONE);
        ll_menu_line_current_position.setVisibility(View.GONE);

        app_menu_main_line_4.setVisibility(View.VISIBLE);
        app_menu_recall_cue.setVisibility(View.VISIBLE);
        tv_tts_recall_cue_1.setVisibility(View.VISIBLE);
        movingView_tts_recall_cue_1.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
        float height_1 = vm.menuLineHeight * 2.0f;
        params_app_menu_main_line_4.height = Math.round(height_1);
        app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);
    }
    /**
     * Sizes the rows from Screen: pxFromDp(50) becomes the menu line stored in vm.menuLineHeight,
     * pxFromDp(20) the position row, the width / 3 each status column, and half a menu line the
     * tab strip. Example: results of 150 and 60 on a 1080-wide screen give 360 px columns and a 75
     * px tab strip.
     */
    void setMenuBarSize() {
        float menu_height = Screen.INSTANCE.pxFromDp(this, 50.0f);
        float position_height = Screen.INSTANCE.pxFromDp(this, 20.0f);
        getStatusBarHeight();
        getNavigationBarHeight(this);
        float screen_width = Screen.INSTANCE.getWidthPixels();
        float screen_height = Screen.INSTANCE.getHeightPixels();
        vm.SCREEN_HEIGHT_PX = screen_height;
        vm.SCREEN_STAGE_PX = screen_width;
        float height_1 = Math.round(menu_height);
        vm.menuLineHeight = height_1;

        LinearLayout.LayoutParams params_app_menu_main_manual_second = (LinearLayout.LayoutParams) app_menu_main_manual_second.getLayoutParams();
        params_app_menu_main_manual_second.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params_app_menu_main_manual_second.height = Math.round(height_1);
        app_menu_main_manual_second.setLayoutParams(params_app_menu_main_manual_second);
        LinearLayout.LayoutParams params_app_menu_main_manual_base = (LinearLayout.LayoutParams) app_menu_main_manual_base.getLayoutParams();
        params_app_menu_main_manual_base.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params_app_menu_main_manual_base.height = Math.round(height_1);
        app_menu_main_manual_base.setLayoutParams(params_app_menu_main_manual_base);
        LinearLayout.LayoutParams params_app_menu_main_line_3_auto = (LinearLayout.LayoutParams) app_menu_main_line_3_auto.getLayoutParams();
        params_app_menu_main_line_3_auto.height = Math.round(height_1);
        app_menu_main_line_3_auto.setLayoutParams(params_app_menu_main_line_3_auto);

        // status bar is split into three equal columns
        float column_width = screen_width / 3.0f;
        LinearLayout.LayoutParams params_ll_play_status_left = (LinearLayout.LayoutParams) ll_play_status_left.getLayoutParams();
        params_ll_play_status_left.width = Math.round(column_width);
        params_ll_play_status_left.height = Math.round(height_1);
        ll_play_status_left.setLayoutParams(params_ll_play_status_left);
        LinearLayout.LayoutParams params_ll_play_status_center = (LinearLayout.LayoutParams) ll_play_status_center.getLayoutParams();
        params_ll_play_status_center.width = Math.round(column_width);
        params_ll_play_status_center.height = Math.round(height_1);
        ll_play_status_center.setLayoutParams(params_ll_play_status_center);
        LinearLayout.LayoutParams params_ll_play_status_right = (LinearLayout.LayoutParams) ll_play_status_right.getLayoutParams();
        params_ll_play_status_right.width = Math.round(column_width);
        params_ll_play_status_right.height = Math.round(height_1);
        ll_play_status_right.setLayoutParams(params_ll_play_status_right);
        LinearLayout.LayoutParams params_mBtnStop2 = (LinearLayout.LayoutParams) mBtnStop2.getLayoutParams();
        params_mBtnStop2.width = Math.round(column_width);
        params_mBtnStop2.height = Math.round(height_1);
        mBtnStop2.setLayoutParams(params_mBtnStop2);

        LinearLayout.LayoutParams params_app_menu_main_line_current_position = (LinearLayout.LayoutParams) app_menu_main_line_current_position.getLayoutParams();
        params_app_menu_main_line_current_position.height = Math.round(position_height);
        app_menu_main_line_current_position.setLayoutParams(params_app_menu_main_line_current_position);
        LinearLayout.LayoutParams params_ll_menu_line_current_position = (LinearLayout.LayoutParams) ll_menu_line_current_position.getLayoutParams();
        params_ll_menu_line_current_position.height = Math.round(position_height);
        ll_menu_line_current_position.setLayoutParams(params_ll_menu_line_current_position);

        // Cue-related rows start at one menu line; setMenuBarAR and reSizeUI_AR raise some of them
        // to two.
        float height_2 = vm.menuLineHeight * 1.0f;
        LinearLayout.LayoutParams params_app_menu_main_line_4 = (LinearLayout.LayoutParams) app_menu_main_line_4.getLayoutParams();
        params_app_menu_main_line_4.height = Math.round(height_2);
        app_menu_main_line_4.setLayoutParams(params_app_menu_main_line_4);
        LinearLayout.LayoutParams params_app_menu_recall_cue = (LinearLayout.LayoutParams) app_menu_recall_cue.getLayoutParams();
        params_app_menu_recall_cue.height = Math.round(height_2);
        app_menu_recall_cue.setLayoutParams(params_app_menu_recall_cue);
        LinearLayout.LayoutParams params_movingView_tts_recall_cue_1 = (LinearLayout.LayoutParams) movingView_tts_recall_cue_1.getLayoutParams();
        params_movingView_tts_recall_cue_1.height = Math.round(height_2);
        movingView_tts_recall_cue_1.setLayoutParams(params_movingView_tts_recall_cue_1);
        ViewPager.LayoutParams params_pagerTabStrip = (ViewPager.LayoutParams) pagerTabStrip.getLayoutParams();
        params_pagerTabStrip.height = Math.round(height_1 * 0.5f);
        pagerTabStrip.setLayoutParams(params_pagerTabStrip);
    }
    /**
     * Copies the method from World, applies its menu rows and collapses the app bar.
     */
    void setMenuBarByPlayMethod() {
        vm.n_playMethod = World.getInstance().getPlayMethod();
        if ( 1 == vm.n_playMethod ) {
            setMenuBarMS();
        } else if ( 3 == vm.n_playMethod ) {
            setMenuBarAS();
        } else if ( 4 == vm.n_playMethod ) {
            setMenuBarAR();
        }
        appBarExpand(false);
    }
    /**
     * The count restarts at 0, so four more full expansions are needed before the sheet may show.
     */
    public void resetBottomSheetGo() {
        appBarExpandedNum = 0L;
        isBottomSheetGo = false;
    }
    /**
     * Sets the count to 4, above MIN_EXPANDED_NUM, so the sheet may show at once.
     */
    public void enableBottomSheetGo() {
        appBarExpandedNum = MIN_EXPANDED_NUM + 1;
        isBottomSheetGo = true;
    }
    public boolean isEnableBottomSheetGo() {
        return isBottomSheetGo;
    }
    /**
     * Anchored adaptive banner size for the display width in dp. Example: 1080 px at density 2.625
     * gives 411 dp.
     */
    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int)(widthPixels/density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,adWidth);
    }
    /**
     * The ad view's tag holds a Boolean loaded flag; a view already loaded is not requested again.
     */
    void checkLoadTopAdd() {
        if ( null == mAdView_top_1 ) return;
        if ( ((boolean)mAdView_top_1.getTag()) ) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        if ( null != mAdView_top_1.getAdSize() || null != mAdView_top_1.getAdUnitId()) {
            mAdView_top_1.loadAd(adRequest);
        }
    }
    void checkLoadBottomAdd() {
        if ( null == mAdView_bottom_1 ) return;
        if ( ((boolean)mAdView_bottom_1.getTag()) ) return;
        AdRequest adRequest = new AdRequest.Builder().build();
        if ( null != mAdView_bottom_1.getAdSize() || null != mAdView_bottom_1.getAdUnitId()) {
            mAdView_bottom_1.loadAd(adRequest);
        }
    }
    /**
     * Creates the top banner once, tagged as not loaded, with the adaptive size and World's unit
     * id. The holder is looked up and the banner added only while llav_top_1 is null, and a load
     * is requested only for a newly created banner.
     */
    void topSpaceInit() {
        boolean bNeedCreateAd = false;
        if ( null == mAdView_top_1 ) bNeedCreateAd = true;
        if ( bNeedCreateAd ) {
            mAdView_top_1 = new AdView(this);
            mAdView_top_1.setTag(false);
            AdSize adSize = getAdSize();
            mAdView_top_1.setAdSize(adSize);
            String adId = World.getInstance().get_AD_UNIT_ID();
            mAdView_top_1.setAdUnitId(adId);
            mAdView_top_1.setAdListener(new AdListener()  {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // A failed load resets the tag, so checkLoadTopAdd may request again.
                    mAdView_top_1.setTag(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The app bar collapses only on the first successful load, while the tag still
                    // reads false.
                    boolean bLoaded = (boolean)mAdView_top_1.getTag();
                    if ( !bLoaded  ) {
                        appBarExpand(false);
                    }
                    mAdView_top_1.setTag(true);
                }
            });
        }

        if ( null == llav_top_1 ) {
            llav_top_1 = findViewById(R.id.adView_top_place_holder_1);
            if ( null != llav_top_1 ) llav_top_1.addView(mAdView_top_1);
            if ( null != llav_top_1 ) {
                llav_top_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        if ( !bNeedCreateAd ) return;
        checkLoadTopAdd();
    }
    /**
     * Creates the bottom banner once, like the top one, and requests a load only for a newly
     * created banner. The holder is looked up on every call, its children are replaced with the
     * banner, and the banner is laid out full width with no padding or margins.
     */
    void bottomSpaceInit() {
        boolean bNeedCreate = false;
        if ( null == mAdView_bottom_1 ) bNeedCreate = true;
        if ( bNeedCreate ) {
            mAdView_bottom_1 = new AdView(this);
            mAdView_bottom_1.setTag(false);
            AdSize adSize = getAdSize();
            mAdView_bottom_1.setAdSize(adSize);
            String adId = World.getInstance().get_AD_UNIT_ID();
            mAdView_bottom_1.setAdUnitId(adId);
            mAdView_bottom_1.setAdListener(new AdListener()  {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    mAdView_bottom_1.setTag(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView_bottom_1.setTag(true);
                }
            });
        }
        llav_bottom_1 = findViewById(R.id.ll_holder_bottom_ad);
        if ( null != llav_bottom_1 ) {
            // Clearing the holder first keeps repeated calls from adding the banner to it twice.
            llav_bottom_1.removeAllViews();
            llav_bottom_1.addView(mAdView_bottom_1);
            if ( null != mAdView_bottom_1 ) {
                mAdView_bottom_1.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdView_bottom_1.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.START | Gravity.TOP;
                params.setMargins(0, 0, 0, 0);
                mAdView_bottom_1.setLayoutParams(params);
            }
        }
        if ( null != llav_bottom_1 ) {
            llav_bottom_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if ( !bNeedCreate ) return;
        checkLoadBottomAdd();
    }
    void cmdNavigation(){
    }
    /**
     * Skipped while the drawer is open; otherwise collapses the app bar and rebuilds the bottom ad
     * holder.
     */
    void beginShowBottomSnack() {
        if ( null != drawer ) {
            if ( this.drawer.isDrawerOpen(GravityCompat.START) ) {
                return;
            }
        }
        this.appBarExpand(false);
        bottomSpaceInit();
    }
    public void cmdSearch() {
    }

    /**
     * App bar states as the offset listener classifies them.
     */
    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Turns pager selections into page addresses and resets the page-sync counter when the user
     * drags.
     */
    class ThisPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float v, int v1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions start at 0 and page numbers at 1, so position 0 becomes page 1 appended to
            // the book address.
            int pageNumber = position + 1;
            if (vm.mNodeBook == null) {
                return;
            }
            LinkAddress pageAddress = new LinkAddress(vm.mNodeBook.getAddress());
            pageAddress.addLast(pageNumber);
            if ( 1 == vm.n_playMethod ) {
                // In method 1 the fragment at the position is fetched from the adapter, given the
                // active address and asked to check its data; the address is also stored in vm.
                page_ms page = ((page_ms) vm.pagerAdapter_ms.instantiateItem(viewPager, position));
                if (page == null) {
                    return;
                }
                vm.mNodePageAddress = pageAddress;
                page.setActivePageAddress(pageAddress);
                page.checkData();
            }
            if ( 3 == vm.n_playMethod ) {
                // In method 3 the fragment at the position is only instantiated.
                vm.pagerAdapter_as.instantiateItem(viewPager, position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A user drag restarts the counter, so a pending book or page event no longer moves
            // the pager on its own.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                vm.n_eventPageChanged = 0;
            }
        }
    }
}
