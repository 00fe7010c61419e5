/*
 * Drives the organ machines end to end by feeding text scripts to a Play session, then reading
 * block entities straight out of Host.level. The helpers either build scripts (line, fermenter,
 * use) or read results back (organ, item, status, hatch). Most tests place blocks, hold and use
 * items, tick, then assert tank amounts, slot contents, progress, atp, and the reason and state a
 * machine reports while it waits. The last test decodes recipe JSON through the ProcessingRecipe
 * serializer's codec with no session at all.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.recipe.ProcessingRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J2 vat, J5 muscle-driven press and crusher, J7 stomach and cultivator, J9 fermenter. */
class OrganJobsTest {
    /**
     * The cast throws ClassCastException when the block entity at that position is not an
     * OrganEntity, and yields null when there is none.
     */
    static OrganEntity organ(int x, int y, int z) { return (OrganEntity) Host.level.getBlockEntity(new BlockPos(x, y, z)); }
    /**
     * Tests compare this text with a count followed by an id, such as "1 velmeza:dense_biomass";
     * an empty slot gives a count of 0 with minecraft:air.
     */
    static String item(OrganEntity o, int slot) { return o.items.getStackInSlot(slot).toString(); }
    /**
     * Checks the reason() text and the STATE property of the block state together, so a wait must
     * be both reported and shown on the block.
     */
    static void status(OrganEntity o, OrganState state, String reason) {
        assertEquals(reason, o.reason()); assertEquals(state, o.getBlockState().getValue(OrganBlock.STATE));
    }
    static IItemHandler hatch(int x, int z, Direction side) {
        // Looks up the item handler on the y 66 ring, where the fermenter hatches sit; the side
        // argument matters, and a face without a handler returns null.
        return Host.level.getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(x, 66, z), side);
    }
    /**
     * One item of the registry id, used for direct insertItem calls on a hatch.
     */
    static ItemStack stack(String id) { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))); }
    /**
     * Emits one use line per interaction, so use("0 65 0", 4) clicks the block four times with
     * whatever is held.
     */
    static String use(String pos, int times) { return ("use " + pos + "\n").repeat(times); }

    /** Heart (one biofluid bucket) -> vessel -> muscle facing east -> machine, along row z. */
    static String line(int z, String muscle, String machine) {
        // %1$d is the row z repeated on every line, while %2$s and %3$s are the ids after velmeza:
        // for x 2 and x 3; the final use empties the held bucket into the heart.
        return """
            place 0 65 %1$d velmeza:heart north
            place 1 65 %1$d velmeza:blood_vessel north
            place 2 65 %1$d velmeza:%2$s west
            place 3 65 %1$d velmeza:%3$s north
            hold velmeza:biofluid_bucket
            use 0 65 %1$d
            """.formatted(z, muscle, machine);
    }

    /** Fermenter core facing north at 0 65 0: frames, chamber, input (south), output (north), nutrient (east). */
    static String fermenter() {
        // The core goes in the bottom centre, and the loop builds the 3x3x3 shell around it.
        StringBuilder s = new StringBuilder("place 0 65 0 velmeza:fermenter south\n");
        for (int y = 65; y <= 67; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            if (y == 66 ? x != 0 && z != 0 : x != 0 || z != 0) s.append("place " + x + " " + y + " " + z + " velmeza:cardiac_frame south\n");
        // Chamber in the middle, input at z 1, output at z -1 and nutrient at x 1; the west middle
        // -1 66 0 stays free, which the fault test fills with stone.
        return s + "place 0 66 0 velmeza:fermenter_chamber south\nplace 0 66 1 velmeza:fermenter_input north\n"
                + "place 0 66 -1 velmeza:fermenter_output south\nplace 1 66 0 velmeza:fermenter_nutrient west\n";
    }

    /**
     * Four wheat plus a water bucket make 1000 mB of biofluid in 160 ticks, and an empty bucket
     * then draws exactly that amount back out.
     */
    @Test
    void vatTurnsWheatAndWaterIntoBiofluidAndABucketTakesItOut() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:nutrient_vat north\nhold minecraft:wheat 4\n" + use("0 65 0", 4)
                + "hold minecraft:water_bucket\nuse 0 65 0\ntick 160");
        assertEquals(1000, organ(0, 65, 0).nutrient.getFluidAmount());
        // run returns only what this call printed, so the inventory listing shows the hand after
        // the bucket was used.
        String out = play.run("hold minecraft:bucket\nuse 0 65 0\ninventory");
        assertTrue(out.contains("(hand): 1 velmeza:biofluid_bucket"), out);
        assertEquals(0, organ(0, 65, 0).nutrient.getFluidAmount());
    }

    /**
     * With the cap lowered to 1000 mB, the vat first starves on water, then fills its output and
     * blocks.
     */
    @Test
    void vatStopsWithoutWaterAndWithAFullTank() {
        Play play = Play.start();
        play.run("config tankCapacityMb 1000\nplace 0 65 0 velmeza:nutrient_vat north\nhold minecraft:wheat 5\n" + use("0 65 0", 5) + "tick 10");
        OrganEntity vat = organ(0, 65, 0);
        status(vat, OrganState.STARVED, "water");
        // The first bucket fills the 1000 mB water tank, so the second is refused and stays in
        // hand; the 200 ticks turn that water into 1000 mB of biofluid, leaving one of the five
        // wheat unprocessed.
        String out = play.run("hold minecraft:water_bucket\nuse 0 65 0\nhold minecraft:water_bucket\nuse 0 65 0\ninventory\ntick 200");
        assertTrue(out.contains("(hand): 1 minecraft:water_bucket"), out);
        status(vat, OrganState.BLOCKED, "output");
        assertEquals(1000, vat.nutrient.getFluidAmount());
        assertEquals(0, vat.water.getFluidAmount());
        assertEquals("1 minecraft:wheat", item(vat, 0));
    }

    /**
     * A heart feeds a plain muscle_actuator through one vessel. After 60 ticks the press has
     * finished one dense_biomass and is one step into the second biomass, and the muscle holds 10
     * atp.
     */
    @Test
    void heartFedMuscleDrivesThePress() {
        Play.start().run(line(0, "muscle_actuator", "bone_press") + "hold velmeza:biomass 2\n" + use("3 65 0", 2) + "tick 60");
        assertEquals("1 velmeza:dense_biomass", item(organ(3, 65, 0), 1));
        assertEquals(1, organ(3, 65, 0).progress);
        assertEquals(10, organ(2, 65, 0).atp);
    }

    @Test
    void strainsContractAtTheirIntervalAndCost() {
        Play.start().run(line(0, "fast_muscle", "crusher") + "hold minecraft:bone 2\n" + use("3 65 0", 2)
                + line(5, "efficient_muscle", "bone_press") + "hold velmeza:biomass 2\n" + use("3 65 5", 2) + "tick 40");
        assertEquals("2 velmeza:bone_plate", item(organ(3, 65, 0), 1));
        assertEquals(1, organ(3, 65, 0).progress);
        assertEquals(0, organ(2, 65, 0).atp);
        assertEquals(190, organ(2, 65, 0).nutrient.getFluidAmount());
        assertEquals(2, organ(3, 65, 5).progress);
        assertEquals(18, organ(2, 65, 5).atp);
    }

    @Test
    void drivenMachinesSayWhyTheyWait() {
        Play.start().run(line(0, "fast_muscle", "crusher") + "hold minecraft:bone 40\n" + use("3 65 0", 33)
                + "place 3 65 4 velmeza:bone_press north\nplace 3 65 6 velmeza:bone_press north\nhold velmeza:biomass 2\nuse 3 65 4\n"
                + "place 2 65 8 velmeza:muscle_actuator west\nplace 2 65 10 velmeza:muscle_actuator west\n"
                + "place 3 65 10 velmeza:bone_press north\nuse 3 65 10\ntick 700");
        // Row 0 got 33 bones and stops with a full stack of 64 plates, blocked on output.
        status(organ(3, 65, 0), OrganState.BLOCKED, "output");
        assertEquals("64 velmeza:bone_plate", item(organ(3, 65, 0), 1));
        // The press at z 4 has biomass but nothing drives it, while the press at z 6 has a driver
        // slot free but no input.
        status(organ(3, 65, 4), OrganState.BLOCKED, "muscle");
        status(organ(3, 65, 6), OrganState.IDLE, "input");
        // The muscle at z 8 faces empty space and reports the missing machine first. The pair at z
        // 10 has no heart, so both the muscle and the press it drives report starved biofluid.
        status(organ(2, 65, 8), OrganState.BLOCKED, "machine");
        status(organ(2, 65, 10), OrganState.STARVED, "biofluid");
        status(organ(3, 65, 10), OrganState.STARVED, "biofluid");
    }

    /**
     * The stomach needs no fluid. The cultivator starves until a bucket arrives, and after one
     * muscle_tissue its tank reads 900 mB.
     */
    @Test
    void stomachRunsWithoutFluidAndCultivatorConsumesBiofluid() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:stomach north\nplace 2 65 0 velmeza:cultivator north\nhold minecraft:wheat 1\nuse 0 65 0\n"
                + "hold velmeza:biomass 1\nuse 2 65 0\ntick 50");
        assertEquals("1 velmeza:biomass", item(organ(0, 65, 0), 1));
        status(organ(2, 65, 0), OrganState.STARVED, "biofluid");
        play.run("hold velmeza:biofluid_bucket\nuse 2 65 0\ntick 50");
        assertEquals("1 velmeza:muscle_tissue", item(organ(2, 65, 0), 1));
        assertEquals(900, organ(2, 65, 0).nutrient.getFluidAmount());
    }

    /**
     * Fed through a vessel, the cultivator makes muscle_tissue with 300 mB left. A dense_biomass
     * input then blocks on output, because slot 1 already holds the other product, and the input
     * stays in slot 0.
     */
    @Test
    void cultivatorFedByAHeartBlocksOnAnotherOutput() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:heart north\nplace 1 65 0 velmeza:blood_vessel north\nplace 2 65 0 velmeza:cultivator north\n"
                + "hold velmeza:biofluid_bucket\nuse 0 65 0\nhold velmeza:biomass 1\nuse 2 65 0\ntick 80");
        OrganEntity cultivator = organ(2, 65, 0);
        assertEquals("1 velmeza:muscle_tissue", item(cultivator, 1));
        assertEquals(300, cultivator.nutrient.getFluidAmount());
        play.run("hold velmeza:dense_biomass 1\nuse 2 65 0\ntick 60");
        status(cultivator, OrganState.BLOCKED, "output");
        assertEquals("1 velmeza:dense_biomass", item(cultivator, 0));
    }

    /**
     * A heart and vessel on the east side feed the nutrient hatch, and four tendons enter through
     * the input hatch. After 200 ticks the output hatch yields one sample and the core's slot 0 is
     * empty.
     */
    @Test
    void fermenterTakesItemsAndVesselBiofluidThroughItsHatches() {
        Play.start().run(fermenter() + "tick 10\nplace 2 66 0 velmeza:blood_vessel west\nplace 3 66 0 velmeza:heart west\n"
                + "hold velmeza:biofluid_bucket\nuse 3 66 0\nhold velmeza:tendon 4\n" + use("0 66 1", 4) + "tick 200");
        // The output hatch is read from its north face, the one away from the chamber.
        ItemStack out = hatch(0, -1, Direction.NORTH).extractItem(0, 64, false);
        assertEquals("1 velmeza:efficient_genetic_sample", out.toString());
        assertTrue(organ(0, 65, 0).items.getStackInSlot(0).isEmpty());
    }

    /**
     * Three muscle_tissue and four tendons go in; the recipe chosen is tendon, the one whose input
     * count is met. A fourth muscle_tissue switches the recipe and restarts progress from zero.
     */
    @Test
    void fullInputWinsAndAChangedInputRestartsProgress() {
        Play play = Play.start();
        play.run(fermenter() + "tick 10\nhold velmeza:biofluid_bucket\nuse 0 65 0\nhold velmeza:muscle_tissue 4\n" + use("0 66 1", 3)
                + "hold velmeza:tendon 4\n" + use("0 66 1", 4) + "tick 30");
        OrganEntity core = organ(0, 65, 0);
        assertEquals("velmeza:fermenter_tendon", core.fermentation.recipe().id().toString());
        assertEquals(3, core.progress);
        play.run("hold velmeza:muscle_tissue\nuse 0 66 1\ntick 10");
        assertEquals("velmeza:fermenter_muscle_tissue", core.fermentation.recipe().id().toString());
        assertEquals(1, core.progress);
        // The input hatch offers no item handler on its north face, the one turned toward the
        // chamber.
        assertNull(hatch(0, 1, Direction.NORTH));
    }

    /**
     * Each structure fault gets its own reason and shuts the input hatch until fixed. Stone in the
     * open west middle gives fermenter_obstructed, a nutrient hatch turned west gives
     * fermenter_direction, and a missing chamber gives fermenter_incomplete.
     */
    @Test
    void fermenterFaultsAreReportedAndStopTheHatches() {
        Play play = Play.start();
        play.run(fermenter() + "setblock -1 66 0 minecraft:stone\ntick 10");
        OrganEntity core = organ(0, 65, 0);
        status(core, OrganState.BLOCKED, "fermenter_obstructed");
        ItemStack tendon = stack("velmeza:tendon");
        // insertItem with simulate false returns what was not taken; a remainder of 1 means the
        // single tendon was refused.
        assertEquals(1, hatch(0, 1, Direction.SOUTH).insertItem(0, tendon, false).getCount());
        play.run("setblock -1 66 0 minecraft:air\nsetblock 1 66 0 velmeza:fermenter_nutrient[facing=west]\ntick 10");
        status(core, OrganState.BLOCKED, "fermenter_direction");
        play.run("setblock 1 66 0 velmeza:fermenter_nutrient[facing=east]\ntick 10");
        // An empty remainder means the hatch accepted the tendon once the nutrient hatch faced
        // east.
        assertTrue(hatch(0, 1, Direction.SOUTH).insertItem(0, tendon, false).isEmpty());
        play.run("break 0 66 0");
        status(core, OrganState.BLOCKED, "fermenter_incomplete");
        // After the chamber breaks, the inserted tendon stays in the core's slot 0.
        assertEquals("1 velmeza:tendon", item(core, 0));
    }

    /**
     * The base JSON has organ, ingredient and result but no steps. With steps 4 it decodes, and
     * fluid_mb and input_count fall back to 0 and 1. Missing steps, steps 0, input_count 65 and
     * fluid_mb -1 each throw IllegalArgumentException.
     */
    @Test
    void recipeCodecRefusesMissingAndOutOfRangeFields() {
        var codec = new ProcessingRecipe.Serializer().codec();
        String base = "\"organ\":\"press\",\"ingredient\":{\"item\":\"velmeza:biomass\"},\"result\":{\"id\":\"velmeza:dense_biomass\",\"count\":1}";
        ProcessingRecipe ok = codec.decode(json(base + ",\"steps\":4"));
        assertEquals(0, ok.fluidMb());
        assertEquals(1, ok.inputCount());
        for (String bad : new String[]{base, base + ",\"steps\":0", base + ",\"steps\":4,\"input_count\":65", base + ",\"steps\":4,\"fluid_mb\":-1"})
            assertThrows(IllegalArgumentException.class, () -> codec.decode(json(bad)), bad);
    }

    /**
     * Wraps comma-separated field text in braces to make one JSON object.
     */
    static JsonObject json(String fields) { return JsonParser.parseString("{" + fields + "}").getAsJsonObject(); }
}
