// Stand-in for NeoForge 21.1: a capability looked up on blocks with a context.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;

    private BlockCapability(ResourceLocation name) { this.name = name; }

    /**
     * The type is ignored and each call builds a new instance, unlike NeoForge, which keeps one
     * capability per name.
     */
    public static <T, C> BlockCapability<T, C> createSided(ResourceLocation name, Class<T> type) { return new BlockCapability<>(name); }
    public ResourceLocation name() { return name; }
}
