/*
 * Discovers, validates and maintains a box-shaped storage multiblock around an organ core that
 * sits on one of its faces. update() wipes the remembered bounds and reruns discover(), which
 * measures the box outward from the core and checks every block's role and ownership. On success,
 * update() claims the parts, sizes the inventory from the vesicle count and charges nutrient
 * upkeep. On failure, it restores the old bounds just long enough for release() to undo ownership
 * and visuals. Port facing, frame shape, activity and fill are written to blocks only when they
 * differ, and bounds are never saved, so the first update() after loading rebuilds them.
 */
package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.neural.NeuralNetwork;
import dev.velmeza.transport.VascularTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Owns one storage body: a box with bone frame edges, shell faces and a vesicle interior.
 */
public final class StorageStructure {
    /**
     * Smallest allowed edge length on every axis; a 3x3x3 box is the smallest with an interior,
     * and it holds one vesicle.
     */
    public static final int MIN_SIZE = 3;
    /**
     * Timer units between upkeep charges; update() adds 20 per call, so a fed structure pays once
     * every 15 calls.
     */
    public static final int UPKEEP_INTERVAL = 300;
    private final OrganEntity core;
    private final StorageInventory inventory;

    /**
     * Inclusive corners of the formed box, both null while unformed; formed() checks min alone.
     */
    private BlockPos min;
    private BlockPos max;
    private boolean fed;
    private int upkeepTimer;
    /**
     * Fill level last written to the vesicles; -1 means none yet, so the first comparison in
     * update() differs and forces a repaint.
     */
    private int shownFill = -1;

    public StorageStructure(OrganEntity core) {
        this.core = core;
        inventory = new StorageInventory(core::setChanged);
    }

    public StorageInventory inventory() { return inventory; }
    public boolean formed() { return min != null; }
    public boolean available() { return formed() && fed; }

    /**
     * Ports are open only when the structure is formed and fed, the core is still in the world,
     * and neither a redstone signal at the core nor the neural network pauses it.
     */
    public boolean portsOpen() {
        Level level = core.getLevel();
        return available() && !core.isRemoved() && level != null && !level.hasNeighborSignal(core.getBlockPos())
                && !NeuralNetwork.pauses(level, core.getBlockPos());
    }

    /**
     * Counts interior cells only: a 3x3x3 box gives 1x1x1 = 1, and a 5x4x3 box gives 3x2x1 = 6.
     */
    public int vesicles() {
        return formed() ? (width() - 2) * (height() - 2) * (depth() - 2) : 0;
    }

    public int width() { return formed() ? max.getX() - min.getX() + 1 : 0; }
    public int height() { return formed() ? max.getY() - min.getY() + 1 : 0; }
    public int depth() { return formed() ? max.getZ() - min.getZ() + 1 : 0; }

    public int upkeepPerMinute() { return vesicles() * Balance.STORAGE_UPKEEP.get(); }

    /**
     * Charges the share of the per-minute upkeep that falls in one interval, 300/1200 or a
     * quarter, rounded up; a per-minute upkeep of 10 gives ceil(2.5) = 3.
     */
    private int upkeepCharge() {
        return (int) Math.ceil(upkeepPerMinute() * UPKEEP_INTERVAL / 1200.0);
    }

    /**
     * The core's own position is not counted as part of the box even though it lies on a face.
     */
    public boolean includes(BlockPos pos) {
        return formed()
                && !pos.equals(core.getBlockPos())
                && pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }

    // ----- discovery -----

    private Level level() { return core.getLevel(); }

    private boolean loaded(BlockPos pos) { return CardiacStructure.loaded(level(), pos); }

    private boolean shell(BlockPos pos) {
        return level().getBlockState(pos).getBlock() instanceof StoragePartBlock part && part.shell();
    }

    private boolean vesicle(BlockPos pos) {
        return level().getBlockState(pos).getBlock() instanceof StoragePartBlock part
                && part.role == StoragePartBlock.Role.VESICLE;
    }

    /** Steps up to limit−1 times from the core; the frame distance, −1 (no frame reached through shell), or −2 (unloaded). */
    private int toFrame(Direction dir, int limit) {
        BlockPos pos = core.getBlockPos();
        for (int k = 1; k < limit; k++) {
            pos = pos.relative(dir);
            if (!loaded(pos)) return -2;
            if (BoneFrame.matches(level().getBlockState(pos))) return k;
            // A block on the way that is neither frame nor shell ends the search, so the core must
            // reach each frame edge through an unbroken row of shell.
            if (!shell(pos)) return -1;
        }
        return -1;
    }

    /**
     * Returns the two directions spanning the face perpendicular to normal; discover() walks each
     * one and its opposite to find the face's four frame edges.
     */
    private static Direction[] plane(Direction normal) {
        return switch (normal.getAxis()) {
            case X -> new Direction[]{Direction.SOUTH, Direction.UP};
            case Z -> new Direction[]{Direction.EAST, Direction.UP};
            case Y -> new Direction[]{Direction.EAST, Direction.SOUTH};
        };
    }

    /**
     * Returns null after setting min and max, or returns a reason key without touching them;
     * update() clears the bounds beforehand, so any failure leaves the structure unformed.
     */
    private String discover() {
        Level level = level();
        if (level == null || core.isRemoved() || !loaded(core.getBlockPos())) return "storage_unloaded";
        int limit = Balance.STORAGE_MAX_SIZE.get();
        Direction outward = core.getBlockState().getValue(OrganBlock.FACING);
        Direction inward = outward.getOpposite();
        int[] reach = new int[4];
        Direction[] axes = plane(outward);
        // Even i walks an axis and odd i walks its opposite, so reach[0] and reach[1] lie along
        // axes[0] and reach[2] and reach[3] along axes[1].
        for (int i = 0; i < 4; i++) {
            reach[i] = toFrame(i % 2 == 0 ? axes[i / 2] : axes[i / 2].getOpposite(), limit);
            if (reach[i] == -2) return "storage_unloaded";
            if (reach[i] < 0) return "storage_incomplete";
        }
        int depth = 0;
        BlockPos pos = core.getBlockPos();
        // Walks inward through vesicles until the first shell marks the far face; depth counts
        // both faces, so a vesicle at step 1 and a shell at step 2 give depth 3.
        for (int k = 1; k < limit && depth == 0; k++) {
            pos = pos.relative(inward);
            if (!loaded(pos)) return "storage_unloaded";
            if (shell(pos)) depth = k + 1;
            else if (!vesicle(pos)) return "storage_incomplete";
        }
        // No far shell within limit − 1 steps means the box is deeper than allowed.
        if (depth == 0) return "storage_size";

        // Adds both sides of the face to the core's own row: reaches of 1 and 1 give 3.
        int sizeA = reach[0] + reach[1] + 1;
        int sizeB = reach[2] + reach[3] + 1;
        if (sizeA < MIN_SIZE || sizeB < MIN_SIZE || depth < MIN_SIZE) return "storage_incomplete";
        if (sizeA > limit || sizeB > limit || depth > limit) return "storage_size";

        // a and b are opposite corners: a lies on the core's face at the positive ends of both
        // face axes, and b lies at the negative ends, pushed depth − 1 inward.
        BlockPos a = core.getBlockPos().relative(axes[0], reach[0]).relative(axes[1], reach[2]);
        BlockPos b = core.getBlockPos().relative(axes[0].getOpposite(), reach[1]).relative(axes[1].getOpposite(), reach[3])
                .relative(inward, depth - 1);
        BlockPos lo = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        BlockPos hi = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
        // The core must touch exactly one boundary, lying on a face rather than on an edge or
        // corner that must be frame.
        if (extremes(core.getBlockPos(), lo, hi) != 1) return "storage_incomplete";
        for (BlockPos p : BlockPos.betweenClosed(lo, hi)) {
            if (p.equals(core.getBlockPos())) continue;
            if (!loaded(p)) return "storage_unloaded";
            // edges and corners are bone frame, faces are shell, the interior is vesicle.
            int extremes = extremes(p, lo, hi);
            BlockState state = level.getBlockState(p);
            boolean valid = extremes >= 2 ? BoneFrame.matches(state)
                    : extremes == 1 ? shell(p) : vesicle(p);
            if (!valid) return "storage_incomplete";
            // Every member needs a MultiblockPart entity that is free or already held by this
            // core; claim() relies on this to cast without checking.
            if (level.getBlockEntity(p) instanceof MultiblockPart part) {
                if (!part.availableTo(core)) return "storage_owned";
            } else return "storage_incomplete";
        }
        min = lo;
        max = hi;
        return null;
    }

    /**
     * Counts on how many axes p touches the box boundary: 0 for interior, 1 for a face, 2 for an
     * edge, 3 for a corner.
     */
    private static int extremes(BlockPos p, BlockPos lo, BlockPos hi) {
        return (p.getX() == lo.getX() || p.getX() == hi.getX() ? 1 : 0)
                + (p.getY() == lo.getY() || p.getY() == hi.getY() ? 1 : 0)
                + (p.getZ() == lo.getZ() || p.getZ() == hi.getZ() ? 1 : 0);
    }

    // ----- active upkeep + presentation -----

    public void update() {
        // The old bounds and port state are kept so that a failed rediscovery can still release
        // the previous box and visuals are redrawn only on change.
        BlockPos oldMin = min;
        BlockPos oldMax = max;
        boolean wasOpen = portsOpen();
        max = null;
        min = null;
        String fault = discover();
        if (fault != null) {
            // Bounds are put back only so release() can walk the old box, and release() clears
            // them again.
            if (oldMin != null) {
                min = oldMin;
                max = oldMax;
                release();
            }
            inventory.setCapacity(0);
            fed = false;
            core.state(OrganState.BLOCKED, fault);
            return;
        }

        boolean resized = !min.equals(oldMin) || !max.equals(oldMax);
        claim();
        inventory.setCapacity(vesicles() * Balance.STORAGE_CELLS.get());
        // While unfed, the timer keeps growing and the charge is retried on every call; once it is
        // paid the timer restarts, so the next charge comes after another 300.
        upkeepTimer += 20;
        if (!fed || upkeepTimer >= UPKEEP_INTERVAL) {
            int charge = upkeepCharge();
            // Nothing is drained unless the whole charge is present; a charge of zero always
            // counts as fed.
            fed = core.nutrient.getFluidAmount() >= charge;
            if (fed) {
                if (charge > 0) core.nutrient.drain(charge, IFluidHandler.FluidAction.EXECUTE);
                upkeepTimer = 0;
            }
            core.setChanged();
        }
        // The first matching condition wins: starvation over redstone, then redstone over the
        // neural pause.
        if (!fed) core.state(OrganState.STARVED, "biofluid");
        else if (level().hasNeighborSignal(core.getBlockPos())) core.state(OrganState.DORMANT, "redstone");
        else if (NeuralNetwork.pauses(level(), core.getBlockPos())) core.state(OrganState.DORMANT, "neural");
        else core.state(OrganState.WORKING, "storage_ready");

        // wasOpen was taken with the old bounds and feeding state, so this repaints whenever
        // forming, resizing, feeding or a pause flips the ports.
        if (resized || wasOpen != portsOpen()) visual(portsOpen());
        if (resized || shownFill != fillLevel()) showFill(fillLevel());
    }

    private void claim() {
        boolean changed = false;
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            if (p.equals(core.getBlockPos())) continue;
            // The cast holds because discover() has just checked each non-core position for a
            // MultiblockPart entity.
            MultiblockPart part = (MultiblockPart) level().getBlockEntity(p);
            if (!core.getBlockPos().equals(part.owner())) {
                part.claim(core.getBlockPos());
                changed = true;
            }
            // Ports are turned to face out of the side of the box they sit on.
            BlockState state = level().getBlockState(p);
            if (state.getBlock() instanceof StoragePartBlock port
                    && (port.role == StoragePartBlock.Role.INPUT || port.role == StoragePartBlock.Role.OUTPUT)
                    && state.getValue(StoragePartBlock.FACING) != outward(p)) {
                level().setBlock(p.immutable(), state.setValue(StoragePartBlock.FACING, outward(p)), Block.UPDATE_CLIENTS);
            }
            if (BoneFrame.matches(state)) {
                // Each frame block gets a cell in a 3x3x3 grid: x and z are -1, 0 or 1 for the min
                // side, the middle and the max side, and y is 0, 1 or 2 for bottom, middle and
                // top.
                int x = p.getX() == min.getX() ? -1 : p.getX() == max.getX() ? 1 : 0;
                int z = p.getZ() == min.getZ() ? -1 : p.getZ() == max.getZ() ? 1 : 0;
                int y = p.getY() == min.getY() ? 0 : p.getY() == max.getY() ? 2 : 1;
                BlockState shaped = BoneFrame.shape(state, x, y, z, 2, Direction.NORTH);
                if (shaped != state) level().setBlock(p.immutable(), shaped, Block.UPDATE_CLIENTS);
            }
        }
        // Newly claimed parts change block ownership, so vascular routing is invalidated once
        // after the loop.
        if (changed) VascularTransfer.invalidate(level());
    }

    /**
     * Checks X faces first, then Y, then Z, so a block on several boundaries faces along the first
     * axis that matches.
     */
    private Direction outward(BlockPos p) {
        if (p.getX() == min.getX()) return Direction.WEST;
        if (p.getX() == max.getX()) return Direction.EAST;
        if (p.getY() == min.getY()) return Direction.DOWN;
        if (p.getY() == max.getY()) return Direction.UP;
        return p.getZ() == min.getZ() ? Direction.NORTH : Direction.SOUTH;
    }

    private int fillLevel() {
        int used = inventory.used();
        int capacity = Math.max(1, inventory.capacity());
        // Returns 0 when empty, 1 under half full, 2 under 90 percent and 3 otherwise; with
        // capacity 100, 50 used gives 2 and 90 used gives 3, and items held at zero capacity read
        // as 3.
        return used == 0 ? 0 : used * 2 < capacity ? 1 : used * 10 < capacity * 9 ? 2 : 3;
    }

    private void showFill(int level) {
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            // Unloaded blocks are skipped but shownFill is still updated, so they are repainted
            // only when the level changes or the box resizes.
            if (!loaded(p)) continue;
            BlockState state = level().getBlockState(p);
            if (state.getBlock() instanceof StoragePartBlock part
                    && part.role == StoragePartBlock.Role.VESICLE
                    && state.getValue(StoragePartBlock.FILL) != level) {
                level().setBlock(p.immutable(), state.setValue(StoragePartBlock.FILL, level), Block.UPDATE_CLIENTS);
            }
        }
        shownFill = level;
    }

    public void release() {
        // On the client, or with nothing formed, only the bounds are cleared and no ownership or
        // block state is touched.
        if (min == null || level() == null || level().isClientSide) {
            max = null;
            min = null;
            return;
        }
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            // Only parts this core owns are freed; parts claimed by another core are left alone.
            if (loaded(p) && level().getBlockEntity(p) instanceof MultiblockPart part
                    && core.getBlockPos().equals(part.owner())) part.claim(null);
        }
        visual(false);
        // Resetting this makes the next formation repaint the vesicle fill.
        shownFill = -1;
        max = null;
        min = null;
        inventory.setCapacity(0);
        fed = false;
    }

    private void visual(boolean active) {
        if (min == null) return;
        for (BlockPos p : BlockPos.betweenClosed(min, max)) {
            if (!loaded(p)) continue;
            BlockState state = level().getBlockState(p);
            if (state.getBlock() instanceof StoragePartBlock
                    && state.getValue(StoragePartBlock.ACTIVE) != active) {
                level().setBlock(p.immutable(), state.setValue(StoragePartBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
            }
        }
    }

    // ----- persistence ownership -----

    public void save(CompoundTag tag, HolderLookup.Provider lookup) {
        // Only the inventory, timer and feeding state are stored, because update() rediscovers the
        // bounds.
        inventory.save(tag, lookup);
        tag.putInt("upkeepTimer", upkeepTimer);
        tag.putBoolean("fed", fed);
    }

    public void load(CompoundTag tag, HolderLookup.Provider lookup) {
        inventory.load(tag, lookup);
        // A negative stored timer is clamped to zero.
        upkeepTimer = Math.max(0, tag.getInt("upkeepTimer"));
        fed = tag.getBoolean("fed");
    }
}
