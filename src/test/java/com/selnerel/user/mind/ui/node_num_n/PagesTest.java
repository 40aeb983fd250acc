/*
 * Robolectric tests of the pager's page fragments apart from UI_app: a plain AppCompatActivity
 * hosts a ViewPager_2, and each test gives it one of pager_adapter_ms, pager_adapter_as or
 * pager_adapter_ar together with World's current book. setUp marks the default locale as an
 * available voice, waits until the shared ThisDatabase reports the world created, and sets the
 * current page to (1,1,1,1), The Forest with four lines, before the activity is built. show()
 * attaches an adapter and returns its first page, whose RecyclerView mList the tests read line by
 * line. One test inflates layout_app instead and checks which LayoutParams types its views carry.
 */
package com.selnerel.user.mind.ui.node_num_n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.architecture.World;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.ui.OutlineTextView;
import com.selnerel.user.mind.ui.movingview.MovingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    AppCompatActivity a;
    ViewPager_2 pager;
    World w;
    ThisDatabase db;

    @Before
    public void setUp() throws Exception {
        // Marked before any TextToSpeech is made, so pages can speak in the default locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        db = ThisDatabase.Companion.getInstance();
        // Integer.valueOf(1).equals stays false while the value is still null, so the loop waits
        // for the world without unboxing.
        while ( !Integer.valueOf(1).equals(db.getScWorldCreated().getValue()) ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        w = World.getInstance();
        w.request_setCurrentPage(new LinkAddress(1, 1, 1, 1));
        a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        pager = new ViewPager_2(a);
        pager.setId(R.id.pager_1);
        a.setContentView(pager);
    }

    void idle() {
        // Moves the clock 20 ms, so due tasks and tasks posted with short delays both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    page_base show(pager_adapter_base adapter) {
        adapter.setNodeBook(w.get_s_event_change_book().getValue());
        pager.setAdapter(adapter);
        idle();
        // Position 0 is the page the pager shows first; the cast to page_base gives access to
        // mList.
        return (page_base) adapter.instantiateItem(pager, 0);
    }

    TextView line(page_base p, int i) {
        // findViewHolderForAdapterPosition gives null for items not laid out, so only lines on
        // screen can be read this way.
        return (TextView) p.mList.findViewHolderForAdapterPosition(i).itemView;
    }

    List<String> texts(page_base p) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < p.mList.getAdapter().getItemCount(); i++) out.add(line(p, i).getText().toString());
        return out;
    }

    @Test
    public void layoutAppFitsTheCastsOfUiApp() {
        a.setContentView(R.layout.layout_app);
        for (int id : new int[]{R.id.ll_menu_line_current_position, R.id.layout_linear_app_menu_recall_cue,
                R.id.movingView_stage_tts_recall_cue_1, R.id.action_stop_tts_2, R.id.ll_play_status_right})
            assertTrue(a.findViewById(id).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(a.findViewById(R.id.nestdscrollview_main_1).getLayoutParams() instanceof CoordinatorLayout.LayoutParams);
        assertTrue(a.findViewById(R.id.pager_title_strip).getLayoutParams() instanceof ViewPager.LayoutParams);
        // BottomSheetBehavior.from throws when the view has no such behavior, so this call is
        // itself the check.
        BottomSheetBehavior.from(a.findViewById(R.id.bottom_sheet));
        OutlineTextView cue = a.findViewById(R.id.stage_tts_recall_cue_1);
        assertTrue(cue.getParent() instanceof MovingView);
    }

    @Test
    public void pageMsShowsLinesSpeaksOpensAndZooms() {
        page_base p = show(new pager_adapter_ms(a.getSupportFragmentManager()));
        assertEquals("The Forest", pager.getAdapter().getPageTitle(0));
        assertEquals(4, p.mList.getAdapter().getItemCount());
        assertEquals("Tall trees stand close together.", line(p, 0).getText().toString());
        line(p, 0).performClick();
        idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Tall trees stand close together.", shadowOf(tts).getLastSpokenText());
        db.setZoom(30);
        idle();
        // Zoom is in sp: 30 gives 30 × scaledDensity pixels, e.g. 30 px at the default
        // scaledDensity of 1.
        assertEquals(30 * a.getResources().getDisplayMetrics().scaledDensity, line(p, 0).getTextSize(), 0.01f);
        line(p, 1).performClick();
        idle();
        // The second line opens its child page, whose address appends position 2.
        assertEquals(new LinkAddress(1, 1, 1, 1, 2), w.get_s_event_change_page().getValue().getAddress());
    }

    @Test
    public void pageAsMarksTheSpokenLineOrShowsItAloneLarge() {
        pager_adapter_as adapter = new pager_adapter_as(a.getSupportFragmentManager());
        page_base p = show(adapter);
        assertEquals(4, p.mList.getAdapter().getItemCount());
        // The first line is marked with 0xFF1565C0, while the others keep 0xFF212121.
        assertEquals(0xFF1565C0, line(p, 0).getCurrentTextColor());
        assertEquals(0xFF212121, line(p, 1).getCurrentTextColor());
        adapter = new pager_adapter_as(a.getSupportFragmentManager());
        adapter.setShape(2);
        p = show(adapter);
        assertEquals(List.of("Tall trees stand close together."), texts(p));
        // Shape 2 shows only the current line, at 40 sp.
        assertEquals(40 * a.getResources().getDisplayMetrics().scaledDensity, line(p, 0).getTextSize(), 0.01f);
    }

    @Test
    public void pageArShowsTheStageAndReportsSuccessAndMiss() {
        int[] n = new int[2];
        // n[0] counts published successes and n[1] counts misses.
        w.get_sc_event_recall_success().subscribe(i -> n[0]++);
        w.get_sc_event_recall_miss().subscribe(i -> n[1]++);
        w.setPlayMethod(4);
        // Starts method 4 at (1,1,1,1), so the ar page has a line to recall.
        w.cmd_action_play(new LinkAddress(1, 1, 1, 1), new LinkAddress(1, 1, 1, 1));
        page_base p = show(new pager_adapter_ar(a.getSupportFragmentManager()));
        List<String> shown = texts(p);
        assertEquals(4, shown.size());
        String first = "Tall trees stand close together.";
        // The expected line is found by its text, since the shown order is not taken as fixed.
        int right = shown.indexOf(first);
        // (right + 1) % 4 picks another of the four lines and wraps, e.g. right 3 gives 0, so this
        // click is a miss.
        line(p, (right + 1) % 4).performClick();
        assertEquals(0, n[0]);
        assertEquals(1, n[1]);
        line(p, right).performClick();
        assertEquals(1, n[0]);
        assertEquals(1, n[1]);
    }
}
