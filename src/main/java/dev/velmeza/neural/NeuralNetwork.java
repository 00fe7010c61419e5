/*
 * Server-side queries over the neural blocks around a machine. pauses looks for an active relay
 * pointing at the machine. maxSignal walks connected nerve fibers breadth-first and reports the
 * strongest percent from any sensor touching them. Both skip positions in unloaded chunks, and the
 * fiber walk gives up once the network passes its size cap.
 */
package dev.velmeza.neural;

import dev.velmeza.content.NeuralRelayBlock;
import dev.velmeza.content.NeuralSensorBlock;
import dev.velmeza.content.NeuralSensorEntity;
import dev.velmeza.registration.Content;

import java.util.ArrayDeque;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class NeuralNetwork {
    private static final int MAX_FIBERS = 128;

    private NeuralNetwork() {}

    /**
     * True only on the server, and only when a relay next to the machine is active and its FACING
     * is the opposite of the side leading to it, so it points back at the machine; for example, a
     * relay on the east side must face west.
     */
    public static boolean pauses(Level level, BlockPos machine) {
        if (!(level instanceof ServerLevel)) return false;
        for (Direction side : Direction.values()) {
            BlockPos neighbor = machine.relative(side);
            if (level.hasChunkAt(neighbor)
                    && level.getBlockState(neighbor).is(Content.NEURAL_RELAY.get())
                    && level.getBlockState(neighbor).getValue(NeuralRelayBlock.FACING) == side.getOpposite()
                    && level.getBlockState(neighbor).getValue(NeuralRelayBlock.ACTIVE)) {
                return true;
            }
        }
        return false;
    }

    public static int maxSignal(ServerLevel level, BlockPos origin, Direction blockedSide) {
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        HashSet<BlockPos> seen = new HashSet<>();
        int strongest = 0;
        // An origin that is itself a fiber starts the walk there; otherwise each neighbour except
        // blockedSide is either queued as a fiber or read directly as a sensor.
        if (level.getBlockState(origin).is(Content.NERVE_FIBER.get())) pending.add(origin);
        else {
            for (Direction side : Direction.values()) {
                if (side == blockedSide) continue;
                BlockPos neighbor = origin.relative(side);
                if (!level.hasChunkAt(neighbor)) continue;
                if (level.getBlockState(neighbor).is(Content.NERVE_FIBER.get())) pending.add(neighbor);
                else strongest = Math.max(strongest, sensorSignal(level, neighbor, side.getOpposite()));
            }
        }
        while (!pending.isEmpty()) {
            BlockPos fiber = pending.removeFirst();
            if (!seen.add(fiber)) continue;
            // Exceeding the cap discards every reading: the 129th distinct fiber makes the whole
            // call return 0.
            if (seen.size() > MAX_FIBERS) return 0;
            for (Direction side : Direction.values()) {
                BlockPos neighbor = fiber.relative(side);
                if (!level.hasChunkAt(neighbor)) continue;
                if (level.getBlockState(neighbor).is(Content.NERVE_FIBER.get())) {
                    if (!seen.contains(neighbor)) pending.addLast(neighbor);
                } else strongest = Math.max(strongest, sensorSignal(level, neighbor, side.getOpposite()));
            }
        }
        return strongest;
    }

    private static int sensorSignal(ServerLevel level, BlockPos sensorPos, Direction towardFiber) {
        if (!level.getBlockState(sensorPos).is(Content.NEURAL_SENSOR.get())) return 0;
        // A sensor whose FACING points toward the fiber being checked contributes nothing.
        if (level.getBlockState(sensorPos).getValue(NeuralSensorBlock.FACING) == towardFiber) return 0;
        return level.getBlockEntity(sensorPos) instanceof NeuralSensorEntity sensor ? sensor.percent() : 0;
    }
}
