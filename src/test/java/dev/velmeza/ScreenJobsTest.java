/*
 * Checks menus and screens by scripting clicks on menu slots, buttons, mouse presses at pixel
 * coordinates and key codes, then searching the text the screen command prints. SHOT writes an
 * image to target/screen-jobs.png; with x y appended, the printed text ends with what lies under
 * that point, which the endsWith checks rely on. Slot counts and positions are read straight from
 * the player's open container menu. storage builds a fed storage box with its menu already open,
 * which three tests reuse.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J14 organ and storage menus and screens, J10 storage menu, J15 the guide opened from a menu. */
class ScreenJobsTest {
    static final String SHOT = "screen target/screen-jobs.png";

    /** A fed 4x3x3 storage box (two pages of cells) holding 10 bone and 100 wheat; its menu open. */
    static String storage() {
        // With 54 cells per vesicle, the two interior vesicles give 108 cells.
        StringBuilder s = new StringBuilder("config storageCellsPerVesicle 54\n");
        // The box spans x 0..3, y 65..67 and z 0..2.
        for (int x = 0; x < 4; x++) for (int y = 65; y < 68; y++) for (int z = 0; z < 3; z++) {
            // Counts how many coordinates lie on an outer face (x 0 or 3, y not 66, z not 1). Two
            // or more makes a frame, one a membrane and zero an interior vesicle; for example (2,
            // 66, 1) scores 0. (1, 66, 0) scores 1 but becomes the storage organ facing north.
            int edges = (x % 3 == 0 ? 1 : 0) + (y != 66 ? 1 : 0) + (z != 1 ? 1 : 0);
            s.append("setblock " + x + " " + y + " " + z + (x == 1 && y == 66 && z == 0 ? " velmeza:storage_organ[facing=north]\n"
                    : edges > 1 ? " velmeza:cardiac_frame\n" : edges == 1 ? " velmeza:storage_membrane\n" : " velmeza:storage_vesicle\n"));
        }
        // The biofluid bucket feeds the box, the bone and wheat are deposited by using them on it,
        // and the empty-handed use opens the menu.
        return s + "hold velmeza:biofluid_bucket\nuse 1 66 0\ntick 40\nhold minecraft:bone 10\nuse 1 66 0\n"
                + "hold minecraft:wheat 100\nuse 1 66 0\nhold minecraft:air\nuse 1 66 0\n";
    }

    /**
     * After 20 ticks two wheat show progress 2 of 4. Taking the input away resets progress to 0 of
     * 0, and a pickup then quick_move on menu slot 5 puts 2 wheat back into slot 0.
     */
    @Test
    void vatMenuShowsBarsAndShiftClickRefillsTheInput() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:nutrient_vat north\nhold minecraft:water_bucket\nuse 0 65 0\nhold minecraft:wheat 2\n"
                + "use 0 65 0\nuse 0 65 0\nhold minecraft:air\ntick 20\nuse 0 65 0");
        String screen = play.run(SHOT);
        assertTrue(screen.contains("Working | ? | Progress 2 / 4 | Biofluid 0 / 4000 mB | Water 1000 / 4000 mB"), screen);
        assertTrue(play.run("click 0 0 pickup\n" + SHOT).contains("Progress 0 / 0"), "taking the input cancels progress");
        assertTrue(play.run("click 5 0 pickup\nclick 5 0 quick_move\nmenu").contains("slot 0: 2 minecraft:wheat"));
    }

    /**
     * Tooltips depend on what lies under the cursor at each coordinate. Slot count and layout
     * differ between the harvester and the fermenter menus. A line of 17 belts shows the
     * too-long-line reason.
     */
    @Test
    void tooltipsAndLayoutsFollowTheOrganKind() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:bone_press north\nhold velmeza:biomass\nuse 0 65 0\nhold minecraft:air\ntick 10\nuse 0 65 0");
        String hint = "Guide | No muscle actuator faces this machine. | Place a muscle actuator facing this machine | and feed it biofluid.\n";
        assertTrue(play.run(SHOT + " 415 98").contains("Guide | Help | Facing south | Presses items"));
        assertTrue(play.run(SHOT + " 300 195").endsWith(hint) && play.run(SHOT + " 300 120").endsWith(hint));
        assertTrue(play.run(SHOT + " 300 230").endsWith("| Progress 0 / 4 | Driven by a muscle actuator | No muscle actuator faces this machine. | Guide\n"));
        play.run("close\nplace 3 65 0 velmeza:harvester north\nuse 3 65 0");
        Slot ninth = Host.player.containerMenu.slots.get(8); // the harvest slots make one row
        // Both values go into one string so a single assert checks the slot count and the ninth
        // slot's position.
        assertEquals("45 179 105", Host.player.containerMenu.slots.size() + " " + ninth.x + " " + ninth.y);
        play.run("close\nplace 6 65 0 velmeza:fermenter north\nuse 6 65 0");
        assertEquals("42 164", Host.player.containerMenu.slots.size() + " " + Host.player.containerMenu.slots.get(3).x);
        StringBuilder line = new StringBuilder("close\nsetblock 0 70 0 velmeza:muscle_actuator[facing=east]\n");
        // x 1 through 17 gives 17 belts in front of the muscle, one over the 16 in the message.
        for (int x = 1; x < 18; x++) line.append("setblock " + x + " 70 0 velmeza:muscle_conveyor[facing=east]\n");
        assertTrue(play.run(line + "tick 10\nuse 0 70 0\n" + SHOT).contains("| The conveyor line is longer than 16 belts. |"));
    }

    /**
     * A pickup with button 1 on the wheat cell takes half of a 64 stack: 100 - 32 = 68. Placing
     * the carried stack on menu slot 7 puts it back, giving 100.
     */
    @Test
    void storageMenuDepositsWithdrawsAndShowsCounts() {
        Play play = Play.start();
        assertTrue(play.run(storage() + "click 1 1 pickup\n" + SHOT).contains("Page 1 / 2 | Inventory | 10 | 68"), "half a stack");
        assertTrue(play.run("click 7 0 pickup\n" + SHOT).contains("| 10 | 100 |"), "the carried stack deposits");
    }

    @Test
    void storageMenuPagesAndMovesWholeStacks() {
        Play play = Play.start();
        play.run(storage());
        assertTrue(play.run("click 1 0 pickup").contains("carried: 64 minecraft:wheat"), "a whole stack at most");
        assertTrue(play.run("click 60 0 pickup\nclick 60 0 quick_move\n" + SHOT).contains("| 10 | 100 |"), "shift-click deposits");
        assertTrue(play.run("click 0 0 quick_move\nmenu").contains("slot 81: 10 minecraft:bone"), "shift-click a cell out");
        assertTrue(play.run("button 1\nbutton 1\n" + SHOT).contains("Page 2 / 2"));
        assertTrue(play.run("press 225 229\n" + SHOT).contains("Page 1 / 2"));
        // a broken box closes the cells
        assertTrue(play.run("break 2 66 1\ntick 20\nclick 0 0 pickup").contains("carried: 0 minecraft:air"));
        assertTrue(play.run(SHOT).contains("Blocked: The storage box is not a closed"));
    }

    /**
     * The guide button at 380 98 opens the Bone Press node, and key 256, the escape key code,
     * returns to the organ screen.
     */
    @Test
    void guideButtonOpensTheOrgansNodeAndEscapeReturns() {
        Play play = Play.start();
        play.run("place 0 65 0 velmeza:bone_press north\nuse 0 65 0\npress 380 98");
        assertTrue(play.run(SHOT).contains("| Bone Press | ‹ | 1/1 |"));
        assertTrue(play.run("key 256").contains("screen: OrganScreen"));
    }

    /**
     * Walks the guide from the storage screen to the Cardiac Heart node, then through steps, the
     * all-layers view, layer up and down, rotation, the recipe tab and expansion, and finally back
     * to the storage screen. Keys 262, 264 and 265 are the right, down and up arrow codes, and 69
     * is E.
     */
    @Test
    void guideStagesNodesStepsLayersRotationAndExpansion() {
        Play play = Play.start();
        assertTrue(play.run(storage() + "press 380 85\n" + SHOT).contains("| Storage Organ | ‹"));
        assertTrue(play.run("press 473 67\npress 100 134\n" + SHOT).contains("| Cardiac Heart | ‹ | 1/1 |"));
        assertTrue(play.run("press 336 329\npress 336 329\n" + SHOT).contains("Step 2 / 4"));
        assertTrue(play.run("press 216 329\nkey 262\nkey 262\nkey 262\nkey 262\n" + SHOT).contains("Showing all"), "wraps");
        assertTrue(play.run("press 370 329\n" + SHOT).contains("Layer 3"), "down from all layers is the top");
        assertTrue(play.run("press 493 329\nkey 265\n" + SHOT).contains("Layer 0"));
        String before = play.run("key 264\n" + SHOT + " 408 250"), after = play.run("press 560 329\n" + SHOT + " 408 250");
        // Rotating the view moves the same hovered frame from z -1 to z 1.
        assertTrue(before.endsWith("Frame · -1, 3, -1\n") && after.endsWith("Frame · -1, 3, 1\n"), before + after);
        assertTrue(play.run("press 568 215\n" + SHOT).contains("Cardiac heart | Recipe"));
        assertTrue(play.run("key 69\n" + SHOT).contains("Cardiac heart | Expand"));
        assertTrue(play.run("press 593 34").contains("screen: StorageScreen"));
    }
}
