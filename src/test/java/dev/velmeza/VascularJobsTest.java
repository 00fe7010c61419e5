/*
 * Checks how hearts, reservoirs and blood vessels move biofluid. arms reads the six connection
 * properties of a block and lists the connected directions in Direction.values() order (DOWN, UP,
 * NORTH, SOUTH, WEST, EAST), which is why expected strings read "SOUTH WEST EAST". fluid reads an
 * organ's nutrient tank, so totals can be summed across the network to check that fluid is
 * conserved. The last test builds two long vessel rows to find the search bound.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velmeza.content.ConnectionGeometry;
import dev.velmeza.content.OrganEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;
import standin.Host;

/** J4: heart, reservoir and blood vessels. */
class VascularJobsTest {
    private static OrganEntity organ(int x, int y, int z) { return (OrganEntity) Host.level.getBlockEntity(new BlockPos(x, y, z)); }
    private static int fluid(int x, int y, int z) { return organ(x, y, z).nutrient.getFluidAmount(); }
    private static String arms(int x, int y, int z) {
        String arms = "";
        for (Direction d : Direction.values())
            if (Host.level.getBlockState(new BlockPos(x, y, z)).getValue(ConnectionGeometry.CONNECTIONS.get(d))) arms += " " + d.name();
        return arms.trim();
    }

    /**
     * The two buckets make 2000 mB, split among the heart, the muscle and the storage organ with
     * nothing lost. Breaking the first vessel freezes the muscle's amount, drops the middle
     * vessel's west arm and makes the heart report network.
     */
    @Test
    void heartPumpsToMuscleAndStorageUntilAVesselBreaks() {
        Play play = Play.start();
        play.run("""
                place 0 65 0 velmeza:heart north
                hold velmeza:biofluid_bucket
                use 0 65 0
                hold velmeza:biofluid_bucket
                use 0 65 0
                place 1 65 0 velmeza:blood_vessel north
                place 2 65 0 velmeza:blood_vessel north
                place 3 65 0 velmeza:blood_vessel north
                place 4 65 0 velmeza:muscle_actuator west
                place 2 65 1 velmeza:storage_organ north
                tick 41""");
        assertTrue(fluid(4, 65, 0) > 0 && fluid(2, 65, 1) > 0);
        assertEquals(2000, fluid(0, 65, 0) + fluid(4, 65, 0) + fluid(2, 65, 1));
        assertEquals("SOUTH WEST EAST", arms(2, 65, 0));
        int muscle = fluid(4, 65, 0);
        play.run("break 1 65 0\ntick 60");
        assertEquals(muscle, fluid(4, 65, 0));
        assertEquals("SOUTH EAST", arms(2, 65, 0));
        assertEquals("network", organ(0, 65, 0).reason());
    }

    /**
     * Both vats make 250 mB from two wheat. Vat 0 gives all of its 250 to the reservoir next to it
     * and the heart above, while the second reservoir and vat 0 end empty. The vat at x 5, powered
     * by the redstone block beside it, keeps its 250 and the reservoir at x 6 stays empty.
     */
    @Test
    void intakeFromVatsAndForHeartsReservoirsButNotPowered() {
        Play play = Play.start();
        play.run("""
                place 0 65 0 velmeza:nutrient_vat north
                place 5 65 0 velmeza:nutrient_vat north
                hold minecraft:wheat 2
                use 0 65 0
                use 5 65 0
                hold minecraft:water_bucket
                use 0 65 0
                hold minecraft:water_bucket
                use 5 65 0
                tick 80
                setblock 5 65 -1 minecraft:redstone_block
                place 1 65 0 velmeza:nutrient_reservoir north
                place 2 65 0 velmeza:nutrient_reservoir north
                place 1 66 0 velmeza:heart north
                place 6 65 0 velmeza:nutrient_reservoir north
                tick 100""");
        assertEquals(250, fluid(1, 65, 0) + fluid(1, 66, 0));
        assertTrue(fluid(1, 66, 0) > 0);
        assertEquals(0, fluid(0, 65, 0) + fluid(2, 65, 0) + fluid(6, 65, 0));
        assertEquals(250, fluid(5, 65, 0));
    }

    /**
     * The origin vessel has a heart, vat, reservoir, cultivator and storage organ around it, yet
     * arms only UP, SOUTH and WEST. The vessel at x 5, between two cardiac outlets, connects WEST
     * only.
     */
    @Test
    void vesselArmsAndSearchBound() {
        Play play = Play.start();
        play.run("""
                place 0 65 0 velmeza:blood_vessel north
                place -1 65 0 velmeza:heart north
                place 1 65 0 velmeza:nutrient_vat north
                place 0 65 -1 velmeza:nutrient_reservoir north
                place 0 65 1 velmeza:cultivator north
                place 0 66 0 velmeza:storage_organ north
                place 5 65 0 velmeza:blood_vessel north
                place 4 65 0 velmeza:cardiac_outlet west
                place 6 65 0 velmeza:cardiac_outlet west
                tick 2""");
        assertEquals("UP SOUTH WEST", arms(0, 65, 0));
        assertEquals("WEST", arms(5, 65, 0));

        // 256 vessels carry, 257 are beyond the search
        StringBuilder lines = new StringBuilder();
        // Row z 512 uses 256 vessels with its muscle at x 257, and row z 514 uses 257 vessels with
        // its muscle at x 258. Only the first muscle receives fluid; the second heart reports
        // network.
        for (int n = 256, z = 512; n < 258; n++, z += 2) {
            lines.append("place 0 70 " + z + " velmeza:heart north\nhold velmeza:biofluid_bucket\nuse 0 70 " + z
                    + "\nplace " + (n + 1) + " 70 " + z + " velmeza:muscle_actuator north\n");
            for (int x = 1; x <= n; x++) lines.append("setblock " + x + " 70 " + z + " velmeza:blood_vessel\n");
        }
        play.run(lines + "tick 40");
        assertTrue(fluid(257, 70, 512) > 0);
        assertEquals(0, fluid(258, 70, 514));
        assertEquals("network", organ(0, 70, 514).reason());
    }
}
