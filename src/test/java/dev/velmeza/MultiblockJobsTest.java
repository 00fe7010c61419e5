/*
 * Runs multiblock scenarios through Play scripts and reads block entities straight from
 * Host.level. It covers a cardiac heart pumping, then falling apart when a part breaks, and each
 * of its structure faults. For the storage organ it covers hand and hatch access, persistence
 * across reload and breaking, size and completeness faults, and hatches that close without
 * biofluid or under redstone.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velmeza.content.CardiacPartBlock;
import dev.velmeza.content.CardiacStructure;
import dev.velmeza.content.MultiblockPart;
import dev.velmeza.content.OrganEntity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J8 cardiac heart, J10 storage organ. */
class MultiblockJobsTest {
    /**
     * Casting fails if no OrganEntity is at the position.
     */
    private static OrganEntity organ(int x, int y, int z) { return (OrganEntity) Host.level.getBlockEntity(new BlockPos(x, y, z)); }
    private static int fluid(int x, int y, int z) { return organ(x, y, z).nutrient.getFluidAmount(); }

    /** The parts around a cardiac heart at hx 65 0 facing south. */
    private static String cardiac(int hx) {
        StringBuilder s = new StringBuilder();
        // The heart faces south, so a cell at offset (x, y, z) goes to (hx - x, 65 + y, -z). For
        // example, (1, 1, 2) with hx 0 lands at -1 66 -2. Inlets face south and all other roles
        // face north.
        for (var c : CardiacStructure.CELLS)
            if (c.role() != null) s.append("place ").append(hx - c.x()).append(' ').append(65 + c.y()).append(' ').append(-c.z())
                    .append(" velmeza:cardiac_").append(c.role().name().toLowerCase(Locale.ROOT))
                    .append(c.role() == CardiacPartBlock.Role.INLET ? " south\n" : " north\n");
        return s.toString();
    }

    private static String reason(Play play, int x) {
        // Using wheat on the core makes it act, and the reason it records is then read directly.
        play.run("hold minecraft:wheat\nuse " + x + " 65 0");
        return organ(x, 65, 0).reason();
    }

    @Test
    void cardiacHeartPumpsFromReservoirUntilAPartBreaks() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:cardiac_heart north\n" + cardiac(0) + """
                place 0 66 -2 velmeza:nutrient_reservoir north
                hold velmeza:biofluid_bucket
                use 0 66 -2
                hold velmeza:biofluid_bucket
                use 0 66 -2
                place 0 66 2 velmeza:blood_vessel north
                place 0 66 3 velmeza:muscle_actuator north
                tick 41""");
        assertEquals("working", organ(0, 65, 0).reason());
        // The reservoir, heart and actuator together still hold 2000, so pumping moves fluid
        // without creating or losing any.
        assertEquals(2000, fluid(0, 66, -2) + fluid(0, 65, 0) + fluid(0, 66, 3));
        assertTrue(fluid(0, 66, 3) >= 400);
        var chamber = new BlockPos(0, 67, 0);
        var level = Host.level;
        assertTrue(level.getBlockState(chamber).getValue(CardiacPartBlock.ACTIVE));
        assertEquals(new BlockPos(0, 65, 0), ((MultiblockPart) level.getBlockEntity(chamber)).owner());
        // The frame form depends on position: 1 65 1 is a corner and 0 68 1 is a beam.
        assertEquals(CardiacPartBlock.FrameForm.CORNER, level.getBlockState(new BlockPos(1, 65, 1)).getValue(CardiacPartBlock.FORM));
        assertEquals(CardiacPartBlock.FrameForm.BEAM, level.getBlockState(new BlockPos(0, 68, 1)).getValue(CardiacPartBlock.FORM));

        int muscle = fluid(0, 66, 3);
        // Breaking a frame in survival drops it. After 40 ticks the actuator has received nothing
        // more, the chamber is inactive and its owner is cleared.
        assertTrue(play.run("break 1 66 1\ntick 40\ndrops").contains(": 1 velmeza:cardiac_frame"), "survival breaking drops the block");
        assertEquals("cardiac_incomplete", organ(0, 65, 0).reason());
        assertEquals(muscle, fluid(0, 66, 3));
        assertFalse(level.getBlockState(chamber).getValue(CardiacPartBlock.ACTIVE));
        assertNull(((MultiblockPart) level.getBlockEntity(chamber)).owner());
    }

    @Test
    void cardiacStructureFaults() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:cardiac_heart north");
        assertEquals("cardiac_incomplete", reason(play, 0));
        // Turning the outlet to face south gives cardiac_direction.
        play.run(cardiac(0).replace("place 0 66 1 velmeza:cardiac_outlet north", "place 0 66 1 velmeza:cardiac_outlet south"));
        assertEquals("cardiac_direction", reason(play, 0));
        // Stone at 1 66 0, inside the structure, gives cardiac_obstructed.
        play.run("break 0 66 1\nplace 0 66 1 velmeza:cardiac_outlet north\nsetblock 1 66 0 minecraft:stone");
        assertEquals("cardiac_obstructed", reason(play, 0));
        play.run("break 1 66 0\ntick 20");
        // Once the structure is whole, the heart still reports the missing biofluid.
        assertEquals("biofluid", organ(0, 65, 0).reason());
        // shares the x=1 column with the first
        play.run("place 2 65 0 velmeza:cardiac_heart north\n" + cardiac(2).replaceAll("place 1 .*\n", ""));
        // The second heart has no parts of its own in the shared column, so those parts belong to
        // the first heart and it reports cardiac_owned.
        assertEquals("cardiac_owned", reason(play, 2));
    }

    /** Box x 0..2, y 65..67, z 0..3; core at 1 66 0 facing north. */
    private static String box(String skip) {
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < 3; x++) for (int y = 65; y < 68; y++) for (int z = 0; z < 4; z++) {
            String at = x + " " + y + " " + z;
            // Counts how many axes are on the outer layer (x 0 or 2, y 65 or 67, z 0 or 3). Two or
            // more gives a frame, alternating cardiac and fermenter frames by z parity. One gives
            // a membrane, zero a vesicle, so the vesicles are 1 66 1 and 1 66 2.
            int edges = (x != 1 ? 1 : 0) + (y != 66 ? 1 : 0) + (z == 0 || z == 3 ? 1 : 0);
            String block = at.equals("1 66 0") ? "storage_organ south" : at.equals("0 66 1") ? "storage_input north"
                    : at.equals("2 66 1") ? "storage_output north" : edges >= 2 ? (z % 2 == 0 ? "cardiac_frame north" : "fermenter_frame north")
                    : edges == 1 ? "storage_membrane north" : "storage_vesicle north";
            // The position named by skip is left empty. An empty string skips nothing.
            if (!at.equals(skip)) s.append("place ").append(at).append(" velmeza:").append(block).append('\n');
        }
        return s.toString();
    }

    private static IItemHandler hatch(int x) {
        // The input hatch is at x 0 and the output hatch at x 2, both at 66 1, and each is queried
        // from its top side.
        return Host.level.getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(x, 66, 1), Direction.UP);
    }

    @Test
    void storageByHandAndHatchesAndOnTheItemWhenBroken() {
        Play play = Play.start();
        play.run(box("") + "hold velmeza:biofluid_bucket\nuse 1 66 0\ntick 20\nhold minecraft:wheat 40\nuse 1 66 0");
        OrganEntity core = organ(1, 66, 0);
        assertEquals("storage_ready", core.reason());
        assertEquals(18, core.storage.inventory().capacity());
        assertTrue(core.nutrient.getFluidAmount() < 1000, "upkeep charged");
        int fed = core.nutrient.getFluidAmount();
        // A reload followed by 20 ticks must leave the fluid unchanged.
        play.run("reload\ntick 20");
        core = organ(1, 66, 0);
        assertEquals(fed, core.nutrient.getFluidAmount(), "a reload within the upkeep period charges nothing");
        // The hatch takes all 5 carrots, giving 45 items. The carrots come back out of slot 1
        // through the output hatch.
        assertTrue(hatch(0).insertItem(0, new ItemStack(Items.CARROT, 5), false).isEmpty());
        assertEquals(45, core.storage.inventory().items());
        assertEquals(5, hatch(2).extractItem(1, 64, false).getCount());

        // A creative break leaves an item carrying its stored cells. Placing it again restores the
        // 40 wheat.
        String out = play.run("creative on\nbreak 1 66 0\nhold drop\ntooltip hand\nplace 1 66 0 velmeza:storage_organ south\ntick 20");
        assertTrue(out.contains("stored_cells") && out.contains("Holds 40 items in 1 cells."), out);
        assertEquals(40, organ(1, 66, 0).storage.inventory().items());

        // A survival break drops exactly one organ item, and that item keeps its contents.
        out = play.run("creative off\nbreak 1 66 0\ndrops\nhold drop\nplace 1 66 0 velmeza:storage_organ south\ntick 20");
        var drops = out.lines().filter(l -> l.startsWith("drop at")).toList();
        assertTrue(drops.size() == 1 && drops.get(0).contains(": 1 velmeza:storage_organ") && drops.get(0).contains("stored_cells"), out);
        assertEquals(40, organ(1, 66, 0).storage.inventory().items());
    }

    @Test
    void storageFaultsAndClosedPorts() {
        Play play = Play.start();
        // With the corner at 2 67 3 missing, the box is incomplete.
        play.run(box("2 67 3") + "tick 20");
        assertEquals("storage_incomplete", organ(1, 66, 0).reason());
        // The 3 by 3 by 4 box is rejected when storageMaxSize is 3 and accepted when it is 7.
        play.run("place 2 67 3 velmeza:cardiac_frame north\nconfig storageMaxSize 3\ntick 20");
        assertEquals("storage_size", organ(1, 66, 0).reason());
        String out = play.run("config storageMaxSize 7\ntick 20\nhold minecraft:wheat 8\nuse 1 66 0");
        assertEquals("biofluid", organ(1, 66, 0).reason());
        assertTrue(out.contains("Not enough biofluid."), out);
        var carrot = new ItemStack(Items.CARROT, 3);
        // Without biofluid, the input hatch returns the carrots unchanged.
        assertEquals(carrot, hatch(0).insertItem(0, carrot, false));
        play.run("hold velmeza:biofluid_bucket\nuse 1 66 0\ntick 20\nhold minecraft:wheat 8\nuse 1 66 0");
        assertEquals(8, organ(1, 66, 0).storage.inventory().items());
        // With biofluid, the output hatch still refuses inserts and the input hatch gives nothing
        // on extract.
        assertEquals(carrot, hatch(2).insertItem(0, carrot, false));
        assertTrue(hatch(0).extractItem(0, 8, false).isEmpty());
        // A redstone block beside the core pauses it, and then neither hatch accepts or gives
        // items.
        play.run("setblock 1 66 -1 minecraft:redstone_block\ntick 20");
        assertEquals("redstone", organ(1, 66, 0).reason());
        assertEquals(carrot, hatch(0).insertItem(0, carrot, false));
        assertTrue(hatch(2).extractItem(0, 8, false).isEmpty());
    }
}
