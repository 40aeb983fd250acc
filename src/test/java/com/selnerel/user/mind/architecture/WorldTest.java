/*
 * Robolectric tests of World's playback over the loaded sample content. ShadowTextToSpeech records
 * what is spoken, and main-looper time is advanced by hand to drive every delay. The tests cover
 * page requests, method 3 reading with a 2000 ms sense time and page turns, method 4 recall
 * stages, stop and end of book falling back to method 1, play refused when the voice language is
 * unavailable, pause and resume, and taps in method 1.
 */
package com.selnerel.user.mind.architecture;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.NodeCollection;
import com.selnerel.user.mind.entity.TN;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class WorldTest {
    private World w;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() throws Exception {
        ThisDatabase db = ThisDatabase.Companion.getInstance();
        // Waits with no limit until the shared database reports the world as created. Spoken text
        // is then read from the shadow of the most recently created TextToSpeech.
        while (1 != db.getScWorldCreated().getValue()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        w = World.getInstance();
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void play(int method, int... page) {
        // Marking the default locale as available lets play go ahead; without it play is refused,
        // as unsupportedLanguageRejectsPlay shows. idle(0) runs tasks that are already due, so the
        // first line is spoken at once.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        w.setPlayMethod(method);
        w.cmd_action_play(new LinkAddress(page), new LinkAddress(page));
        idle(0);
    }

    private List<String> spoken() {
        return tts.getSpokenTextList();
    }

    private String last() {
        return tts.getLastSpokenText();
    }

    private LinkAddress line() {
        return w.get_s_event_change_line().getValue().getAddress();
    }

    @Test
    public void pageRequests() {
        TestObserver<LinkAddress> books = w.get_sc_event_book_changed().test();
        // A page request makes that page's first line current, so (1,1,2) gives the line
        // (1,1,2,1).
        w.request_setCurrentPage(new LinkAddress(1, 1, 2));
        assertEquals(new LinkAddress(1, 1, 2), w.get_s_event_change_page().getValue().getAddress());
        assertEquals(new LinkAddress(1, 1, 2, 1), line());
        // (1,1,4) has no node, so the request is ignored: the page stays (1,1,2) and no book
        // change is emitted.
        w.request_setCurrentPage(new LinkAddress(1, 1, 4));
        assertEquals(new LinkAddress(1, 1, 2), w.get_s_event_change_page().getValue().getAddress());
        books.assertNoValues();
        // A deeper address makes its parent the book: (1,1,2,1) sets book (1,1,2) and emits
        // book-changed exactly once.
        w.request_setCurrentPage(new LinkAddress(1, 1, 2, 1));
        books.assertValue(new LinkAddress(1, 1, 2));
        assertEquals(new LinkAddress(1, 1, 2), w.get_s_event_change_book().getValue().getAddress());
        assertEquals("Shops open their doors at eight.", w.get_s_event_change_line().getValue().getFirstData());
    }

    @Test
    public void method3SpeaksLinesAfterSenseTimeAndTurnsPage() {
        TestObserver<Integer> finish = w.get_sc_event_page_finish().test();
        play(3, 1, 1, 1, 1);
        assertEquals(asList("Tall trees stand close together."), spoken());
        // With a 2000 ms sense time nothing new is spoken at 1999 ms, and the second line comes at
        // exactly 2000.
        idle(1999);
        assertEquals(1, spoken().size());
        idle(1);
        assertEquals("Many animals live under the leaves.", last());
        assertEquals(new LinkAddress(1, 1, 1, 1, 2), line());
        // The page's four lines fall at 0, 2000, 4000 and 6000 ms, after which page-finish fires
        // once. After the 2000 ms page margin, World moves to (1,1,1,2) and speaks its first line.
        idle(6000);
        finish.assertValueCount(1);
        assertEquals(4, spoken().size());
        idle(2000);
        assertEquals(new LinkAddress(1, 1, 1, 2), w.get_s_event_change_page().getValue().getAddress());
        assertEquals("Water runs down from the hills.", last());
    }

    @Test
    public void method4RecallStages() {
        TestObserver<Integer> ok = w.get_sc_event_recall_success().test();
        TestObserver<Integer> miss = w.get_sc_event_recall_miss().test();
        TestObserver<TN> expired = w.get_recall_expired().test();
        TestObserver<Integer> blink = w.get_sc_event_stage_blink_end().test();
        play(4, 1, 1, 1, 1);
        // Method 4 builds a stage of four choices, here with the current line at index 0.
        // Blink-end fires once, and nothing is spoken until an answer comes.
        NodeCollection stage = w.get_s_event_change_current_stage().getValue();
        assertEquals(new LinkAddress(1, 1, 1, 1, 1), stage.get(0).getAddress());
        assertEquals(4, stage.size());
        blink.assertValueCount(1);
        assertTrue(spoken().isEmpty());
        // A wrong choice counts only a miss. The right choice counts a success, and its line is
        // spoken on the next looper pass.
        w.cmd_recall_answer(stage.get(2));
        miss.assertValueCount(1);
        ok.assertNoValues();
        w.cmd_recall_answer(stage.get(0));
        ok.assertValueCount(1);
        idle(0);
        assertEquals(asList("Tall trees stand close together."), spoken());
        // After 2000 ms the stage moves to the next line. Left unanswered, it expires at the 5000
        // ms recall time with that line, which is then spoken.
        idle(2000);
        stage = w.get_s_event_change_current_stage().getValue();
        assertEquals(new LinkAddress(1, 1, 1, 1, 2), stage.get(0).getAddress());
        idle(4999);
        expired.assertNoValues();
        idle(1);
        expired.assertValue(stage.get(0));
        assertEquals("Many animals live under the leaves.", last());
    }

    @Test
    public void stopAndEndOfBookReturnToMethod1() {
        play(3, 1, 1, 1, 1);
        // Stop cancels what is pending: after 20 s only the first line has been spoken, and World
        // is back at method 1 and not playing.
        w.cmd_action_stop();
        idle(20000);
        assertEquals(1, spoken().size());
        assertEquals(1, w.getPlayMethod());
        assertEquals(1, (int) w.get_s_event_change_play_method().getValue());
        assertFalse(w.isPlaying());
        // Starting at (1,1,1,3), four more lines are spoken. With no following page, playback ends
        // by itself and falls back to method 1.
        play(3, 1, 1, 1, 3);
        idle(20000);
        assertEquals(5, spoken().size());
        assertEquals(1, w.getPlayMethod());
        assertFalse(w.isPlaying());
    }

    @Test
    public void unsupportedLanguageRejectsPlay() {
        TestObserver<Locale> reject = w.get_sc_event_reject_play_system_stop().test();
        // Without adding language availability, play emits the default locale on the reject stream
        // and speaks nothing.
        w.setPlayMethod(3);
        w.cmd_action_play(new LinkAddress(1, 1, 1, 1), new LinkAddress(1, 1, 1, 1));
        idle(10000);
        reject.assertValue(Locale.getDefault());
        assertTrue(spoken().isEmpty());
        assertFalse(w.isPlaying());
    }

    @Test
    public void pauseHoldsLineAndResumeGoesOnFromIt() {
        play(3, 1, 1, 1, 1);
        idle(2000);
        w.cmd_action_pause(w.get_s_event_change_line().getValue());
        idle(10000);
        assertEquals(2, spoken().size());
        w.cmd_action_resume();
        idle(0);
        assertEquals(3, spoken().size());
        assertEquals("Many animals live under the leaves.", last());
        idle(2000);
        assertEquals("Moss grows on the north side of stones.", last());
    }

    @Test
    public void method1TapSpeaksLeafOrOpensLineWithChildren() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        TestObserver<Integer> begin = w.get_sc_event_manual_play_begin().test();
        TestObserver<Integer> end = w.get_sc_event_manual_play_end().test();
        TestObserver<Integer> clicked = w.get_sc_event_item_clicked().test();
        TN page = w.getNode(new LinkAddress(1, 1, 1, 1));
        // getChild is 0-based, so index 2 is the third line, a leaf. A tap emits manual-play begin
        // at once, emits end and speaks the line once the looper runs. Index 1 has children, so
        // tapping it opens it as the current page and speaks nothing.
        w.cmd_item_clicked(page.getChild(2));
        begin.assertValueCount(1);
        end.assertNoValues();
        idle(0);
        end.assertValueCount(1);
        clicked.assertValueCount(1);
        assertEquals("Moss grows on the north side of stones.", last());
        w.cmd_item_clicked(page.getChild(1));
        assertEquals(new LinkAddress(1, 1, 1, 1, 2), w.get_s_event_change_page().getValue().getAddress());
        assertEquals(1, spoken().size());
    }
}
