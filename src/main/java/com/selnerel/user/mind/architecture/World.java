/*
 * Holds the parsed tree, the current book, page and line, and drives speech playback through
 * AppTTS, announcing changes through RxJava subjects. setRoot, posted by ThisDatabase after
 * loading, selects page [1,1,1], and request_setCurrentPage then emits the book, page and
 * first-line events. Playback is a chain of continuations: speak stores an utterance id and a
 * Runnable, onDone runs that Runnable, speakPlayLine's Runnable waits a setting's milliseconds and
 * advances n_lineIdx, and endPage moves to the next sibling page or stops. Method 4 replaces the
 * pause after each line with a recall stage that ends through cmd_recall_answer or mRecallExpired.
 * Play, stop and pause each begin with cancelPending.
 */
package com.selnerel.user.mind.architecture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.selnerel.user.mind.R;
import com.selnerel.user.mind.entity.BookAddress;
import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.NodeCollection;
import com.selnerel.user.mind.entity.PageAddress;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.entity.TSETTING;
import com.selnerel.user.mind.tts.AppTTS;

import java.util.Locale;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The tree, the current book, page and line, the play method and play itself. Its state changes on
 * the main looper only; every wait is posted to it.
 */
public class World implements AppTTS.OnSpeakListener {
    /**
     * Set by createInstance; getInstance returns null before then. ThisDatabase's posted callback
     * needs it to exist, and ThisApplication creates it before starting the load.
     */
    private static World mInstance = null;

    private final Context mContext;
    /**
     * Every delayed playback step is posted on this handler: line advances, page margins and the
     * recall timer. cancelPending clears them all at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Behavior subjects replay their latest value, so a screen that subscribes late still gets the
     * current book, page, line, stage, play method and language.
     */
    private final BehaviorSubject<BookAddress> s_event_change_book = BehaviorSubject.create();
    private final BehaviorSubject<TN> s_event_change_book_node = BehaviorSubject.create();
    private final BehaviorSubject<PageAddress> s_event_change_page = BehaviorSubject.create();
    private final BehaviorSubject<TN> s_event_change_line = BehaviorSubject.create();
    private final BehaviorSubject<NodeCollection> s_event_change_current_stage = BehaviorSubject.create();
    /**
     * Starts at 1 to match n_playMethod.
     */
    private final BehaviorSubject<Integer> s_event_change_play_method = BehaviorSubject.createDefault(1);
    private final BehaviorSubject<Locale> s_event_change_current_language = BehaviorSubject.createDefault(Locale.getDefault());

    private final PublishSubject<TN> s_tts_play_error = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_stage_blink_end = PublishSubject.create();
    private final PublishSubject<LinkAddress> sc_event_request_begin = PublishSubject.create();
    private final PublishSubject<LinkAddress> sc_event_request_end = PublishSubject.create();
    private final PublishSubject<LinkAddress> sc_event_line_changed = PublishSubject.create();
    private final PublishSubject<LinkAddress> sc_event_page_changed = PublishSubject.create();
    private final PublishSubject<LinkAddress> sc_event_book_changed = PublishSubject.create();
    private final PublishSubject<Integer> s_event_world_initialized = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_item_clicked = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_manual_play_begin = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_manual_play_end = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_start_ui = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_finish_ui = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_recall_success = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_recall_miss = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_page_finish = PublishSubject.create();
    private final PublishSubject<Integer> sc_event_over_scroll = PublishSubject.create();
    private final PublishSubject<Locale> sc_event_reject_play_system_stop = PublishSubject.create();
    private final PublishSubject<TN> s_recall_expired = PublishSubject.create();
    private final PublishSubject<Integer> sc_action_move_top = PublishSubject.create();
    private final PublishSubject<Integer> sc_action_move_bottom = PublishSubject.create();
    private final PublishSubject<Integer> sc_action_check_ui = PublishSubject.create();

    /**
     * mPlayPage and n_lineIdx point at the line being handled; n_lineIdx is a 0-based index into
     * mPlayPage's children and advances only after a line's wait.
     */
    private TN mRoot = null;
    private BookAddress mBook = null;
    private int n_playMethod = 1;
    private Locale mCurrentLanguage = Locale.getDefault();

    private boolean b_playing = false;
    private boolean b_paused = false;
    private TN mPlayPage = null;
    private int n_lineIdx = 0;
    private NodeCollection mStage = null;
    /**
     * True while a method-4 stage waits for an answer; cmd_recall_answer ignores answers at any
     * other time.
     */
    private boolean b_recall_open = false;
    /**
     * Gives each utterance a distinct id, so an onDone for an older utterance (for example "3"
     * after "4" has started) is ignored.
     */
    private int n_utterance = 0;
    private String mSpeakingId = null;
    private TN mSpeakingLine = null;
    /**
     * Run when the current utterance finishes. onDone takes it and clears the field before running
     * it, so a continuation that speaks again can install its own.
     */
    private Runnable mAfterSpeak = null;

    /**
     * The recall has timed out: the stage closes, the expected line is reported, and it is then
     * spoken and play continues just as after a correct answer.
     */
    private final Runnable mRecallExpired = new Runnable() {
        @Override
        public void run() {
            b_recall_open = false;
            s_recall_expired.onNext(mStage.get(0));
            speakPlayLine(mStage.get(0), getSetting(ThisDatabase.Companion.getInstance().getSetting_ar_sense__time()));
        }
    };

    public static World getInstance() {
        return mInstance;
    }

    /**
     * Replaces any earlier instance. The constructor registers the new World as AppTTS's listener,
     * so onDone and onError reach the newest World.
     */
    public static World createInstance(Context aContext) {
        mInstance = new World(aContext.getApplicationContext());
        return mInstance;
    }

    private World(Context aContext) {
        mContext = aContext;
        AppTTS.createInstance(aContext).setOnSpeakListener(this);
    }

    public BehaviorSubject<BookAddress> get_s_event_change_book() { return s_event_change_book; }
    public BehaviorSubject<TN> get_s_event_change_book_node() { return s_event_change_book_node; }
    public BehaviorSubject<PageAddress> get_s_event_change_page() { return s_event_change_page; }
    public BehaviorSubject<TN> get_s_event_change_line() { return s_event_change_line; }
    public BehaviorSubject<NodeCollection> get_s_event_change_current_stage() { return s_event_change_current_stage; }
    public BehaviorSubject<Integer> get_s_event_change_play_method() { return s_event_change_play_method; }
    public BehaviorSubject<Locale> get_s_event_change_current_language() { return s_event_change_current_language; }
    public PublishSubject<TN> get_s_tts_play_error() { return s_tts_play_error; }
    public PublishSubject<Integer> get_sc_event_stage_blink_end() { return sc_event_stage_blink_end; }
    public PublishSubject<LinkAddress> get_sc_event_request_begin() { return sc_event_request_begin; }
    public PublishSubject<LinkAddress> get_sc_event_request_end() { return sc_event_request_end; }
    public PublishSubject<LinkAddress> get_sc_event_line_changed() { return sc_event_line_changed; }
    public PublishSubject<LinkAddress> get_sc_event_page_changed() { return sc_event_page_changed; }
    public PublishSubject<LinkAddress> get_sc_event_book_changed() { return sc_event_book_changed; }
    public PublishSubject<Integer> get_s_event_world_initialized() { return s_event_world_initialized; }
    public PublishSubject<Integer> get_sc_event_item_clicked() { return sc_event_item_clicked; }
    public PublishSubject<Integer> get_sc_event_manual_play_begin() { return sc_event_manual_play_begin; }
    public PublishSubject<Integer> get_sc_event_manual_play_end() { return sc_event_manual_play_end; }
    public PublishSubject<Integer> get_sc_event_start_ui() { return sc_event_start_ui; }
    public PublishSubject<Integer> get_sc_event_finish_ui() { return sc_event_finish_ui; }
    public PublishSubject<Integer> get_sc_event_recall_success() { return sc_event_recall_success; }
    public PublishSubject<Integer> get_sc_event_recall_miss() { return sc_event_recall_miss; }
    public PublishSubject<Integer> get_sc_event_page_finish() { return sc_event_page_finish; }
    public PublishSubject<Integer> get_sc_event_over_scroll() { return sc_event_over_scroll; }
    public PublishSubject<Locale> get_sc_event_reject_play_system_stop() { return sc_event_reject_play_system_stop; }
    public PublishSubject<TN> get_recall_expired() { return s_recall_expired; }
    public PublishSubject<Integer> get_sc_action_move_top() { return sc_action_move_top; }
    public PublishSubject<Integer> get_sc_action_move_bottom() { return sc_action_move_bottom; }
    public PublishSubject<Integer> get_sc_action_check_ui() { return sc_action_check_ui; }

    /**
     * Posts to the main looper, so it can be called from any thread.
     */
    public void Toast(final String aText) {
        new Handler(Looper.getMainLooper()).post(() -> android.widget.Toast.makeText(mContext, aText, android.widget.Toast.LENGTH_SHORT).show());
    }

    public String get_AD_UNIT_ID() {
        return mContext.getString(R.string.ad_unit_id);
    }

    public String get_AD_UNIT_ID_INTER() {
        return mContext.getString(R.string.ad_unit_id_inter);
    }

    public int getPlayMethod() {
        return n_playMethod;
    }

    /**
     * Sets both the field and the subject, so getPlayMethod and subscribers agree.
     */
    public void setPlayMethod(int aMethod) {
        n_playMethod = aMethod;
        s_event_change_play_method.onNext(aMethod);
    }

    public boolean isPlaying() {
        return b_playing;
    }

    /**
     * If the data had no records, [1,1,1] has no node, so only request-begin fires before
     * world-initialized.
     */
    public void setRoot(TN aRoot) {
        mRoot = aRoot;
        request_setCurrentPage(new LinkAddress(1, 1, 1));
        s_event_world_initialized.onNext(1);
    }

    public TN getRoot() {
        return mRoot;
    }

    /**
     * Walks down from the root using 1-based indices after the leading 1. For [1,1,2], it takes
     * the root's child 0 and then that child's child 1. It returns null if the root is unset or
     * the address is null, empty or does not start with 1, and it stops as soon as a step yields
     * null.
     */
    public TN getNode(LinkAddress aAddress) {
        if ( null == mRoot || null == aAddress || 0 == aAddress.size() || 1 != aAddress.get(0) ) return null;
        TN node = mRoot;
        for (int i = 1; i < aAddress.size() && null != node; i++) {
            node = node.getChild(aAddress.get(i) - 1);
        }
        return node;
    }

    public void request_setCurrentPage(LinkAddress aAddress) {
        // Request-begin fires first, even when the address resolves to nothing and the method
        // returns early.
        sc_event_request_begin.onNext(aAddress);
        TN page = getNode(aAddress);
        if ( null == page ) return;
        LinkAddress bookAddress = aAddress.parentAddress();
        if ( null == bookAddress ) return;
        // A page's parent address is its book. A new BookAddress is made only when that address
        // differs from the current book, while the book subject is re-emitted on every call that
        // gets this far.
        boolean b_new_book = null == mBook || !mBook.getAddress().equals(bookAddress);
        if ( b_new_book ) mBook = new BookAddress(getNode(bookAddress));
        s_event_change_book.onNext(mBook);
        if ( b_new_book ) {
            s_event_change_book_node.onNext(mBook.getNode());
            sc_event_book_changed.onNext(bookAddress);
        }
        s_event_change_page.onNext(new PageAddress(page));
        sc_event_page_changed.onNext(page.getAddress());
        // Moves the current line to the page's first child; a page without children leaves the
        // previous line selected.
        if ( page.hasChildren() ) setCurrentLine(page.getChild(0));
    }

    public void bookChanged(LinkAddress aAddress) {
        sc_event_book_changed.onNext(aAddress);
    }

    public void fireEventStartUI(int aFlag) {
        sc_event_start_ui.onNext(aFlag);
    }

    public void fireEventRequestEnd(LinkAddress aAddress) {
        sc_event_request_end.onNext(aAddress);
    }

    public void fireStageBlinkEnd() {
        sc_event_stage_blink_end.onNext(1);
    }

    public void fireActionCheckUI(int aFlag) {
        sc_action_check_ui.onNext(aFlag);
    }

    public void fireActionMoveTop() {
        sc_action_move_top.onNext(1);
    }

    public void fireActionMoveBottom() {
        sc_action_move_bottom.onNext(1);
    }

    /**
     * Adds 2 to the stored zoom; setZoom clamps the result, so a zoom of 40 stays 40.
     */
    public void action_zoom_in() {
        ThisDatabase db = ThisDatabase.Companion.getInstance();
        db.setZoom(db.getSetting_zoom().getValue1() + 2);
    }

    public void action_zoom_out() {
        ThisDatabase db = ThisDatabase.Companion.getInstance();
        db.setZoom(db.getSetting_zoom().getValue1() - 2);
    }

    /**
     * Each word's first letter, its other letters as underscores: "Hello world" gives "H____ w____".
     */
    public String getCueDataString(TN aNode) {
        // Letters and digits after a word's first character become underscores, while punctuation
        // is kept, so "don't" gives "d__'_". Whitespace is copied and starts a new word.
        if ( null == aNode || null == aNode.getFirstData() ) return "";
        StringBuilder cue = new StringBuilder();
        boolean b_word_start = true;
        for (char c : aNode.getFirstData().toCharArray()) {
            if ( Character.isWhitespace(c) ) {
                cue.append(c);
                b_word_start = true;
            } else {
                cue.append(b_word_start || !Character.isLetterOrDigit(c) ? c : '_');
                b_word_start = false;
            }
        }
        return cue.toString();
    }

    public void cmd_item_clicked(TN aLine) {
        // Works only in method 1 and only when not playing. A line with children is selected as a
        // page instead of being spoken. A leaf is made current and spoken, and manual-play-end
        // fires when onDone reports the end of its speech.
        if ( null == aLine || 1 != n_playMethod || b_playing ) return;
        if ( aLine.hasChildren() ) {
            request_setCurrentPage(aLine.getAddress());
            return;
        }
        if ( !setLanguage() ) return;
        setCurrentLine(aLine);
        sc_event_item_clicked.onNext(1);
        sc_event_manual_play_begin.onNext(1);
        // This method does not call cancelPending. Because speak replaces mSpeakingId, clicking
        // during an earlier manual utterance means that utterance's end event never fires.
        speak(aLine, () -> sc_event_manual_play_end.onNext(1));
    }

    public void cmd_recall_answer(TN aChosen) {
        // Only the stage's first entry, the line being recalled, is correct. A wrong choice emits
        // a miss and keeps both the stage and the timer running.
        if ( !b_recall_open ) return;
        TN line = mStage.get(0);
        if ( !line.getAddress().equals(aChosen.getAddress()) ) {
            sc_event_recall_miss.onNext(1);
            return;
        }
        b_recall_open = false;
        // The expiry timer is removed so that it cannot fire after a correct answer and speak the
        // line a second time.
        mHandler.removeCallbacks(mRecallExpired);
        sc_event_recall_success.onNext(1);
        speakPlayLine(line, getSetting(ThisDatabase.Companion.getInstance().getSetting_ar_sense__time()));
    }

    /**
     * Plays from aRequestPage to the end of its book (method 1: that page alone). Methods 1 and 3
     * announce that page as a page request does, so that UI_app's pager and titles follow. Method 4
     * does not need to: UI_app only stores page events then, and puts its pager and title on the
     * current page when Stop returns it to method 1.
     */
    public void cmd_action_play(LinkAddress aRequest, LinkAddress aRequestPage) {
        // Drops the waits and the pending continuation of any earlier play, so that play's
        // callbacks no longer advance anything.
        cancelPending();
        // A missing or unsupported language rejects the play before b_playing is set.
        if ( !setLanguage() ) return;
        TN page = getNode(aRequestPage);
        if ( null == page ) return;
        b_playing = true;
        if ( 4 != n_playMethod ) request_setCurrentPage(aRequestPage);
        playPage(page);
    }

    public void cmd_action_stop() {
        cancelPending();
        AppTTS.getInstance().initQueue("");
        b_playing = false;
        // Going back to method 1 also emits on the play-method subject.
        setPlayMethod(1);
    }

    public void cmd_action_pause(TN aLine) {
        // Ignored when not playing. If aLine is a child of the playing page, play resumes there:
        // the 1-based getIndex minus 1 gives the 0-based n_lineIdx. Otherwise resume replays the
        // line that was cut off, because n_lineIdx has not yet advanced.
        if ( !b_playing ) return;
        cancelPending();
        AppTTS.getInstance().initQueue("");
        if ( null != aLine && mPlayPage.getAddress().isParentAddress(aLine.getAddress()) ) {
            n_lineIdx = aLine.getIndex() - 1;
        }
        b_paused = true;
    }

    public void cmd_action_resume() {
        // cancelPending clears b_paused, so resume does nothing after a stop or a new play.
        if ( !b_paused ) return;
        b_paused = false;
        playLine();
    }

    @Override
    public void onDone(String aUtteranceId) {
        // Ignores ids from stale utterances and any callback arriving after cancelPending has
        // cleared mSpeakingId.
        if ( null == mSpeakingId || !mSpeakingId.equals(aUtteranceId) ) return;
        mSpeakingId = null;
        Runnable after = mAfterSpeak;
        mAfterSpeak = null;
        after.run();
    }

    @Override
    public void onError(String aUtteranceId) {
        // An error is reported with its line and then treated as done, so playback still advances.
        if ( null == mSpeakingId || !mSpeakingId.equals(aUtteranceId) ) return;
        s_tts_play_error.onNext(mSpeakingLine);
        onDone(aUtteranceId);
    }

    /**
     * Returns false after emitting the rejected locale when data is missing or the language is
     * unsupported; every other state counts as usable.
     */
    private boolean setLanguage() {
        int state = AppTTS.getInstance().setLanguage(mCurrentLanguage);
        if ( TextToSpeech.LANG_MISSING_DATA == state || TextToSpeech.LANG_NOT_SUPPORTED == state ) {
            sc_event_reject_play_system_stop.onNext(mCurrentLanguage);
            return false;
        }
        return true;
    }

    private void setCurrentLine(TN aLine) {
        // The line subject updates before the address event fires.
        s_event_change_line.onNext(aLine);
        sc_event_line_changed.onNext(aLine.getAddress());
    }

    private void speak(TN aLine, Runnable aAfterSpeak) {
        n_utterance++;
        mSpeakingId = Integer.toString(n_utterance);
        mSpeakingLine = aLine;
        mAfterSpeak = aAfterSpeak;
        AppTTS.getInstance().speak(aLine.getFirstData(), mSpeakingId);
    }

    /**
     * The wait starts when the speech ends. With a sense time of 2000, the next line begins 2 s
     * after onDone.
     */
    private void speakPlayLine(TN aLine, int aWaitMs) {
        speak(aLine, () -> mHandler.postDelayed(() -> {
            n_lineIdx++;
            playLine();
        }, aWaitMs));
    }

    private void cancelPending() {
        // Removes every runnable posted on mHandler; clearing mSpeakingId makes onDone ignore the
        // utterance already in flight.
        mHandler.removeCallbacksAndMessages(null);
        mSpeakingId = null;
        mAfterSpeak = null;
        b_recall_open = false;
        b_paused = false;
    }

    private void playPage(TN aPage) {
        mPlayPage = aPage;
        n_lineIdx = 0;
        playLine();
    }

    private void playLine() {
        // A null child means the index has run past the page's children, which ends the page.
        TN line = mPlayPage.getChild(n_lineIdx);
        if ( null == line ) {
            endPage();
            return;
        }
        ThisDatabase db = ThisDatabase.Companion.getInstance();
        if ( 4 != n_playMethod ) {
            setCurrentLine(line);
            speakPlayLine(line, getSetting(db.getSetting_as_sense_time()));
            return;
        }
        // The stage lists the current line first, followed by the page's other lines in page
        // order. Blink-end fires at once, and the recall timer waits ar_recall_time, 5000 ms by
        // default.
        mStage = new NodeCollection();
        mStage.add(line);
        for (TN other : mPlayPage.getChildren()) {
            if ( other != line ) mStage.add(other);
        }
        s_event_change_current_stage.onNext(mStage);
        setCurrentLine(line);
        sc_event_stage_blink_end.onNext(1);
        b_recall_open = true;
        mHandler.postDelayed(mRecallExpired, getSetting(db.getSetting_ar_recall_time()));
    }

    private void endPage() {
        sc_event_page_finish.onNext(1);
        // Method 1 plays a single page, so playing ends here with no margin.
        if ( 1 == n_playMethod ) {
            b_playing = false;
            return;
        }
        // After the margin, the address with its last entry raised by one is tried. When it has no
        // node, play ends through cmd_action_stop, which also resets the method to 1.
        mHandler.postDelayed(() -> {
            LinkAddress next = new LinkAddress(mPlayPage.getAddress());
            next.setLast(next.getIndex() + 1);
            TN page = getNode(next);
            if ( null == page ) {
                cmd_action_stop();
                return;
            }
            request_setCurrentPage(next);
            playPage(page);
        }, getSetting(ThisDatabase.Companion.getInstance().getSetting_as_time_margin_between_page()));
    }

    /**
     * A missing setting reads as 0, so a missing wait runs the next step with no delay.
     */
    private static int getSetting(TSETTING aSetting) {
        return null == aSetting ? 0 : aSetting.getValue1();
    }
}
