// Stand-in for Minecraft 1.21.1: a fluid type.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState source = new FluidState(this, true);

    public FluidState defaultFluidState() { return source; }
}
