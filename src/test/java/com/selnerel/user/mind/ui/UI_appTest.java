/*
 * Robolectric tests that run UI_app on a 360 by 640 dp xhdpi screen, press its toolbar buttons,
 * drawer items, dialogs and page lines, and then read back text views, the pager position, the
 * view model's current LinkAddress and the shared ThisDatabase settings. Before each test, setUp
 * puts two static fields of UI_app back to fixed values. open() builds the activity and waitUi()
 * runs the main looper until the database reports the world created and the activity reports its
 * UI built, so each test starts on a ready first page. Timed playback is stepped by moving the
 * main looper's clock with idleFor. Spoken text is read from the ShadowTextToSpeech that engine()
 * returns after it registers a speech service. The expected titles and lines come from the loaded
 * data: 54 records whose top pages are Nature, Cities and The Sea.
 */
package com.selnerel.user.mind.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.ui.node_num_n.ViewPager_2;
import com.selnerel.user.mind.viewmodel.UiAppViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of UI_app, driven through its own buttons, drawer and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UI_appTest {
    /**
     * Kept so tests can drive lifecycle steps after start: a configuration change in the first
     * test and pause in the last.
     */
    private ActivityController<UI_app> controller;
    private UI_app app;
    /**
     * Shared database singleton taken in setUp; the first test replaces it with a fresh instance
     * from createInstance so loading can be watched from zero.
     */
    private ThisDatabase db;

    @Before
    public void setUp() {
        db = ThisDatabase.Companion.getInstance();
        // Static fields keep their values when a new activity is built, so they are set back to
        // false and 0 by reflection before each test.
        ReflectionHelpers.setStaticField(UI_app.class, "isBottomSheetGo", false);
        ReflectionHelpers.setStaticField(UI_app.class, "appBarExpandedNum", 0L);
    }

    private void open() throws Exception {
        // setup() takes the activity through create, start, resume and visible, but data loading
        // and page building may still be under way, hence waitUi.
        controller = Robolectric.buildActivity(UI_app.class).setup();
        app = controller.get();
        waitUi();
    }

    private void waitUi() throws Exception {
        // Loops until the database has published 1 for world created and the activity has set
        // b_ui_created; each round runs due main-thread tasks and sleeps 10 ms so work on other
        // threads, such as the loader started in the first test, can move on.
        while (1 != db.getScWorldCreated().getValue() || !app.b_ui_created.get()) {
            idle();
            Thread.sleep(10);
        }
        // One more pass runs tasks posted by the work that set the two flags, so the first page is
        // on screen when the test goes on.
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks that are due now without moving the clock; delayed tasks such as
        // playback steps wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Due tasks run first, then the clock moves ms forward and each delayed task runs when its
        // time comes; tests step timed playback this way, e.g. idleFor(2000) to reach the next
        // spoken line.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Makes a speech engine visible, with a voice for the default locale when asked. */
    private ShadowTextToSpeech engine(boolean bVoice) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName c = new ComponentName("test.tts", "test.tts.Service");
        // A service answering the speech-service intent in the default category is what lets
        // TextToSpeech find an installed engine; without it the play button offers
        // DialogInstallTTSEngine.
        shadowOf(pm).addServiceIfNotPresent(c);
        IntentFilter f = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForService(c, f);
        // Leaving bVoice false keeps the default locale unavailable, which
        // unsupportedVoiceStopsAndOffersInstall uses to reach the install-voice path.
        if ( bVoice ) ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        // Returns the shadow of the TextToSpeech built most recently, so it is called after
        // open(); tests read getLastSpokenText from it.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Draws the screen while the clock moves, so the drawer's slide and the pager's scroll run to their end. */
    private void settle() {
        View decor = app.getWindow().getDecorView();
        // The bitmap only gives draw a target the size of the window; drawing runs computeScroll,
        // where the drawer and the pager move their settling on, so idling alone would leave them
        // part way. Twenty rounds of 50 ms move the clock by one second.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            decor.draw(new android.graphics.Canvas(bitmap));
        }
    }

    private void click(int id) {
        // performClick runs the listener at once; the idle after it lets posted follow-up work
        // finish before the caller asserts.
        app.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private void play(int methodButton) {
        click(R.id.action_play_tts_1);
        // The method button is looked up in the latest dialog, the one the play button just
        // opened; e.g. dialog_play_btn_method_3 leaves World's play method at 3.
        ShadowDialog.getLatestDialog().findViewById(methodButton).performClick();
        idle();
    }

    private UiAppViewModel vm() {
        // Read by reflection because the field is private; tests take mNodePage.getAddress() from
        // it as the current LinkAddress.
        return ReflectionHelpers.getField(app, "vm");
    }

    private ViewPager_2 pager() {
        return ReflectionHelpers.getField(app, "viewPager");
    }

    /** The line view with this text on screen, in the pager's current page. */
    private TextView line(String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches by case-insensitive containment, and the pager keeps
        // neighbouring pages built, so several views can match; the visible-rect check picks the
        // one actually on screen.
        pager().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if ( v.getGlobalVisibleRect(new android.graphics.Rect()) ) return (TextView) v;
        // Reached when no match is visible, e.g. when a page scroll has not settled yet.
        throw new AssertionError("not on screen: " + text);
    }

    private void tap(String text) {
        line(text).performClick();
        idle();
    }

    @Test
    public void start_loadingCountsThenFirstPage() throws Exception {
        // A fresh instance starts with nothing loaded, so the loading screen can be read before
        // loadData runs on its own thread.
        db = ThisDatabase.Companion.createInstance(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(UI_app.class).setup();
        app = controller.get();
        assertEquals("0 sec", text(R.id.loading_elapsed_time));
        new Thread(db::loadData).start();
        waitUi();
        // Once waitUi returns, all 54 records are counted and the percentage reads 100.
        assertEquals("54 / 54", app.tv_total_data_number.getText().toString());
        assertEquals("100 %", app.tv_loading_percent.getText().toString());
        assertEquals("Nature", text(R.id.current_position_2));
        assertEquals("1", text(R.id.current_position_3));
        assertTrue(line("The Forest").isShown());
        // Turning to landscape rebuilds the activity; controller.get() then gives the new
        // instance, and the shown position has to survive the rebuild.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        idle();
        app = controller.get();
        assertEquals("Nature", text(R.id.current_position_2));
    }

    @Test
    public void nextAndPreviousStopAtTheBookEnds_swipeSelects() throws Exception {
        open();
        click(R.id.action_move_next_page_1);
        assertEquals("Cities", text(R.id.current_position_2));
        assertEquals(1, pager().getCurrentItem());
        click(R.id.action_move_previous_page_1);
        // This second Previous starts on the first page, so the address stays at (1,1,1).
        click(R.id.action_move_previous_page_1);
        assertEquals(new LinkAddress(1, 1, 1), vm().mNodePage.getAddress());
        // Setting the pager item, as a swipe does, has to select that page just as Next does.
        pager().setCurrentItem(1);
        idle();
        assertEquals("Cities", text(R.id.current_position_2));
        click(R.id.action_move_next_page_1);
        assertEquals("The Sea", text(R.id.current_position_2));
        assertEquals(2, pager().getCurrentItem());
        // Item 2 is the last top page, so this Next leaves the address at (1,1,3).
        click(R.id.action_move_next_page_1);
        assertEquals(new LinkAddress(1, 1, 3), vm().mNodePage.getAddress());
    }

    @Test
    public void linesWithChildrenOpenDownToAnyRecord_backReturnsThenLeaves() throws Exception {
        open();
        // Tapping a line with children opens its page, and the address gains the line's 1-based
        // position: the first line of (1,1,1) gives (1,1,1,1), and the second line there gives
        // (1,1,1,1,2).
        tap("The Forest");
        tap("Many animals live under the leaves.");
        assertEquals(new LinkAddress(1, 1, 1, 1, 2), vm().mNodePage.getAddress());
        // One level down, the first header slot shows the parent's title.
        assertEquals("The Forest", text(R.id.current_position_1));
        assertTrue(line("Deer walk softly between the trunks.").isShown());
        click(R.id.action_move_next_page_1);
        click(R.id.action_move_next_page_1);
        assertEquals(3, pager().getCurrentItem());
        // Back goes up a level rather than to the previous pager item: the pager is at item 3, yet
        // Back returns to (1,1,1,1) with the pager at item 0 and the header titles shifted up.
        click(R.id.action_back_1);
        assertEquals(new LinkAddress(1, 1, 1, 1), vm().mNodePage.getAddress());
        assertEquals("Nature", text(R.id.current_position_1));
        assertEquals("The Forest", text(R.id.current_position_2));
        assertEquals(0, pager().getCurrentItem());
        click(R.id.action_back_1);
        assertEquals(new LinkAddress(1, 1, 1), vm().mNodePage.getAddress());
        click(R.id.action_move_next_page_1);
        click(R.id.action_move_next_page_1);
        // Lets the two page moves finish scrolling so that line() finds The Shore on screen.
        settle();
        tap("The Shore");
        assertEquals("The Sea", text(R.id.current_position_1));
        assertTrue(line("Waves roll onto the sand and back.").isShown());
        click(R.id.action_back_1);
        assertEquals("The Sea", text(R.id.current_position_2));
        assertFalse(app.isFinishing());
        click(R.id.action_back_1);
        // At the top level Back has no parent page to go to and finishes the activity.
        assertTrue(app.isFinishing());
    }

    @Test
    public void moveBottomAndTopScroll_zoomChangesTextSize() throws Exception {
        open();
        tap("The Forest");
        TextView first = line("Tall trees stand close together.");
        float size = first.getTextSize();
        // The assertion below expects ten presses to reach ZOOM_MAX and the one zoom-out to take 2
        // off it.
        for (int i = 0; i < 10; i++) click(R.id.action_zoom_in_1);
        assertTrue(line("Tall trees stand close together.").getTextSize() > size);
        click(R.id.action_zoom_out_1);
        assertEquals(ThisDatabase.ZOOM_MAX - 2, db.getSetting_zoom().getValue1());
        // The line's parent is its page's RecyclerView; its last index is 3, as the page has four
        // lines.
        RecyclerView list = (RecyclerView) first.getParent();
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        click(R.id.action_move_bottom_1);
        assertEquals(3, lm.findLastCompletelyVisibleItemPosition());
        click(R.id.action_move_top_1);
        assertEquals(0, lm.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void menuButtonTogglesDrawer_drawerItemRunsCommand() throws Exception {
        open();
        click(R.id.action_menu_1);
        // settle is needed because the drawer's open state changes only when its slide has
        // finished.
        settle();
        assertTrue(app.drawer.isDrawerOpen(GravityCompat.START));
        click(R.id.action_menu_1);
        settle();
        assertFalse(app.drawer.isDrawerOpen(GravityCompat.START));
        // A drawer menu item runs the same command as the toolbar Next button.
        app.navigationView.getMenu().performIdentifierAction(R.id.action_move_next_page, 0);
        idle();
        assertEquals("Cities", text(R.id.current_position_2));
    }

    @Test
    public void colourThemeTwoRecolours() throws Exception {
        open();
        click(R.id.action_menu_1);
        settle();
        // Theme 2 is applied from the drawer's button; the checks below read the new foreground
        // colour from the stored setting, the recall cue's stored normal colour, the header text
        // and the play icon's SRC_ATOP filter, and they read the background colour from the
        // drawer.
        click(R.id.app_btn_color_theme_2);
        assertEquals(app.getString(R.string.apply_color_theme_2), ShadowToast.getTextOfLatestToast());
        int fg = db.getSetting_ve_normal_foreground_color().getValue1();
        assertNotEquals(-16777216 /* theme 1's black */, fg);
        assertEquals(fg, (int) ReflectionHelpers.getField(app.tv_tts_recall_cue_1, "n_normal_text_color"));
        assertEquals(fg, ((TextView) app.findViewById(R.id.current_position_2)).getCurrentTextColor());
        assertEquals(new PorterDuffColorFilter(fg, PorterDuff.Mode.SRC_ATOP), ((ImageView) app.findViewById(R.id.action_play_tts_1)).getColorFilter());
        // The play icon keeps its drawable resource and takes the colour through the filter.
        assertEquals(R.drawable.word_play_tts, shadowOf(((ImageView) app.findViewById(R.id.action_play_tts_1)).getDrawable()).getCreatedFromResId());
        assertEquals(db.getSetting_ve_background_color().getValue1(),
                ((android.graphics.drawable.ColorDrawable) app.drawer.getBackground()).getColor());
    }

    @Test
    public void settingsContentsAndLicencesOpen() throws Exception {
        open();
        click(R.id.action_settings_1);
        // Settings opens UI_setting as a new activity.
        assertEquals(UI_setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.navigationView.getMenu().performIdentifierAction(R.id.action_contents, 0);
        idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof DialogNotice && notice.isShowing());
        assertTrue(((TextView) notice.findViewById(R.id.dialog_notice_text)).getText().length() > 100);
        // The notice takes 90 % of each screen side, rounded, e.g. a 720-pixel width gives
        // Math.round(648.0) = 648.
        assertEquals(Math.round(Screen.INSTANCE.getWidthPixels() * 0.9f), notice.getWindow().getDecorView().getWidth());
        assertEquals(Math.round(Screen.INSTANCE.getHeightPixels() * 0.9f), notice.getWindow().getDecorView().getHeight());
        app.navigationView.getMenu().performIdentifierAction(R.id.action_license, 0);
        Intent licences = shadowOf(app).getNextStartedActivity();
        assertEquals(OssLicensesMenuActivity.class.getName(), licences.getComponent().getClassName());
        // The licence list gets its title through the title extra.
        assertEquals(app.getString(R.string.action_license), licences.getStringExtra("title"));
    }

    @Test
    public void playOffersEngineInstallOrPlayMethods() throws Exception {
        open();
        click(R.id.action_play_tts_1);
        // With no engine registered, the play button offers the engine install dialog; after
        // engine(true) the same button shows DialogPlay.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogInstallTTSEngine);
        engine(true);
        click(R.id.action_play_tts_1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPlay);
    }

    @Test
    public void autoSenseSpeaksLinesShowsCueAndTurnsPage() throws Exception {
        open();
        ShadowTextToSpeech tts = engine(true);
        // Opens The Forest's page (1,1,1,1) and moves to the next page before play starts.
        tap("The Forest");
        click(R.id.action_move_next_page_1);
        play(R.id.dialog_play_btn_method_3);
        assertEquals(3, World.getInstance().getPlayMethod());
        assertEquals("Water runs down from the hills.", tts.getLastSpokenText());
        assertEquals("1", text(R.id.current_position_3));
        // The cue keeps each word's first letter and the full stop and turns the other letters
        // into underscores: Water becomes W followed by four underscores.
        assertEquals("W____ r___ d___ f___ t__ h____.", app.tv_tts_recall_cue_1.getText().toString());
        idleFor(2000);
        assertEquals("Fish swim against the current.", tts.getLastSpokenText());
        assertEquals("2", text(R.id.current_position_3));
        // The spoken line gets a coloured background, and the line before it goes back to
        // transparent.
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) line("Fish swim against the current.").getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) line("Water runs down from the hills.").getBackground()).getColor());
        idleFor(9000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(app.findViewById(R.id.bottom_sheet)).getState());
        idleFor(2000);
        // By now play has run past the last line of its page and speaks on the next page,
        // (1,1,1,3).
        assertEquals("Snow stays on the peak all year.", tts.getLastSpokenText());
        assertEquals(new LinkAddress(1, 1, 1, 3), vm().mNodePage.getAddress());
        click(R.id.action_stop_tts_2);
        // With shape 2 set before play starts, the page shows just the spoken line, so its list
        // has one item.
        db.setSetting_as_shape(2);
        play(R.id.dialog_play_btn_method_3);
        RecyclerView list = (RecyclerView) line("Snow stays on the peak all year.").getParent();
        assertEquals(1, list.getAdapter().getItemCount());
        // An activity built while method 3 is running shows the recall cue from the start; waitUi
        // reads the reassigned app.
        app = Robolectric.buildActivity(UI_app.class).setup().get();
        waitUi();
        assertEquals(View.VISIBLE, app.tv_tts_recall_cue_1.getVisibility());
    }

    @Test
    public void autoRecallCountsSuccessMissAndExpires() throws Exception {
        open();
        ShadowTextToSpeech tts = engine(true);
        play(R.id.dialog_play_btn_method_4);
        // Method 4 masks the line to recall, here The Forest, on a page showing three lines.
        assertEquals("T__ F_____", app.tv_tts_recall_cue_1.getText().toString());
        RecyclerView list = (RecyclerView) line("The Forest").getParent();
        assertEquals(3, list.getAdapter().getItemCount());
        tap("The Forest");
        // The counter shows successes over tries: the first tap on the right line gives 1 / 1.
        assertEquals("1 / 1", text(R.id.play_status_recall_success_number));
        idleFor(2000);
        tap("The Forest");
        // After 2000 ms the same line no longer counts as right, so the second tap is a miss: 1
        // success in 2 tries is 50 %.
        assertEquals("1 / 2", text(R.id.play_status_recall_success_number));
        assertEquals("50 %", text(R.id.play_status_recall_success_percent));
        idleFor(5000);
        assertEquals("The River", tts.getLastSpokenText());
        idleFor(11000);
        // Given enough time, recall play moves on to the next top page, (1,1,2).
        assertEquals(new LinkAddress(1, 1, 2), vm().mNodePage.getAddress());
        click(R.id.action_stop_tts_2);
        // Stop leaves the pager on the page that play reached, and Next works on from there.
        assertEquals("Cities", text(R.id.current_position_2));
        assertEquals(1, pager().getCurrentItem());
        click(R.id.action_move_next_page_1);
        assertEquals("The Sea", text(R.id.current_position_2));
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void stopEndsPlayUnlocksDrawerAndShowsInterstitialAfterTenMinutes() throws Exception {
        open();
        ShadowTextToSpeech tts = engine(true);
        play(R.id.dialog_play_btn_method_3);
        // While play runs, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, app.drawer.getDrawerLockMode(GravityCompat.START));
        List<Integer> offsets = new ArrayList<>();
        // Records each app bar offset so the last one can be checked after stop.
        app.mAppBarLayout.addOnOffsetChangedListener((bar, offset) -> offsets.add(offset));
        click(R.id.action_stop_tts_2);
        idleFor(10000);
        assertEquals(1, World.getInstance().getPlayMethod());
        // A single spoken line in all shows that nothing more was spoken during the 10 s after
        // stop.
        assertEquals(1, tts.getSpokenTextList().size());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, app.drawer.getDrawerLockMode(GravityCompat.START));
        // Offset 0 is the app bar fully expanded.
        assertEquals(Integer.valueOf(0), offsets.get(offsets.size() - 1));
        play(R.id.dialog_play_btn_method_3);
        assertNotNull(ReflectionHelpers.getField(app, "mInterstitialAd"));
        // Moving the start time back 11 minutes (660000 ms) makes the session longer than ten
        // minutes, so stop shows the loaded ad and clears the field.
        app.mBeginTimeSense = new java.util.Date(Calendar.getInstance().getTimeInMillis() - 11 * 60 * 1000);
        click(R.id.action_stop_tts_2);
        assertNull(ReflectionHelpers.getField(app, "mInterstitialAd"));
    }

    @Test
    public void readPage_tappedLine_pauseAndResume() throws Exception {
        open();
        ShadowTextToSpeech tts = engine(true);
        tap("The Forest");
        tap("Moss grows on the north side of stones.");
        // A tapped line is spoken at once, before any play method is chosen.
        assertEquals("Moss grows on the north side of stones.", tts.getLastSpokenText());
        play(R.id.dialog_play_btn_method_1);
        // Method 1 reads the page from its first line.
        assertEquals("Tall trees stand close together.", tts.getLastSpokenText());
        app.cmdPausePlay();
        idleFor(5000);
        // While play is paused, 5 s of clock bring no new line.
        assertEquals("Tall trees stand close together.", tts.getLastSpokenText());
        app.cmdResumePlay();
        idleFor(2000);
        assertEquals("Many animals live under the leaves.", tts.getLastSpokenText());
        idleFor(3 * 2000);
        assertEquals("Light falls through the branches in thin lines.", tts.getLastSpokenText());
        // Play reaches the page's fourth and last line, and the address stays at (1,1,1,1).
        assertEquals(new LinkAddress(1, 1, 1, 1), vm().mNodePage.getAddress());
    }

    @Test
    public void unsupportedVoiceStopsAndOffersInstall() throws Exception {
        open();
        ShadowTextToSpeech tts = engine(false);
        play(R.id.dialog_play_btn_method_3);
        // With no voice for the default locale, play falls back to method 1, speaks nothing, shows
        // the locale's display name in a toast and offers DialogInstallVoice.
        assertEquals(1, World.getInstance().getPlayMethod());
        assertNull(tts.getLastSpokenText());
        assertEquals(Locale.getDefault().getDisplayName(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogInstallVoice);
    }

    @Test
    public void bannersSitInTheirHolders() throws Exception {
        open();
        // Each banner holder gets an AdView as its first child, and the bottom sheet starts
        // hidden.
        assertTrue(((ViewGroup) app.findViewById(R.id.adView_top_place_holder_1)).getChildAt(0) instanceof AdView);
        assertTrue(((ViewGroup) app.findViewById(R.id.ll_holder_bottom_ad)).getChildAt(0) instanceof AdView);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(app.findViewById(R.id.bottom_sheet)).getState());
    }

    @Test
    public void elapsedTimeShownWhilePlaying_pauseOfActivityStops() throws Exception {
        open();
        engine(true);
        play(R.id.dialog_play_btn_method_3);
        idleFor(1000);
        // Both the looper clock and real time move before the reading, and the pattern accepts any
        // count of seconds, so the check does not depend on exact timing.
        Thread.sleep(200);
        idle();
        assertTrue(text(R.id.play_status_right_2).matches("0 : 0 : \\d+"));
        controller.pause();
        // Pausing the activity stops play, which shows as play method 1 again.
        assertEquals(1, World.getInstance().getPlayMethod());
    }
}
