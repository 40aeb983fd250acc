/*
 * Robolectric tests of OutlineTextView's drawing. A Canvas subclass records each paint call as its
 * style and hex colour instead of drawing. In the normal state only the background and the filled
 * text appear, and pressing adds an active outline stroke. A random dynamic outline steps through
 * colours taken from Some.mRandom.
 */
package com.selnerel.user.mind.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;

import com.selnerel.user.mind.util.Some;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class OutlineTextViewTest {
    final List<String> drawn = new ArrayList<>();
    OutlineTextView v;

    /**
     * drawText calls record the paint's style and ARGB in hex, and drawRect calls record BG and
     * the colour, so one draw becomes a list such as BG ffffffff, FILL ff212121.
     */
    class Recorder extends Canvas {
        void rec(Paint p) { drawn.add(p.getStyle() + " " + Integer.toHexString(p.getColor())); }
        @Override public void drawText(String t, float x, float y, Paint p) { rec(p); }
        @Override public void drawText(CharSequence t, int s, int e, float x, float y, Paint p) { rec(p); }
        @Override public void drawRect(float l, float t, float r, float b, Paint p) { drawn.add("BG " + Integer.toHexString(p.getColor())); }
    }

    List<String> draw() {
        drawn.clear();
        v.draw(new Recorder());
        return drawn;
    }

    @Before
    public void setUp() {
        v = new OutlineTextView(RuntimeEnvironment.getApplication());
        v.setText("Light");
        v.set_background_color(0xFFFFFFFF);
        v.set_normal_text_color(0xFF212121);
        v.set_active_text_color(0xFF1565C0);
        v.set_outline_normal_color(0xFFBDBDBD);
        v.set_outline_active_color(0xFF90CAF9);
        v.set_outline_normal_size_method(1);
        v.set_outline_active_size_method(2);
        v.set_outline_active_size(4);
        v.set_text_mode(1);
        v.measure(0, 0);
        v.layout(0, 0, 200, 50);
    }

    @Test
    public void drawsNormalThenActiveColoursWhilePressed() {
        // Normal outline size method 1 draws no stroke. Pressed, active size method 2 with size 4
        // draws a stroke in the active outline colour before the fill.
        assertEquals(List.of("BG ffffffff", "FILL ff212121"), draw());
        v.setPressed(true);
        assertEquals(List.of("BG ffffffff", "STROKE ff90caf9", "FILL ff1565c0"), draw());
        // Active colour method 1 fills with the colour given to setTextColor instead of the active
        // text colour.
        v.set_active_color_method(1);
        v.setTextColor(Color.RED);
        assertEquals("FILL ffff0000", draw().get(2));
    }

    @Test
    public void randomDynamicMovesThroughRandomColours() {
        // Seeding Some.mRandom and a second Random with 7 lets the test predict the three colours,
        // each built from three nextInt(256) calls in red, green, blue order.
        Some.mRandom = new Random(7);
        v.set_outline_normal_size_method(2);
        v.set_outline_normal_size(2);
        v.set_outline_normal_color_method(3);
        v.set_outline_color_random_dynamic_number(3);
        Random r = new Random(7);
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) c[i] = Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256));
        assertEquals("STROKE " + Integer.toHexString(c[0]), draw().get(1));
        // The outline advances one colour per second here: +1 s gives c[1], and +3 s in total
        // wraps to index 3 mod 3 = 0, so c[0] again.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        assertEquals("STROKE " + Integer.toHexString(c[1]), draw().get(1));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2000);
        assertEquals("STROKE " + Integer.toHexString(c[0]), draw().get(1));
    }
}
