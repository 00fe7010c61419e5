/*
 * Moves nutrient from a heart through connected vessel blocks to muscle, cultivator and storage
 * organs and to nutrient fermenter parts. Receiver positions come from a breadth-first vessel
 * search and are cached per level and heart position. Any chunk load or unload, or an invalidate
 * call, clears that level's whole cache. Each pump re-checks the cached positions, then shares its
 * budget among live receivers from a rotating cursor.
 */
package dev.velmeza.transport;

import dev.velmeza.Balance;
import dev.velmeza.content.CardiacStructure;
import dev.velmeza.content.FermenterPartBlock;
import dev.velmeza.content.FermenterPartEntity;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.content.VesselBlock;
import dev.velmeza.registration.Content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Bounded vessel search that distributes nutrient from a heart to connected receivers. */
@EventBusSubscriber(modid = "velmeza")
public final class VascularTransfer {
    public static final int MAX_VESSELS = 256;
    /**
     * Per level, maps a heart's block position to its sorted receiver positions; the weak keys let
     * an unloaded level be dropped without explicit cleanup.
     */
    private static final Map<Level, Map<BlockPos, List<BlockPos>>> CACHE = new WeakHashMap<>();

    private VascularTransfer() {
    }

    public static void invalidate(Level level) {
        if (!level.isClientSide)
            CACHE.remove(level);
    }

    /** Schedules a tick for every vessel in the loaded chunk and nudges vessels across its border. */
    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof Level level) {
            invalidate(level);
            if (!level.isClientSide) {
                event.getChunk().findBlocks(s -> s.getBlock() instanceof VesselBlock, (pos, state) -> {
                    level.scheduleTick(pos.immutable(), state.getBlock(), 1);
                    refreshBorderNeighbors(level, pos);
                });
            }
        }
    }

    /** Nudges vessels across the border of an unloading chunk. */
    @SubscribeEvent
    public static void chunkUnloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof Level level) {
            invalidate(level);
            if (!level.isClientSide) {
                event.getChunk().findBlocks(s -> s.getBlock() instanceof VesselBlock,
                        (pos, state) -> refreshBorderNeighbors(level, pos));
            }
        }
    }

    private static void refreshBorderNeighbors(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server))
            return;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(d);
            // Only neighbours in a different chunk are nudged. At x 15 the east neighbour at x 16
            // gives chunk 0 against 1, so it passes, while x 14 to 15 stays in chunk 0 and is
            // skipped.
            if ((pos.getX() >> 4) == (neighbor.getX() >> 4)
                    && (pos.getZ() >> 4) == (neighbor.getZ() >> 4))
                continue;
            // getChunkNow returns only an already loaded chunk, so this never forces a load; a
            // missing chunk gives null and is skipped.
            LevelChunk chunk = server.getChunkSource().getChunkNow(neighbor.getX() >> 4, neighbor.getZ() >> 4);
            if (chunk != null && chunk.getBlockState(neighbor).getBlock() instanceof VesselBlock vessel)
                server.scheduleTick(neighbor, vessel, 2);
        }
    }

    /**
     * Starts from the vessels beside origin, or only the one on the outlet side when outlet is
     * given. It spreads through vessels, collecting adjacent receiving organs and those nutrient
     * fermenter parts whose live check returns non-null. The TreeMap keyed by packed position
     * removes duplicates and fixes the order.
     */
    private static List<BlockPos> discover(OrganEntity heart, BlockPos origin, Direction outlet) {
        Level level = heart.getLevel();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> seen = new HashSet<>();
        TreeMap<Long, BlockPos> targets = new TreeMap<>();
        for (Direction d : Direction.values()) {
            if (outlet != null && d != outlet)
                continue;
            BlockPos p = origin.relative(d);
            if (level.hasChunkAt(p) && level.getBlockState(p).is(Content.VESSEL.get()) && seen.add(p))
                queue.add(p);
        }
        while (!queue.isEmpty()) {
            BlockPos pos = queue.removeFirst();
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (!level.hasChunkAt(next))
                    continue;
                if (level.getBlockState(next).is(Content.VESSEL.get())) {
                    if (!seen.contains(next)) {
                        // A network that would pass MAX_VESSELS vessels yields an empty list.
                        // Because that result is cached, the heart moves nothing until the cache
                        // is cleared. The starting vessels are added before this check.
                        if (seen.size() >= MAX_VESSELS)
                            return List.of();
                        seen.add(next);
                        queue.addLast(next);
                    }
                } else if (level.getBlockEntity(next) instanceof OrganEntity organ && receives(organ)) {
                    targets.put(next.asLong(), next);
                } else if (level.getBlockEntity(next) instanceof FermenterPartEntity part
                        && part.role() == FermenterPartBlock.Role.NUTRIENT
                        && part.live(d.getOpposite()) != null) {
                    targets.put(next.asLong(), next);
                }
            }
        }
        return List.copyOf(targets.values());
    }

    private static boolean receives(OrganEntity organ) {
        return organ.kind() == OrganBlock.Kind.MUSCLE
                || organ.kind() == OrganBlock.Kind.CULTIVATOR
                || organ.kind() == OrganBlock.Kind.STORAGE;
    }

    public static int pump(OrganEntity heart) {
        return pumpFrom(heart, heart.getBlockPos(), null, Balance.PUMP.get());
    }

    /** Cardiac hearts only pump while their structure is valid, from its outlet in its facing direction. */
    public static int pumpFrom(OrganEntity heart, BlockPos origin, Direction outlet, int pulseBudget) {
        Level level = heart.getLevel();
        if (level == null || level.isClientSide || heart.nutrient.isEmpty())
            return 0;
        // A cardiac heart pumps only when check() returns null, origin equals its structure outlet
        // and outlet equals its facing; any other heart skips this test.
        if (heart.kind() == OrganBlock.Kind.CARDIAC_HEART
                && (heart.cardiac.check() != null
                || !heart.cardiac.outlet().equals(origin)
                || outlet != heart.cardiac.facing())) {
            return 0;
        }
        // The cache key is the heart's position alone, so later calls reuse the first discovery
        // whatever origin and outlet they pass.
        List<BlockPos> positions = CACHE
                .computeIfAbsent(level, k -> new HashMap<>())
                .computeIfAbsent(heart.getBlockPos(), k -> discover(heart, origin, outlet));
        ArrayList<OrganEntity> receivers = new ArrayList<>();
        for (BlockPos pos : positions) {
            // Cached positions may be stale, so each is skipped while unloaded and its block
            // entity is re-checked before use.
            if (!CardiacStructure.loaded(level, pos))
                continue;
            if (level.getBlockEntity(pos) instanceof OrganEntity organ && receives(organ)) {
                receivers.add(organ);
            } else if (level.getBlockEntity(pos) instanceof FermenterPartEntity part
                    && part.role() == FermenterPartBlock.Role.NUTRIENT) {
                // For a fermenter part the nutrient goes to the core returned by live for its
                // facing, and only while the block in front of that face is still a loaded vessel.
                Direction face = part.getBlockState().getValue(FermenterPartBlock.FACING);
                BlockPos vessel = pos.relative(face);
                OrganEntity core = part.live(face);
                if (core != null && CardiacStructure.loaded(level, vessel)
                        && level.getBlockState(vessel).is(Content.VESSEL.get())) {
                    receivers.add(core);
                }
            }
        }
        if (receivers.isEmpty())
            return 0;

        int budget = Math.min(pulseBudget, heart.nutrient.getFluidAmount());
        int moved = 0;
        // floorMod keeps the start in range even if the cursor is stale or negative; cursor 7 with
        // 3 receivers starts at 1 and serves 1, 2, 0.
        int start = Math.floorMod(heart.distributionCursor, receivers.size());
        for (int i = 0; i < receivers.size() && moved < budget; i++) {
            OrganEntity target = receivers.get((start + i) % receivers.size());
            // Each target's tanks are configured before filling, and the offer is the whole
            // remaining budget, so one receiver may take all of it.
            target.configureTanks();
            FluidStack offered = heart.nutrient.getFluid().copyWithAmount(budget - moved);
            int accepted = target.nutrient.fill(offered, IFluidHandler.FluidAction.SIMULATE);
            if (accepted > 0) {
                target.nutrient.fill(heart.nutrient.drain(accepted, IFluidHandler.FluidAction.EXECUTE),
                        IFluidHandler.FluidAction.EXECUTE);
                moved += accepted;
            }
        }
        // The next call starts one receiver later than this one, whether or not anything moved.
        heart.distributionCursor = (start + 1) % receivers.size();
        heart.setChanged();
        return moved;
    }
}
