// Stand-in for NeoForge 21.1: a mod fluid (source and flowing forms) tied to its type, bucket and block.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends Fluid {
    /**
     * Ignores its properties, so the type, bucket and block suppliers are never read, unlike
     * NeoForge.
     */
    protected BaseFlowingFluid(Properties properties) {}

    public static class Source extends BaseFlowingFluid { public Source(Properties properties) { super(properties); } }
    public static class Flowing extends BaseFlowingFluid { public Flowing(Properties properties) { super(properties); } }

    public static class Properties {
        public Properties(Supplier<? extends FluidType> type, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {}

        public Properties bucket(Supplier<? extends Item> bucket) { return this; }
        public Properties block(Supplier<? extends LiquidBlock> block) { return this; }
    }
}
