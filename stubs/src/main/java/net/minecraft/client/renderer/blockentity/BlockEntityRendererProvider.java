// Stand-in for Minecraft 1.21.1: BlockEntityRendererProvider, building a renderer from the renderer context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Empty here; the game's Context hands out the render dispatchers and models.
     */
    final class Context {}
}
