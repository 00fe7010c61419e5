// Stand-in for Minecraft 1.21.1: the vanilla fluids the mod uses.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = BuiltInRegistries.FLUID.register(ResourceLocation.parse("minecraft:empty"), new Fluid());
    /**
     * A plain Fluid, without Minecraft's water flow.
     */
    public static final Fluid WATER = BuiltInRegistries.FLUID.register(ResourceLocation.parse("minecraft:water"), new Fluid());

    private Fluids() {}
}
