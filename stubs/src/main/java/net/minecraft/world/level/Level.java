// Stand-in for Minecraft 1.21.1: a world of block states, block entities, scheduled ticks and loaded chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public abstract class Level implements LevelAccessor {
    public final boolean isClientSide;
    public final RandomSource random = new RandomSource() {};
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> entities = new LinkedHashMap<>();
    private final Set<Long> unloaded = new HashSet<>();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Drop> drops = new ArrayList<>();
    private final GameRules rules = new GameRules();
    private long gameTime;

    private record Scheduled(BlockPos pos, Block block, long time) {}
    public record Drop(BlockPos pos, ItemStack stack) {}

    protected Level(boolean clientSide) { isClientSide = clientSide; }

    private static long chunk(int cx, int cz) { return (long) cx << 32 | cz & 0xFFFFFFFFL; }
    public boolean isLoaded(int cx, int cz) { return !unloaded.contains(chunk(cx, cz)); }
    public boolean hasChunkAt(BlockPos pos) { return isLoaded(pos.getX() >> 4, pos.getZ() >> 4); }
    public void setLoaded(int cx, int cz, boolean loaded) { if (loaded) unloaded.remove(chunk(cx, cz)); else unloaded.add(chunk(cx, cz)); }

    /** Every stored block state in a chunk (air is not stored). */
    public Map<BlockPos, BlockState> statesIn(int cx, int cz) {
        Map<BlockPos, BlockState> found = new LinkedHashMap<>();
        states.forEach((p, s) -> { if (p.getX() >> 4 == cx && p.getZ() >> 4 == cz) found.put(p, s); });
        return found;
    }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState state = hasChunkAt(pos) ? states.get(pos) : null;
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return hasChunkAt(pos) ? entities.get(pos) : null; }
    public long getGameTime() { return gameTime; }
    public GameRules getGameRules() { return rules; }
    public RecipeManager getRecipeManager() { return RecipeManager.INSTANCE; }
    public List<Drop> drops() { return drops; }
    public void addDrop(BlockPos pos, ItemStack stack) { drops.add(new Drop(pos, stack)); }
    public List<BlockEntity> blockEntities() { return List.copyOf(entities.values()); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!hasChunkAt(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        old.onRemove(this, pos, state, false);
        BlockEntity entity = entities.get(pos);
        if (entity != null && !old.is(state.getBlock())) { removeBlockEntity(pos); entity = null; }
        if (entity != null) entity.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock block) {
            BlockEntity created = block.newBlockEntity(pos, state);
            if (created != null) { created.setLevel(this); entities.put(pos, created); }
        }
        state.onPlace(this, pos, old, false);
        // Only the neighbor flag has an effect; client updates and the other flags do nothing
        // here.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            for (Direction d : Direction.values()) {
                BlockPos near = pos.relative(d);
                if (hasChunkAt(near)) getBlockState(near).handleNeighborChanged(this, near, state.getBlock(), pos, false);
            }
        }
        return true;
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = entities.remove(pos);
        if (entity != null) entity.setRemoved();
    }

    /** Puts a block entity back at its position (the stand-in's save/reload). */
    public void setBlockEntity(BlockEntity entity) {
        removeBlockEntity(entity.getBlockPos());
        entity.setLevel(this);
        entities.put(entity.getBlockPos(), entity);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        for (Scheduled s : scheduled) if (s.pos.equals(pos) && s.block == block) return;
        scheduled.add(new Scheduled(pos.immutable(), block, gameTime + delay));
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos near = pos.relative(d);
            // Any neighbor that is a signal source counts, whatever its power or facing. The game
            // instead asks each neighbor for a signal strength above zero.
            if (hasChunkAt(near) && getBlockState(near).isSignalSource()) return true;
        }
        return false;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity entity = getBlockEntity(pos);
        // Without a block entity the answer is null here. NeoForge also lets blocks without one
        // provide capabilities.
        return entity == null ? null : RegisterCapabilitiesEvent.query(capability, entity, context);
    }

    /** Capabilities are asked from their providers on every query, so nothing is cached to invalidate. */
    public void invalidateCapabilities(BlockPos pos) {}
    /** The stand-in's client reads the same block entities; a block entity's own data packet reaches the client's copy of it. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        BlockEntity entity = isClientSide ? null : getBlockEntity(pos);
        if (entity != null && entity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) standin.ClientHost.blockEntityData(entity, packet.tag());
    }

    /** One game tick: time, due scheduled block ticks, then every loaded block entity's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        gameTime++;
        List<Scheduled> due = scheduled.stream().filter(s -> s.time <= gameTime && hasChunkAt(s.pos)).toList();
        scheduled.removeAll(due);
        for (Scheduled s : due) {
            BlockState state = getBlockState(s.pos);
            if (state.is(s.block)) state.tick((ServerLevel) this, s.pos, random);
        }
        for (BlockEntity entity : blockEntities()) {
            if (entity.isRemoved() || !hasChunkAt(entity.getBlockPos())) continue;
            BlockState state = entity.getBlockState();
            if (!(state.getBlock() instanceof EntityBlock block)) continue;
            BlockEntityTicker ticker = block.getTicker(this, state, entity.getType());
            if (ticker != null) ticker.tick(this, entity.getBlockPos(), state, entity);
        }
    }
}
