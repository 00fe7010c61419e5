// Stand-in for NeoForge 21.1: NeoForge's own registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = new Registry<>("fluid_type", null);

    public static final class Keys {
        /**
         * NeoForge declares this as a ResourceKey; here it is the registry itself.
         */
        public static final Registry<FluidType> FLUID_TYPES = NeoForgeRegistries.FLUID_TYPES;
    }

    private NeoForgeRegistries() {}
}
