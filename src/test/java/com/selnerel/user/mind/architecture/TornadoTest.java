/*
 * Checks Tornado's update ticker while Robolectric's main looper is advanced by hand. After ready
 * and start at 4 Hz it emits a count starting from 1, and stop halts it. A later start counts from
 * 1 again. After clean, the subscription made earlier receives nothing, even after ready and
 * start.
 */
package com.selnerel.user.mind.architecture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TornadoTest {
    @Test
    public void ticksOnlyWhileStarted() {
        Tornado tornado = new Tornado();
        List<Integer> ticks = new ArrayList<>();
        tornado.get_sc_action_update().subscribe(ticks::add);
        tornado.setFrequencyHz_update(4.0f);
        tornado.ready();
        tornado.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // At 4 Hz a tick falls every 250 ms, so 1000 ms of looper time gives 1, 2, 3, 4.
        assertEquals(List.of(1, 2, 3, 4), ticks);
        tornado.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(4, ticks.size());
        tornado.start();
        // A second start on a running ticker doesn't double the rate: 500 ms still gives two
        // ticks, counted again from 1.
        tornado.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of(1, 2, 3, 4, 1, 2), ticks);
        tornado.clean();
        tornado.ready();
        tornado.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(6, ticks.size());
    }
}
