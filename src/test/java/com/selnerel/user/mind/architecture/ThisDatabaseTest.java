/*
 * Robolectric tests of ThisDatabase: the seeded settings of a fresh database, a JSON colour theme
 * applied from assets, the background load that builds World, the count and creation streams of
 * loadData, and zoom clamping. Each setting is checked through its getSetting_* record, through
 * the matching sc_value stream whose getValue holds the latest emission, or through both.
 */
package com.selnerel.user.mind.architecture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnerel.user.mind.entity.LinkAddress;
import com.selnerel.user.mind.entity.TSETTING;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class ThisDatabaseTest {
    private ThisDatabase db;

    @Before
    public void setUp() {
        // Tests use the instance that getInstance returns; the loadData test swaps in a fresh one
        // from createInstance.
        db = ThisDatabase.Companion.getInstance();
    }

    @Test
    public void freshDatabaseHoldsSeededSettings() {
        // Expected seeds are 2000 ms timings except a 5000 ms recall time, shape 1, zoom 20, an
        // opaque white background and a dark grey foreground.
        assertEquals(2000, db.getSetting_as_sense_time().getValue1());
        assertEquals(2000, db.getSetting_as_time_margin_between_page().getValue1());
        assertEquals(2000, db.getSetting_ar_sense__time().getValue1());
        assertEquals(5000, db.getSetting_ar_recall_time().getValue1());
        assertEquals(1, db.getSetting_as_shape().getValue1());
        assertEquals(20, db.getSetting_zoom().getValue1());
        assertEquals(0xFFFFFFFF, db.getSetting_ve_background_color().getValue1());
        assertEquals(0xFF212121, db.get_sc_value_ve_normal_foreground_color().getValue().getValue1());
        assertEquals(1, db.get_sc_value_as_show_sense_cue().getValue().getValue1());

        // Writing a setting must change both the stored record and the stream's current value to
        // 0.
        db.setSetting_as_show_sense_cue(0);
        assertEquals(0, db.get_sc_value_as_show_sense_cue().getValue().getValue1());
        assertEquals(0, db.getSetting_as_show_sense_cue().getValue1());
    }

    @Test
    public void colorThemeIsStoredAndEmitted() {
        // test() subscribes at once and receives the stream's current value, which is why one
        // theme change below leads to two values in total.
        TestObserver<TSETTING> bg = db.get_sc_value_ve_background_color().test();
        db.set_color_theme_json("settings/color_theme_2.json");
        assertEquals(0xFF121212, db.getSetting_ve_background_color().getValue1());
        assertEquals(0xFFE0E0E0, db.getSetting_ve_normal_foreground_color().getValue1());
        assertEquals(0xFFFF8F00, db.getSetting_ve_active_outline_color().getValue1());
        assertEquals(4, db.getSetting_ve_active_outline_size().getValue1());
        assertEquals(10, db.getSetting_ve_active_color_random_dynamic_speed_ratio().getValue1());
        assertEquals(0xFFFFD54F, db.get_sc_value_ve_active_foreground_color().getValue().getValue1());
        bg.assertValueCount(2);
        assertEquals(0xFF121212, bg.values().get(1).getValue1());

        // A theme asset that can't be opened changes nothing: there is no new emission and the
        // background keeps the earlier theme.
        db.set_color_theme_json("settings/missing.json");
        bg.assertValueCount(2);
        assertEquals(0xFF121212, db.getSetting_ve_background_color().getValue1());
    }

    @Test
    public void startLoadsTheWorld() throws InterruptedException {
        // Waits at most 500 rounds of drain plus a 10 ms sleep, about 5 s, for the world before
        // asserting it exists.
        for (int i = 0; i < 500 && 1 != db.getScWorldCreated().getValue(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, (int) db.getScWorldCreated().getValue());
        World world = World.getInstance();
        // Addresses are 1-based index paths from the root. A path past the last child, such as a
        // fifth line or a fourth child, yields null instead of throwing.
        assertEquals(1, world.getNode(new LinkAddress(1)).getChildCount());
        assertEquals("Nature", world.getNode(new LinkAddress(1, 1, 1)).getFirstData());
        assertEquals("The Forest", world.getNode(new LinkAddress(1, 1, 1, 1)).getFirstData());
        assertEquals("Tall trees stand close together.", world.getNode(new LinkAddress(1, 1, 1, 1, 1)).getFirstData());
        assertEquals(3, world.getNode(new LinkAddress(1, 1, 1, 1, 2)).getChildCount());
        assertEquals("Ants carry food along narrow paths.", world.getNode(new LinkAddress(1, 1, 1, 1, 2, 3)).getFirstData());
        assertEquals("Moss grows on the north side of stones.", world.getNode(new LinkAddress(1, 1, 1, 1, 3)).getFirstData());
        assertEquals("Strange fish carry lamps of their own.", world.getNode(new LinkAddress(1, 1, 3, 3, 4)).getFirstData());
        assertNull(world.getNode(new LinkAddress(1, 1, 1, 1, 5)));
        assertNull(world.getNode(new LinkAddress(1, 1, 4)));
    }

    @Test
    public void loadEmitsTotalThenReadCountsThenWorldCreated() {
        // A fresh instance keeps these counts apart from any load the shared instance has already
        // run.
        db = ThisDatabase.Companion.createInstance(RuntimeEnvironment.getApplication());
        TestObserver<Long> total = db.getScTotalNumberOfData().test();
        TestObserver<Long> read = db.getScReadNumberOfData().test();
        TestObserver<Integer> created = db.getScWorldCreated().test();
        db.loadData();
        // The total 54 and the read counts 1 through 54, one per item, are all emitted during the
        // loadData call itself, while world-created has so far only replayed its 0.
        total.assertValues(54L);
        assertEquals(54, read.valueCount());
        assertEquals(1L, (long) read.values().get(0));
        assertEquals(54L, (long) read.values().get(53));
        created.assertValues(0);
        // The 1 for world-created is posted to the main looper and appears only after the looper
        // is drained.
        shadowOf(Looper.getMainLooper()).idle();
        created.assertValues(0, 1);
        assertEquals(3, World.getInstance().getNode(new LinkAddress(1, 1)).getChildCount());
    }

    @Test
    public void zoomStopsAtItsBounds() {
        TestObserver<Integer> zoom = db.get_sc_event_change_zoom().test();
        // Out-of-range zoom is clamped to ZOOM_MAX or ZOOM_MIN. The change stream emits the
        // clamped value and replays nothing on subscribe, so exactly two values appear.
        db.setZoom(ThisDatabase.ZOOM_MAX + 5);
        assertEquals(ThisDatabase.ZOOM_MAX, db.getSetting_zoom().getValue1());
        db.setZoom(ThisDatabase.ZOOM_MIN - 5);
        assertEquals(ThisDatabase.ZOOM_MIN, db.getSetting_zoom().getValue1());
        zoom.assertValues(ThisDatabase.ZOOM_MAX, ThisDatabase.ZOOM_MIN);
    }
}
