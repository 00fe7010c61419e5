/*
 * Moves nutrient into a heart or reservoir from neighbouring organ blocks, moving at most the pump
 * balance value per call and returning the amount moved.
 */
package dev.velmeza.transport;

import dev.velmeza.Balance;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** An unpowered heart or reservoir pulls nutrient from adjacent unpowered vats
 * (hearts also from reservoirs), starting at a side that rotates each call. */
public final class NutrientIntake {
    private NutrientIntake() {
    }

    public static int pull(OrganEntity receiver) {
        Level level = receiver.getLevel();
        // Runs only on the server. It stops at once, without advancing the cursor, when the
        // receiver is powered or is not a heart or reservoir.
        if (level == null || level.isClientSide || level.hasNeighborSignal(receiver.getBlockPos()))
            return 0;
        boolean heart = receiver.kind() == OrganBlock.Kind.HEART;
        if (!heart && receiver.kind() != OrganBlock.Kind.RESERVOIR)
            return 0;
        receiver.configureTanks();
        int budget = Balance.PUMP.get();
        int total = 0;
        Direction[] sides = Direction.values();
        for (int i = 0; i < sides.length && total < budget; i++) {
            // Side order wraps around from the cursor: with cursor 4, sides are tried as indices
            // 4, 5, 0, 1, 2, 3.
            BlockPos pos = receiver.getBlockPos().relative(sides[(receiver.intakeCursor + i) % sides.length]);
            if (level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof OrganEntity source
                    && (source.kind() == OrganBlock.Kind.VAT
                            || (heart && source.kind() == OrganBlock.Kind.RESERVOIR))
                    && !level.hasNeighborSignal(pos)
                    && !source.nutrient.isEmpty()) {
                // A simulated fill of up to the remaining budget shows how much the receiver
                // takes, and only that amount is then drained from the source and filled for real.
                int accepted = receiver.nutrient.fill(
                        source.nutrient.getFluid().copyWithAmount(
                                Math.min(budget - total, source.nutrient.getFluidAmount())),
                        IFluidHandler.FluidAction.SIMULATE);
                if (accepted > 0) {
                    receiver.nutrient.fill(source.nutrient.drain(accepted, IFluidHandler.FluidAction.EXECUTE),
                            IFluidHandler.FluidAction.EXECUTE);
                    total += accepted;
                }
            }
        }
        // The cursor advances by one even when nothing moved.
        receiver.intakeCursor = (receiver.intakeCursor + 1) % sides.length;
        receiver.setChanged();
        return total;
    }
}
