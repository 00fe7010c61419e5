/*
 * Checks client-side output by sending text commands to Play and matching the text it returns.
 * Tooltips are checked by substring. Renderers are checked by pulling the x scale of named models
 * out of render output. Scenes are built with setblock scripts, including a bone-frame box helper.
 * frames sleeps between renders, so animations that ease over real time move forward between
 * samples.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** J16 item tooltips, J17 block entity renderers (cardiac pulse, fermenter wave, conveyor band and riding items). */
class ClientJobsTest {
    @Test
    void organTooltipNamesItsJobAndMenu() {
        // Each tooltip line after the name is indented by two spaces, and the output ends with a
        // newline.
        assertTrue(Play.start().run("tooltip velmeza:nutrient_vat").endsWith(" Vat\n  Turns an input item and water into "
                + "biofluid.\n  Use with an empty hand to open its menu.\n"));
    }

    @Test
    void tooltipsPerItemKind() {
        Play play = Play.start();
        // Each entry pairs an item path with a fragment its tooltip must contain. None of the
        // fragments contains a colon, so split gives exactly two parts.
        for (String item : new String[] {"peristaltic_duct:one-slot", "muscle_conveyor:at the head", "water_intake:source behind",
                "neural_sensor:how full", "neural_relay:threshold", "harvester:Replants", "dense_biomass:into tendon",
                "fast_muscle:Fast strain", "efficient_genetic_sample:to breed", "filter_duct:clear the filter",
                "peristaltic_junction:Balanced", "storage_vesicle:storage box"}) {
            String[] id = item.split(":");
            assertTrue(play.run("tooltip velmeza:" + id[0]).contains(id[1]), item);
        }
        // An empty storage organ has no contents line.
        assertTrue(!play.run("tooltip velmeza:storage_organ").contains("Holds"), "no contents line when empty");
        // Breaking the built storage box in creative mode and holding the dropped item should give
        // a tooltip that counts its stored items and cells.
        play.run(ScreenJobsTest.storage() + "creative on\nbreak 1 66 0\nhold drop");
        assertTrue(play.run("tooltip hand").endsWith("  Holds 110 items in 2 cells.\n"));
    }

    /** The motion eases over real frame time, at most two ticks a frame. */
    static String frames(Play play, String command, int count) throws InterruptedException {
        String last = "";
        for (int i = 0; i < count; i++) {
            // Only the output of the last render is returned. With a count of 6 the renders span
            // about 660 ms of real time.
            Thread.sleep(110);
            last = play.run(command);
        }
        return last;
    }

    static float scaleX(String drawn, String model) {
        // The capture group holds the first number after "scale (", which is the x component, from
        // the first match for that model name.
        Matcher m = Pattern.compile(model + " at \\([^)]*\\) scale \\(([-0-9.]+)").matcher(drawn);
        assertTrue(m.find(), drawn);
        return Float.parseFloat(m.group(1));
    }

    /** Bone frame on the edges of a 3x3 box around the core at 0 65 0 facing north, then the rest. */
    static String box(String core, int height, String rest) {
        StringBuilder s = new StringBuilder("setblock 0 65 0 velmeza:" + core + "[facing=north]\n");
        // Since && binds tighter than ||, the test picks the four corner columns at every height
        // (x*z != 0). On the bottom and top layers it also picks the four edge middles. The centre
        // column is never framed. With height 4 that is 16 corner blocks plus 8 edge middles, 24
        // frames in all.
        for (int y = 0; y < height; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            if (x * z != 0 || (y == 0 || y == height - 1) && x * x + z * z > 0)
                s.append("setblock " + x + " " + (65 + y) + " " + z + " velmeza:cardiac_frame\n");
        // The rest of the script comes after the frame, so the core and frame already exist when
        // it runs.
        return s + rest;
    }

    @Test
    void cardiacChamberPulsesWithGameTimeAndEasesToRest() throws InterruptedException {
        Play play = Play.start();
        play.run(box("cardiac_heart", 4, """
                setblock 0 66 0 velmeza:cardiac_chamber[facing=north,upper=false]
                setblock 0 67 0 velmeza:cardiac_chamber[facing=north,upper=true]
                setblock 0 66 1 velmeza:cardiac_inlet[facing=south]
                setblock 0 66 -1 velmeza:cardiac_outlet[facing=north]
                setblock 0 66 -2 velmeza:blood_vessel
                setblock 0 66 -3 velmeza:muscle_actuator
                hold velmeza:biofluid_bucket
                use 0 65 0
                tick 23"""));
        // Six frames give the pulse time to settle. The regex also checks the order in which the
        // four models are drawn.
        String beat = frames(play, "render 0 66 0", 6);
        assertTrue(beat.matches("(?s).*body_lower.*body_upper.*vessels_lower.*vessels_upper.*"), beat);
        // Mid-beat, the lower body is squeezed below 0.95 in x, and the vessels scale wider than
        // the body.
        assertTrue(scaleX(beat, "body_lower") < 0.95F && scaleX(beat, "vessels_lower") > scaleX(beat, "body_lower"), beat);
        // Five more game ticks move the phase, so the scale changes; the beat follows game time.
        assertNotEquals(scaleX(beat, "body_lower"), scaleX(frames(play, "tick 5\nrender 0 66 0", 1), "body_lower"));
        // Breaking the vessel at 0 66 -2 stops the beat. The first frame afterward must still be
        // below 0.98, and after ten more frames it must be within 0.002 of 1.
        play.run("break 0 66 -2\ntick 35");
        float stopping = scaleX(frames(play, "render 0 66 0", 1), "body_lower");
        assertTrue(stopping < 0.98F, "eases instead of snapping: " + stopping);
        assertEquals(1F, scaleX(frames(play, "render 0 66 0", 10), "body_lower"), 0.002F);
    }

    @Test
    void fermenterWaveTravelsAndOnlyConnectedNecksDraw() throws InterruptedException {
        Play play = Play.start();
        play.run(box("fermenter", 3, """
                setblock 0 66 0 velmeza:fermenter_chamber[facing=north]
                setblock 0 66 1 velmeza:fermenter_input[facing=south]
                setblock 0 66 -1 velmeza:fermenter_output[facing=north]
                setblock 1 66 0 velmeza:fermenter_nutrient[facing=east]
                hold velmeza:biofluid_bucket
                use 0 65 0
                hold velmeza:muscle_tissue 4
                """ + "use 0 65 0\n".repeat(4) + "tick 50"));
        // The second sample is taken eight game ticks after the first.
        String first = frames(play, "render 0 66 0", 6), second = frames(play, "tick 8\nrender 0 66 0", 1);
        assertTrue(scaleX(first, "fermenter_fundus") < scaleX(first, "fermenter_pouch"), first);
        // The narrow point of the wave moves from fundus to pouch between the two samples.
        assertTrue(scaleX(second, "fermenter_pouch") < scaleX(second, "fermenter_fundus"), "the wave moved on: " + second);
        assertTrue(first.contains("neck_input") && first.contains("neck_output") && first.contains("neck_nutrient"), first);
        // Breaking the output port at 0 66 -1 removes only its neck from the render.
        String broken = play.run("break 0 66 -1\nrender 0 66 0");
        assertTrue(broken.contains("neck_input") && !broken.contains("neck_output"), broken);
    }

    @Test
    void beltDrawsFourBundlesAndMovesItsItemsBetweenSteps() {
        Play play = Play.start();
        play.run("""
                setblock 1 65 2 velmeza:heart
                setblock 1 65 1 velmeza:blood_vessel
                setblock 1 65 0 velmeza:muscle_actuator[facing=east]
                setblock 2 65 0 velmeza:muscle_conveyor[facing=east]
                setblock 3 65 0 velmeza:muscle_conveyor[facing=east]
                setblock 2 66 0 velmeza:stomach
                hold velmeza:biofluid_bucket
                use 1 65 2
                hold minecraft:wheat
                use 2 66 0
                tick 60""");
        // There are three renders five ticks apart, all in one run, so the output holds three
        // frames.
        String drawn = play.run("render 2 65 0\ntick 5\nrender 2 65 0\ntick 5\nrender 2 65 0");
        // Splitting on the name and subtracting one counts its occurrences: four bundles per
        // render times three renders is 12.
        assertEquals(12, drawn.split("conveyor_bundle").length - 1, drawn);
        Matcher item = Pattern.compile("item velmeza:biomass at \\(([0-9.]+)").matcher(drawn);
        float previous = 0;
        // previous is updated in the loop's update clause, after each check. It starts at 0, so
        // every biomass x position must be greater than the one before it, and the first must be
        // positive.
        for (int frame = 0; frame < 3; frame++, previous = Float.parseFloat(item.group(1)))
            assertTrue(item.find() && Float.parseFloat(item.group(1)) > previous, "rides east between steps: " + drawn);
    }
}
