/*
 * Exercises item movement: a harvester reaping a 3x3 field, ducts and a junction carrying items to
 * stomachs and vats, a filter duct, redstone pausing, and muscle conveyors. HARVESTER builds a
 * heart, vessel and fast muscle driving a harvester. field lays farmland and crops, and count sums
 * items in an organ's slots, so each test can compare totals before and after ticking.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velmeza.content.OrganEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J6 harvester, J11 peristaltic ducts, J12 muscle conveyor. */
class TransportJobsTest {
    /** Heart, vessel, fast muscle facing a harvester at 3 65 0 that faces east. */
    static final String HARVESTER = """
            place 0 65 0 velmeza:heart north
            place 1 65 0 velmeza:blood_vessel north
            hold velmeza:biofluid_bucket
            use 0 65 0
            place 2 65 0 velmeza:fast_muscle west
            place 3 65 0 velmeza:harvester west west
            hold minecraft:air
            """;

    /** Farmland under the 3x3 field east of the harvester, with the given crops in field order. */
    static String field(String... crops) {
        // Cell i maps to x = 4 + i / 3 and z = i % 3 - 1; i 0..2 fill the x 4 column from z -1 to
        // 1, and i 4 is (5, 0). Cells past the given crops get only farmland.
        String s = "";
        for (int i = 0; i < 9; i++) s += "setblock %d 64 %d minecraft:farmland\n".formatted(4 + i / 3, i % 3 - 1)
                + (i < crops.length ? "setblock %d 65 %d minecraft:%s\n".formatted(4 + i / 3, i % 3 - 1, crops[i]) : "");
        return s;
    }

    static String times(String line, int n) { return (line + "\n").repeat(n); }

    /**
     * Sums stack counts over every slot; a null item counts everything, otherwise only stacks of
     * that registry id.
     */
    static int count(int x, int y, int z, String item) {
        var items = ((OrganEntity) Host.level.getBlockEntity(new BlockPos(x, y, z))).items;
        int n = 0;
        for (int i = 0; i < items.getSlots(); i++)
            if (item == null || items.getStackInSlot(i).is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)))) n += items.getStackInSlot(i).getCount();
        return n;
    }

    /**
     * Three ripe crops yield 1 wheat, 1 seed, 2 carrots and 2 potatoes in the harvester, and each
     * cell is left replanted at age 0.
     */
    @Test
    void harvesterReapsRipeCropsAndReplants() {
        String out = Play.start().run(HARVESTER + field("wheat[age=7]", "carrots[age=7]", "potatoes[age=7]") + "tick 400\nshow 4 65 -1\nshow 4 65 0\nshow 4 65 1");
        assertEquals("1 1 2 2", count(3, 65, 0, "minecraft:wheat") + " " + count(3, 65, 0, "minecraft:wheat_seeds") + " "
                + count(3, 65, 0, "minecraft:carrot") + " " + count(3, 65, 0, "minecraft:potato"));
        assertTrue(out.contains("minecraft:wheat[age=0]") && out.contains("minecraft:carrots[age=0]") && out.contains("minecraft:potatoes[age=0]"), out);
    }

    @Test
    void harvesterWaitsForRipeCropsOnFarmlandAMuscleAndRoom() {
        Play play = Play.start();
        // The wheat is one age short of ripe and the carrots stand on stone rather than farmland,
        // so nothing is reaped; using the harvester while holding a bucket prints the reason.
        String out = play.run(HARVESTER + field("wheat[age=6]") + "setblock 4 64 0 minecraft:stone\nsetblock 4 65 0 minecraft:carrots[age=7]\ntick 200\nhold minecraft:bucket\nuse 3 65 0\nshow 4 65 -1\nshow 4 65 0");
        assertTrue(out.contains("No ripe crop on farmland in the field.") && out.contains("wheat[age=6]") && out.contains("carrots[age=7]"), out);
        assertEquals(0, count(3, 65, 0, null));
        // With the muscle broken, even ripe wheat waits and the reason names the missing muscle.
        out = play.run("break 2 65 0\nsetblock 4 65 -1 minecraft:wheat[age=7]\ntick 200\nuse 3 65 0");
        assertTrue(out.contains("No muscle actuator faces this machine."), out);
        assertEquals(0, count(3, 65, 0, null));
        // Splitting nine repeated ids gives field a full nine-crop varargs array, so every cell is
        // planted.
        String round = field(times("potatoes[age=7]", 9).split("\n")) + "tick 900\n";
        // 33 rounds of nine potato plants fill the harvester to nine stacks of 64, 576 potatoes,
        // after which the last crop stays unharvested and the reason is that the output has no
        // room.
        out = play.run("config atpPerMetabolism 1000\nhold velmeza:biofluid_bucket\nuse 0 65 0\nplace 2 65 0 velmeza:fast_muscle west\n" + round.repeat(33) + "use 3 65 0\nshow 6 65 1");
        assertEquals(9 * 64, count(3, 65, 0, "minecraft:potato"));
        assertTrue(out.contains("Blocked: The output has no room.") && out.contains("potatoes[age=7]"), out);
    }

    @Test
    void ductsCarryHarvestToAStomach() {
        Play.start().run(HARVESTER + """
                place 3 66 0 velmeza:peristaltic_duct south
                place 3 66 -1 velmeza:peristaltic_duct south
                place 3 66 -2 velmeza:stomach north
                """ + field("potatoes[age=7]", "potatoes[age=7]") + "tick 400");
        assertEquals(0, count(3, 65, 0, null));
        assertEquals(4, count(3, 66, -2, null)); // potatoes and the biomass made of them
    }

    /**
     * The junction sits between a straight exit (vat at 0 65 -2) and a side exit (vat at 1 65 -1).
     * Potatoes from the stomach above split evenly until modes are cycled, each mode is checked by
     * which vat grows, and priority falls back to the side when the straight vat is gone.
     */
    @Test
    void junctionRoutesByItsModes() {
        Play play = Play.start();
        play.run("place 0 66 0 velmeza:stomach north\nhold minecraft:potato 30\n" + times("use 0 66 0", 30) + """
                hold minecraft:air
                tick 1000
                place 0 65 0 velmeza:peristaltic_duct south
                place 0 65 -1 velmeza:peristaltic_junction south
                place 0 65 -2 velmeza:nutrient_vat north
                place 1 65 -1 velmeza:nutrient_vat north
                tick 80
                """);
        int a = count(0, 65, -2, null), b = count(1, 65, -1, null);
        // Balanced mode keeps the two vats within one item of each other.
        assertTrue(a >= 2 && Math.abs(a - b) <= 1, a + " / " + b);
        for (String mode : new String[] {"straight", "side", "priority"}) {
            // Each use moves to the next mode: straight, side, priority, and then back to
            // balanced.
            assertTrue(play.run("use 0 65 -1").contains("route " + mode));
            play.run("tick 60");
            int a2 = count(0, 65, -2, null), b2 = count(1, 65, -1, null);
            // Straight and priority only feed the straight vat, and side only the side vat.
            assertEquals(!mode.equals("side"), a2 > a, mode);
            assertEquals(mode.equals("side"), b2 > b, mode);
            a = a2; b = b2;
        }
        play.run("break 0 65 -2\ntick 60");
        assertTrue(count(1, 65, -1, null) > b, "priority falls back to the side");
        assertTrue(play.run("use 0 65 -1").contains("route balanced"));
    }

    /**
     * The filter duct set to carrot lets only the six carrots through, leaving 12 other items in
     * the harvester. Sneak-use clears the filter, and a redstone block next to the second duct
     * holds the stomach at 6 until it is removed; then 6 + 12 = 18 arrive.
     */
    @Test
    void filterDuctPassesItsItemAndRedstonePausesADuct() {
        Play play = Play.start();
        String out = play.run(HARVESTER + """
                place 3 66 0 velmeza:filter_duct south
                place 3 66 -1 velmeza:peristaltic_duct south
                place 3 66 -2 velmeza:stomach north
                hold minecraft:carrot
                use 3 66 0
                hold minecraft:air
                """ + field((times("wheat[age=7]", 3) + times("carrots[age=7]", 3) + times("potatoes[age=7]", 3)).split("\n")) + "tick 1000");
        assertTrue(out.contains("filter Carrot"), out);
        assertEquals(0, count(3, 65, 0, "minecraft:carrot"));
        assertEquals(12, count(3, 65, 0, null));
        assertEquals(6, count(3, 66, -2, null));
        out = play.run("sneak on\nuse 3 66 0\nsneak off\nsetblock 2 66 -1 minecraft:redstone_block\ntick 200\nuse 3 66 -1");
        assertTrue(out.contains("filter any item") && out.contains("Paused by a redstone signal."), out);
        assertEquals(6, count(3, 66, -2, null));
        play.run("setblock 2 66 -1 minecraft:air\ntick 800");
        assertEquals(18, count(3, 66, -2, null));
    }

    /**
     * Vessels branch from the heart's vessel to a second muscle facing the middle belt. After 500
     * ticks the harvester is empty and everything sits in the stomach at the head.
     */
    @Test
    void muscleDrivesTheLineFromBehindToTheHead() {
        // A belt line running north from the harvester's back, driven at its middle belt by a second muscle.
        Play.start().run(HARVESTER + """
                place 1 65 -1 velmeza:blood_vessel north
                place 1 65 -2 velmeza:blood_vessel north
                place 2 65 -2 velmeza:muscle_actuator west
                place 3 65 -1 velmeza:muscle_conveyor north
                place 3 65 -2 velmeza:muscle_conveyor north
                place 3 65 -3 velmeza:muscle_conveyor north
                place 3 65 -4 velmeza:stomach north
                """ + field("potatoes[age=7]", "potatoes[age=7]") + "tick 500");
        assertEquals(0, count(3, 65, 0, null));
        assertEquals(4, count(3, 65, -4, null)); // potatoes and the biomass made of them
    }

    /**
     * A lone belt at x 20 gets two potatoes through a duct but has no muscle. At x 10, 17 belts
     * are first undriven, then too long once a heart-fed muscle faces the belt at z -1. With the
     * last belt broken, 16 remain, and items fed from above collect at the head.
     */
    @Test
    void conveyorRefusesLongLinesAndShowsWhyItStops() {
        Play play = Play.start();
        // A lone belt that a duct feeds and no muscle ever drove.
        String belts = "place 20 65 0 velmeza:muscle_conveyor north\nplace 20 65 1 velmeza:peristaltic_duct south\n"
                + "place 20 66 1 velmeza:stomach north\nhold minecraft:potato 2\nuse 20 66 1\nuse 20 66 1\nhold minecraft:air\n";
        // z runs from 0 down to -16 inclusive, which makes 17 belts.
        for (int z = 0; z >= -16; z--) belts += "place 10 65 " + z + " velmeza:muscle_conveyor north\n";
        String out = play.run(belts + "tick 60\nuse 10 65 0");
        assertTrue(out.contains("No muscle actuator drives this conveyor line."), out);
        out = play.run("""
                place 13 65 -1 velmeza:heart north
                place 12 65 -1 velmeza:blood_vessel north
                place 11 65 -1 velmeza:muscle_actuator east
                hold velmeza:biofluid_bucket
                use 13 65 -1
                hold minecraft:air
                tick 40
                use 10 65 -8
                """);
        assertTrue(out.contains("Blocked: The conveyor line is longer than 16 belts."), out);
        // Loaded from above, the items ride to the head, where nothing takes them.
        out = play.run("break 10 65 -16\nplace 10 66 0 velmeza:stomach north\nhold minecraft:potato 2\nuse 10 66 0\nuse 10 66 0\nhold minecraft:air\ntick 1000\nuse 10 65 -8\nuse 20 65 0");
        assertTrue(out.contains("Nothing at the output takes items. | 2 items on 16 belts"), out);
        assertTrue(out.contains("Blocked: No muscle actuator drives this conveyor line. | 2 items on 1 belts"), out);
    }
}
