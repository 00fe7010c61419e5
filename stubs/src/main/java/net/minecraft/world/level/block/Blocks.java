// Stand-in for Minecraft 1.21.1: the vanilla blocks the jobs need.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of()));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6F)));
    /**
     * Crops get only noCollission here; Minecraft's crops also random-tick and break instantly.
     */
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().noCollission()));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().noCollission()));
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of().noCollission()));
    /**
     * Only isSignalSource is overridden here; Minecraft's redstone block is a PoweredBlock that
     * also gives signal 15.
     */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5F)) {
        @Override protected boolean isSignalSource(BlockState state) { return true; }
    });

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }

    private Blocks() {}
}
