// Stand-in for Minecraft 1.21.1: a loaded 16x16 column of the level.
package net.minecraft.world.level.chunk;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunk {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int x, int z) { this.level = level; this.x = x; this.z = z; }

    /**
     * Unlike Minecraft's chunk, reads the level, not its own sections.
     */
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }

    public void findBlocks(Predicate<BlockState> filter, BiConsumer<BlockPos, BlockState> found) {
        level.statesIn(x, z).forEach((pos, state) -> { if (filter.test(state)) found.accept(pos, state); });
    }
}
