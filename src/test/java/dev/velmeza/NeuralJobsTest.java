/*
 * Builds a network in which a sensor watches a vat and two fibers lead to a relay facing a
 * stomach. It checks the messages shown when the sensor and relay are used, and the stomach's
 * state and reason in show output. It then checks the strongest signal across fibers, and that
 * redstone blocks pause a stomach, a duct and a conveyor line.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J13: neural sensors, nerve fibers and relays, and redstone pausing machines. */
class NeuralJobsTest {
    /** A vat a quarter full, a sensor facing it, two fibers to a relay facing a stomach that digests potatoes. */
    static final String NET = """
            place 20 65 0 velmeza:nutrient_vat north
            place 20 65 1 velmeza:neural_sensor north
            place 21 65 1 velmeza:nerve_fiber north
            place 22 65 1 velmeza:nerve_fiber north
            place 22 65 2 velmeza:neural_relay south
            place 22 65 3 velmeza:stomach north
            hold minecraft:potato 30
            """ + "use 22 65 3\n".repeat(30) + "hold minecraft:wheat 16\n" + "use 20 65 0\n".repeat(16) + "hold minecraft:air\ntick 40\n";

    @Test
    void relayPausesTheMachineItFacesOnceTheSensedFillMeetsItsThreshold() {
        Play play = Play.start();
        // Each relay use moves the threshold on. The first two uses here show 100% and then 25%,
        // so it wraps from 100 to 25 in steps of 25.
        String out = play.run(NET + "use 20 65 1\nuse 22 65 2\nuse 22 65 2\ntick 40\nshow 22 65 3");
        assertTrue(out.contains("is 25% full") && out.contains("signal 25%, pauses at 100%") && out.contains("signal 25%, pauses at 25%"), out);
        // A 25% signal meets the 25% threshold, so the stomach the relay faces goes dormant with
        // reason neural.
        assertTrue(out.contains("stomach[facing=south,state=dormant]") && out.contains("reason:\"neural\""), out);
        String paused = play.run("tick 100\nshow 22 65 3");
        // Everything from "items:" on must be the same after 100 more ticks, because a paused
        // stomach digests nothing.
        assertEquals(out.substring(out.indexOf("items:")), paused.substring(paused.indexOf("items:")));
        // The third use raises the threshold to 50%, above the signal, so the stomach works again.
        out = play.run("use 22 65 2\ntick 100\nshow 22 65 3");
        assertTrue(out.contains("pauses at 50%") && out.contains("state=working"), out);
    }

    @Test
    void fibersCarryTheStrongestSignalAndDropsLetMachinesRun() {
        Play play = Play.start();
        // A second vat, half full, sensed from the other end of the fibers; the relay set to 50%.
        String out = play.run(NET + """
                place 21 65 -1 velmeza:nutrient_vat north
                place 21 65 0 velmeza:neural_sensor north
                hold minecraft:wheat 32
                """ + "use 21 65 -1\n".repeat(32) + "hold minecraft:air\ntick 40\nuse 22 65 2\nuse 22 65 2\nuse 22 65 2\ntick 40\nshow 22 65 3");
        // The fibers carry the larger of 25% and 50%, which meets the 50% threshold.
        assertTrue(out.contains("signal 50%, pauses at 50%") && out.contains("state=dormant"), out);
        // Sneak-using empties the second vat, so the signal falls back to 25%, below 50%, and the
        // stomach runs. One more relay use moves the threshold to 75%.
        out = play.run("sneak on\nuse 21 65 -1\nsneak off\ntick 60\nuse 21 65 0\nshow 22 65 3");
        assertTrue(out.contains("is 0% full") && out.contains("state=working"), out);
        assertTrue(play.run("use 22 65 2").contains("signal 25%, pauses at 75%"));
        // A redstone block pauses the stomach, a duct and a conveyor line as well.
        out = play.run("""
                setblock 23 65 3 minecraft:redstone_block
                place 30 65 0 velmeza:peristaltic_duct south
                setblock 31 65 0 minecraft:redstone_block
                place 40 65 0 velmeza:muscle_conveyor north
                place 40 65 -1 velmeza:muscle_conveyor north
                place 41 65 0 velmeza:muscle_actuator east
                hold velmeza:biofluid_bucket
                use 41 65 0
                setblock 39 65 -1 minecraft:redstone_block
                hold minecraft:air
                tick 40
                show 22 65 3
                use 30 65 0
                use 40 65 0
                """);
        // The redstone block only touches the conveyor at 40 65 -1, yet using 40 65 0 reports the
        // whole line as dormant.
        assertTrue(out.contains("state=dormant") && out.contains("reason:\"redstone\""), out);
        assertTrue(out.contains("route straight, filter any item | Buffer: empty (0) | Paused by a redstone signal."), out);
        assertTrue(out.contains("Conveyor line | Dormant: Paused by a redstone signal."), out);
    }
}
