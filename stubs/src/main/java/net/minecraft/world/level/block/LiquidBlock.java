// Stand-in for Minecraft 1.21.1: a block holding a source of its fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) { super(properties.noCollission()); this.fluid = fluid; }

    /**
     * Always the source state, unlike Minecraft, which picks it from the block's LEVEL property.
     */
    @Override protected FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }
}
