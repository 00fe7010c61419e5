// Stand-in for NeoForge 21.1: event hooks the mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class EventHooks {
    /** Whether the fluid at pos may form a new source; water follows the game rule (no listener changes it here). */
    public static boolean canCreateFluidSource(Level level, BlockPos pos, BlockState state) {
        return state.getFluidState().is(Fluids.WATER) && level.getGameRules().getBoolean(GameRules.RULE_WATER_SOURCE_CONVERSION);
    }

    private EventHooks() {}
}
