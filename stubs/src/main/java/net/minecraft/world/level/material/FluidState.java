// Stand-in for Minecraft 1.21.1: the fluid in a block (source or not).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, false);
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) { this.fluid = fluid; this.source = source; }

    public Fluid getType() { return fluid == null ? Fluids.EMPTY : fluid; }
    public boolean is(Fluid other) { return getType() == other; }
    public boolean isSource() { return source; }
}
