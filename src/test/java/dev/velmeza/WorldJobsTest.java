/*
 * Covers the water intake feeding a vat, save and reload of block entity data, and config values
 * changing machine behaviour, all through Play scripts. show prints a block and its saved data;
 * use prints reasons on the action bar, and config changes balance values or prints an error line.
 * The reload test compares the printed data before and after reloading.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J3 water intake, J18 persistence, J19 balance, through the scripted session. */
class WorldJobsTest {
    /**
     * Stone goes under the vat and under the cell behind the intake, and the intake at x 1 sits
     * between the vat and that cell.
     */
    private static final String VAT_AND_INTAKE = """
            setblock 0 64 0 minecraft:stone
            setblock 2 64 0 minecraft:stone
            place 0 65 0 velmeza:nutrient_vat north
            place 1 65 0 velmeza:water_intake west
            """;

    /**
     * A single water source behind the intake is moved whole into the vat: 1000 mB in the vat, air
     * where the water was, and the intake marked active.
     */
    @Test
    void waterIntakeMovesTheSourceBehindItIntoTheVat() {
        Play play = Play.start();
        play.run(VAT_AND_INTAKE + "setblock 2 65 0 minecraft:water\ntick 20");
        String shown = play.run("show 0 65 0\nshow 2 65 0\nshow 1 65 0");
        assertTrue(shown.contains("water:{Fluid:{amount:1000,id:\"minecraft:water\"}}"), shown);
        assertTrue(shown.contains("2 65 0: minecraft:air"), shown);
        assertTrue(shown.contains("water_intake[facing=west,active=true]"), shown);
    }

    @Test
    void renewableSourceStaysAndUseTellsWhyTheIntakeStops() {
        Play play = Play.start();
        // Three sources in a line keep the middle one renewable, so it stays while the vat reaches
        // 2000 mB.
        play.run(VAT_AND_INTAKE + "setblock 2 65 1 minecraft:water\nsetblock 2 65 -1 minecraft:water\nsetblock 2 65 0 minecraft:water\ntick 40");
        String shown = play.run("show 2 65 0\nshow 0 65 0");
        assertTrue(shown.contains("2 65 0: minecraft:water"), shown);
        assertTrue(shown.contains("amount:2000"), shown);
        // The vat works one wheat while the intake tops it up: 3750 of 4000 mB leaves no room for a whole bucket.
        play.run("hold minecraft:water_bucket\nuse 0 65 0\nhold minecraft:wheat\nuse 0 65 0\ntick 60");
        assertTrue(play.run("show 0 65 0").contains("amount:3750,id:\"minecraft:water\""));
        String reasons = play.run("""
                use 1 65 0
                setblock 1 66 0 minecraft:redstone_block
                use 1 65 0
                break 1 66 0
                break 2 65 0
                break 2 65 1
                break 2 65 -1
                config tankCapacityMb 5000
                use 1 65 0
                break 0 65 0
                use 1 65 0
                """);
        // Four uses print four action bar lines, one per reason. They are output for the nearly
        // full vat, redstone while powered, source once the water is broken and the cap raised to
        // 5000, and vat after the vat is broken.
        assertEquals(4, reasons.lines().filter(l -> l.startsWith("[action bar] ")).count(), reasons);
        for (String key : new String[] {"output", "redstone", "source", "vat"})
            assertTrue(reasons.contains(standin.Language.get("reason.velmeza." + key)), key + " in " + reasons);
    }

    /**
     * Fills a vat, stomachs, ducts, a filter, a relay and a heart-driven conveyor line. It then
     * checks that the printed data of eight positions is identical after a reload of 9 block
     * entities.
     */
    @Test
    void everyBlockEntityKeepsItsStateThroughSaveAndReload() {
        Play play = Play.start();
        play.run("""
                place 0 65 0 velmeza:nutrient_vat north
                hold minecraft:wheat 3
                use 0 65 0
                hold minecraft:water_bucket
                use 0 65 0
                place 3 66 0 velmeza:stomach north
                hold minecraft:wheat 8
                use 3 66 0
                place 3 65 0 velmeza:peristaltic_duct east
                place 5 65 0 velmeza:filter_duct east
                hold minecraft:carrot
                use 5 65 0
                hold minecraft:air
                place 7 65 0 velmeza:neural_relay east
                use 7 65 0
                place 10 65 0 velmeza:heart north
                place 11 65 0 velmeza:blood_vessel north
                place 12 65 0 velmeza:muscle_actuator west
                place 13 65 0 velmeza:muscle_conveyor east
                place 13 66 0 velmeza:stomach north
                hold velmeza:biofluid_bucket
                use 10 65 0
                hold minecraft:wheat 8
                use 13 66 0
                tick 125
                """);
        String positions = "0 65 0,3 66 0,3 65 0,5 65 0,7 65 0,10 65 0,12 65 0,13 65 0";
        // positions has no line breaks, so lines() gives one string whose comma split yields eight
        // show commands joined by newlines.
        String shows = String.join("\n", positions.lines().flatMap(l -> java.util.Arrays.stream(l.split(","))).map(p -> "show " + p).toList());
        String before = play.run(shows);
        // Each listed field must already appear in the data before reloading, so the final
        // equality check covers real saved values.
        for (String saved : new String[] {"progress:", "buffer:{Items:[{Slot:0", "filter:{count:1,id:\"minecraft:carrot\"}", "thresholdIndex:3", "atp:", "entries:[{item:"})
            assertTrue(before.contains(saved), saved + " in " + before);
        assertTrue(play.run("reload").contains("reloaded 9 block entities"));
        assertEquals(before, play.run(shows));
    }

    @Test
    void balanceValuesChangeTheMachinesAndOutOfRangeIsRefused() {
        Play play = Play.start();
        // A 999 mB tank and a 1001 mB pulse are both refused, which gives two error lines.
        String refused = play.run("config tankCapacityMb 999\nconfig pumpMbPerPulse 1001");
        assertEquals(2, refused.lines().filter(l -> l.startsWith("error: ")).count(), refused);
        play.run("config tankCapacityMb 1000\nplace 0 65 0 velmeza:nutrient_vat north\nhold minecraft:water_bucket\nuse 0 65 0\nhold minecraft:water_bucket\nuse 0 65 0");
        assertTrue(play.run("inventory").contains("1 minecraft:water_bucket"), "a full 1000 mB vat refuses the second bucket");
        play.run("""
                config pumpMbPerPulse 30
                place 10 65 0 velmeza:heart north
                place 11 65 0 velmeza:blood_vessel north
                place 12 65 0 velmeza:muscle_actuator west
                hold velmeza:biofluid_bucket
                use 10 65 0
                tick 20
                """);
        // One 30 mB pulse leaves the heart at 1000 - 30 = 970.
        assertTrue(play.run("show 10 65 0").contains("amount:970"), "one pulse moves the configured 30 mB");
    }
}
