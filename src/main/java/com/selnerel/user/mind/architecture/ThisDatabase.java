/*
 * Keeps named integer settings in one SQLite table, mirrors some of them into RxJava subjects, and
 * parses the text data asset into TN objects that it hands to World. The Companion holds the
 * single instance, so createInstance must run before getInstance returns non-null. The constructor
 * already reads four settings, which opens the database and, on first launch, runs onCreate's
 * seeding before any subject gets a value. Setters write the table first and only some then push
 * the value to a subject. loadData runs off the main thread, reports progress through the two
 * count subjects, and posts the finished root to World on the main looper before world-created
 * becomes 1.
 */
package com.selnerel.user.mind.architecture;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.TN;
import com.selnerel.user.mind.entity.TSETTING;
import com.selnerel.user.mind.util.Some;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The settings (name, integer value) in SQLite, their subjects, and the load of the data asset
 * into the tree that World holds.
 */
public class ThisDatabase extends SQLiteOpenHelper {
    /**
     * setZoom clamps to these bounds; ZOOM_DEFAULT is the zoom row written when the table is first
     * created.
     */
    public static final int ZOOM_MIN = 12;
    public static final int ZOOM_MAX = 40;
    public static final int ZOOM_DEFAULT = 20;

    private static final String DATABASE_NAME = "mind.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SETTING = "setting";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE1 = "value1";
    /**
     * loadData parses the data asset; onCreate applies the colour theme asset once, on first
     * creation.
     */
    private static final String DATA_ASSET = "data/data.txt";
    private static final String FIRST_COLOR_THEME = "settings/color_theme_1.json";

    /**
     * getInstance returns null until createInstance has run, and each createInstance call replaces
     * the held helper with a new one.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private ThisDatabase mInstance = null;

        private Companion() {
        }

        public ThisDatabase getInstance() {
            return mInstance;
        }

        public ThisDatabase createInstance(Context aContext) {
            // Only the application context is kept, so the helper does not hold on to the Activity
            // or Service that was passed in.
            mInstance = new ThisDatabase(aContext.getApplicationContext());
            return mInstance;
        }
    }

    private final Context mContext;

    /**
     * loadData's progress: first the total record count, then the running count after each record.
     */
    private final BehaviorSubject<Long> sc_total_number_of_data = BehaviorSubject.create();
    private final BehaviorSubject<Long> sc_read_number_of_data = BehaviorSubject.create();
    /**
     * Starts at 0, so subscribers see the not-yet-created state at once; it becomes 1 only after
     * World has received the root.
     */
    private final BehaviorSubject<Integer> sc_world_created = BehaviorSubject.createDefault(0);
    /**
     * Publish subjects reach only the subscribers present when they fire; nothing is replayed.
     */
    private final PublishSubject<Integer> sc_event_change_zoom = PublishSubject.create();
    private final PublishSubject<LinkAddress> s_event_request_end = PublishSubject.create();
    /**
     * The constructor seeds these from the table. set_color_theme_json re-emits the first three,
     * and setSetting_as_show_sense_cue re-emits the fourth.
     */
    private final BehaviorSubject<TSETTING> sc_value_ve_background_color;
    private final BehaviorSubject<TSETTING> sc_value_ve_normal_foreground_color;
    private final BehaviorSubject<TSETTING> sc_value_ve_active_foreground_color;
    private final BehaviorSubject<TSETTING> sc_value_as_show_sense_cue;

    private ThisDatabase(Context aContext) {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = aContext;
        // These reads open the database, so on first launch onCreate has already seeded the
        // defaults and the theme before these initial values are read.
        sc_value_ve_background_color = BehaviorSubject.createDefault(getSetting_ve_background_color());
        sc_value_ve_normal_foreground_color = BehaviorSubject.createDefault(getSetting_ve_normal_foreground_color());
        sc_value_ve_active_foreground_color = BehaviorSubject.createDefault(getSetting_ve_active_foreground_color());
        sc_value_as_show_sense_cue = BehaviorSubject.createDefault(getSetting_as_show_sense_cue());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so each setting has at most one row; put relies on this to
        // replace a row in place.
        db.execSQL("CREATE TABLE " + TABLE_SETTING + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, "
                + COLUMN_VALUE1 + " INTEGER NOT NULL)");
        put(db, "as_shape", 1);
        put(db, "as_show_sense_cue", 1);
        put(db, "as_sense_time", 2000);
        put(db, "as_time_margin_between_page", 2000);
        put(db, "ar_sense__time", 2000);
        put(db, "ar_recall_time", 5000);
        put(db, "zoom", ZOOM_DEFAULT);
        // Uses the db passed in to onCreate. The helper's own getWritableDatabase cannot be called
        // while that database is still being created.
        put_color_theme(db, FIRST_COLOR_THEME);
    }

    /**
     * Empty, so an existing file keeps its rows as they are after a version change; the default
     * rows are written only by onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void put(SQLiteDatabase db, String aName, int aValue1) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, aName);
        values.put(COLUMN_VALUE1, aValue1);
        // CONFLICT_REPLACE makes this an upsert. For example, put("zoom", 22) after the seeded 20
        // leaves a single zoom row holding 22.
        db.insertWithOnConflict(TABLE_SETTING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no row has that name; World maps such a null to 0 through its getSetting.
     */
    private TSETTING get(String aName) {
        Cursor c = getReadableDatabase().query(TABLE_SETTING, new String[]{COLUMN_VALUE1},
                COLUMN_NAME + " = ?", new String[]{aName}, null, null, null);
        try {
            if ( !c.moveToFirst() ) return null;
            return new TSETTING(aName, c.getInt(0));
        } finally {
            c.close();
        }
    }

    /**
     * Returns a TSETTING built from the arguments; the row is not read back.
     */
    private TSETTING set(String aName, int aValue1) {
        put(getWritableDatabase(), aName, aValue1);
        return new TSETTING(aName, aValue1);
    }

    /**
     * Each key "n_X" of the theme is stored as "ve_X": colours (keys ending in "_color") are ARGB
     * hex strings, the rest integers.
     */
    private boolean put_color_theme(SQLiteDatabase db, String aAssetName) {
        try {
            JSONObject obj = new JSONObject(Some.readAsset(mContext, aAssetName));
            // All theme rows commit together. setTransactionSuccessful is reached only after every
            // key has been written, so a JSONException from getString partway through lets
            // endTransaction roll back the rows already put.
            db.beginTransaction();
            try {
                Iterator<String> keys = obj.keys();
                while ( keys.hasNext() ) {
                    String key = keys.next();
                    String value = obj.getString(key);
                    // A _color value is parsed as base 16 into a long and narrowed to int, keeping
                    // its 32 bits. For example, "FF000000" gives 4278190080L, which narrows to
                    // -16777216. Values of other keys must parse as decimal ints.
                    int n_value = key.endsWith("_color") ? (int)Long.parseLong(value, 16) : Integer.parseInt(value);
                    put(db, "ve_" + key.substring(2), n_value);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Returns false only when the asset read or the JSON parse fails; set_color_theme_json
            // then leaves its subjects unchanged.
            return true;
        } catch (JSONException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The outline, size and method keys are rewritten as well, but they have no subjects, so
     * readers see the new values through their getters.
     */
    public void set_color_theme_json(String aAssetName) {
        if ( !put_color_theme(getWritableDatabase(), aAssetName) ) return;
        sc_value_ve_background_color.onNext(getSetting_ve_background_color());
        sc_value_ve_normal_foreground_color.onNext(getSetting_ve_normal_foreground_color());
        sc_value_ve_active_foreground_color.onNext(getSetting_ve_active_foreground_color());
    }

    /**
     * Blocking. Records are the non-blank lines of the data asset; a line's depth is its number of
     * leading TABs. UI_app's top level is one untitled book [1,1], so the records of depth 0 are its
     * pages [1,1,p]. The tree goes to World, then world-created 1, on the main looper.
     */
    public void loadData() {
        // An unreadable asset ends the load silently: no counts are emitted and world-created
        // stays 0.
        String text;
        try {
            text = Some.readAsset(mContext, DATA_ASSET);
        } catch (IOException e) {
            return;
        }
        ArrayList<String> records = new ArrayList<>();
        // Splitting is on \n only, so a trailing \r from CRLF text is kept on the record until
        // trim removes it from the stored text. Blank and whitespace-only lines are dropped and
        // never counted.
        for (String line : text.split("\n")) {
            if ( !line.trim().isEmpty() ) records.add(line);
        }
        // The total is emitted before parsing starts, so progress can be shown as n_read out of
        // this number.
        sc_total_number_of_data.onNext((long)records.size());
        // The root is [1] and the book is [1,1]; World.getNode only resolves addresses that start
        // with 1.
        final TN root = new TN(new LinkAddress(1), "");
        TN book = new TN(new LinkAddress(1, 1), "");
        root.addChild(book);
        // parents.get(k) is the parent for a record of depth k: index 0 is the book, and after a
        // record of depth d the list is cut to d+1 entries and that record is appended. A record
        // can therefore be at most one level deeper than the record before it.
        ArrayList<TN> parents = new ArrayList<>();
        parents.add(book);
        long n_read = 0;
        for (String record : records) {
            // Only TABs count toward depth, so lines indented with spaces are depth 0. The loop
            // ends because every kept record has a non-whitespace character.
            int depth = 0;
            while ( record.charAt(depth) == '\t' ) depth++;
            // Example with records "A", "\tB", "\tC", "D": A gets [1,1,1], B gets [1,1,1,1], C
            // gets [1,1,1,2] because A already has one child, and D gets [1,1,2]. Child positions
            // are 1-based (child count + 1).
            TN parent = parents.get(depth);
            LinkAddress address = new LinkAddress(parent.getAddress());
            address.addLast(parent.getChildCount() + 1);
            TN node = new TN(address, record.trim());
            parent.addChild(node);
            while ( parents.size() > depth + 1 ) parents.remove(parents.size() - 1);
            parents.add(node);
            // Emitted on the loading thread, so subscribers receive these counts there unless they
            // observe on another scheduler.
            sc_read_number_of_data.onNext(++n_read);
        }
        // World's state changes only on the main looper, so the root is posted there. setRoot runs
        // before world-created 1, so a subscriber reacting to 1 finds the first page already
        // selected.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                World.getInstance().setRoot(root);
                sc_world_created.onNext(1);
            }
        });
    }

    public BehaviorSubject<Long> getScTotalNumberOfData() {
        return sc_total_number_of_data;
    }

    public BehaviorSubject<Long> getScReadNumberOfData() {
        return sc_read_number_of_data;
    }

    public BehaviorSubject<Integer> getScWorldCreated() {
        return sc_world_created;
    }

    public BehaviorSubject<TSETTING> get_sc_value_ve_background_color() {
        return sc_value_ve_background_color;
    }

    public BehaviorSubject<TSETTING> get_sc_value_ve_normal_foreground_color() {
        return sc_value_ve_normal_foreground_color;
    }

    public BehaviorSubject<TSETTING> get_sc_value_ve_active_foreground_color() {
        return sc_value_ve_active_foreground_color;
    }

    public BehaviorSubject<TSETTING> get_sc_value_as_show_sense_cue() {
        return sc_value_as_show_sense_cue;
    }

    public PublishSubject<Integer> get_sc_event_change_zoom() {
        return sc_event_change_zoom;
    }

    public PublishSubject<LinkAddress> get_s_event_request_end() {
        return s_event_request_end;
    }

    /**
     * Clamps before storing and emitting: 42 becomes 40 and 10 becomes 12. The event carries the
     * clamped value and fires even when that value equals the stored one.
     */
    public void setZoom(int aZoom) {
        int n_zoom = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, aZoom));
        set("zoom", n_zoom);
        sc_event_change_zoom.onNext(n_zoom);
    }

    /**
     * Each getter queries the table on every call and returns null when the row is absent; the ve_
     * rows exist only for keys that the theme JSON supplied.
     */
    public TSETTING getSetting_zoom() { return get("zoom"); }

    public TSETTING getSetting_ve_background_color() { return get("ve_background_color"); }
    public TSETTING getSetting_ve_normal_foreground_color() { return get("ve_normal_foreground_color"); }
    public TSETTING getSetting_ve_active_foreground_color() { return get("ve_active_foreground_color"); }
    public TSETTING getSetting_ve_normal_outline_color() { return get("ve_normal_outline_color"); }
    public TSETTING getSetting_ve_active_outline_color() { return get("ve_active_outline_color"); }
    public TSETTING getSetting_ve_normal_outline_size() { return get("ve_normal_outline_size"); }
    public TSETTING getSetting_ve_active_outline_size() { return get("ve_active_outline_size"); }
    public TSETTING getSetting_ve_normal_color_method() { return get("ve_normal_color_method"); }
    public TSETTING getSetting_ve_active_color_method() { return get("ve_active_color_method"); }
    public TSETTING getSetting_ve_normal_outline_size_method() { return get("ve_normal_outline_size_method"); }
    public TSETTING getSetting_ve_active_outline_size_method() { return get("ve_active_outline_size_method"); }
    public TSETTING getSetting_ve_normal_outline_color_method() { return get("ve_normal_outline_color_method"); }
    public TSETTING getSetting_ve_active_outline_color_method() { return get("ve_active_outline_color_method"); }
    public TSETTING getSetting_ve_active_color_random_dynamic_number() { return get("ve_active_color_random_dynamic_number"); }
    public TSETTING getSetting_ve_active_color_random_dynamic_speed_ratio() { return get("ve_active_color_random_dynamic_speed_ratio"); }
    public TSETTING getSetting_as_shape() { return get("as_shape"); }
    public TSETTING getSetting_as_show_sense_cue() { return get("as_show_sense_cue"); }
    public TSETTING getSetting_as_sense_time() { return get("as_sense_time"); }
    public TSETTING getSetting_as_time_margin_between_page() { return get("as_time_margin_between_page"); }
    public TSETTING getSetting_ar_sense__time() { return get("ar_sense__time"); }
    public TSETTING getSetting_ar_recall_time() { return get("ar_recall_time"); }

    /**
     * These setters only write the row and emit nothing, so readers see the change on their next
     * getter call.
     */
    public void setSetting_as_sense_time(int aValue) { set("as_sense_time", aValue); }
    public void setSetting_as_time_margin_between_page(int aValue) { set("as_time_margin_between_page", aValue); }
    public void setSetting_as_shape(int aValue) { set("as_shape", aValue); }
    public void setSetting_ar_recall_time(int aValue) { set("ar_recall_time", aValue); }
    public void setSetting_ar_sense__time(int aValue) { set("ar_sense__time", aValue); }

    /**
     * Unlike the setters above, this one pushes the written value to its subject.
     */
    public void setSetting_as_show_sense_cue(int aValue) {
        sc_value_as_show_sense_cue.onNext(set("as_show_sense_cue", aValue));
    }
}
