/*
 * Holds one buffered stack and moves items one at a time. Every 10 game ticks the server tick
 * first tries to push the buffered item out through the active output sides. Then, if the buffer
 * is empty, it pulls one item from a neighbouring handler on an input side. Redstone power or a
 * NeuralNetwork pause stops all movement, including transfers through port handlers. Each tick
 * stores the outcome as the block's OrganState plus a reason key that the status message
 * translates. The mode, both rotation cursors, the filter and the last reason are saved alongside
 * the buffer.
 */
package dev.velmeza.content;

import dev.velmeza.metabolism.OrganState;
import dev.velmeza.neural.NeuralNetwork;
import dev.velmeza.registration.Content;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/** Buffered one-slot item duct; junctions pick their outputs by mode. */
public final class PeristalticEntity extends BlockEntity {
    /**
     * BALANCED alternates between the front and branch, STRAIGHT uses only the front, SIDE only
     * the branch, and PRIORITY tries the front before the branch. Modes only matter on junction
     * blocks.
     */
    public enum Mode { BALANCED, STRAIGHT, SIDE, PRIORITY }

    /**
     * The buffer refuses stacks the filter rejects, and every change marks the entity dirty so the
     * contents are saved.
     */
    public final ItemStackHandler buffer = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) { return accepts(stack); }
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };

    private Mode mode = Mode.BALANCED;
    /**
     * Each cursor holds the index to try first on the next push or pull. They advance past the
     * route or side that last succeeded, giving round-robin use.
     */
    private int outputCursor, inputCursor;
    private ItemStack filter = ItemStack.EMPTY;
    /**
     * Last reason recorded by tick, push or pull; reason() reports live pause and filter causes
     * ahead of it.
     */
    private String reason = "input";

    public PeristalticEntity(BlockPos pos, BlockState state) { super(Content.PERISTALTIC_ENTITY.get(), pos, state); }

    public Mode mode() { return mode; }
    public ItemStack filter() { return filter.copy(); }
    public String route() { return junction() ? mode.name().toLowerCase(Locale.ROOT) : "straight"; }
    /**
     * Checks are ordered so redstone outranks a neural pause, which outranks a buffered item the
     * current filter no longer accepts.
     */
    public String reason() {
        if (level != null && level.hasNeighborSignal(worldPosition)) return "redstone";
        if (NeuralNetwork.pauses(level, worldPosition)) return "neural";
        if (!buffer.getStackInSlot(0).isEmpty() && !accepts(buffer.getStackInSlot(0))) return "filter";
        return reason;
    }

    public void setFilter(ItemStack template) {
        if (!((PeristalticBlock) getBlockState().getBlock()).filtered) return;
        // Only the item type is kept: count and components are dropped, so matching ignores them.
        filter = template.isEmpty() ? ItemStack.EMPTY : new ItemStack(template.getItem());
        setChanged();
    }

    /**
     * Plain ducts and filtered ducts with no filter accept everything; otherwise only stacks of
     * the filter's item pass.
     */
    private boolean accepts(ItemStack stack) {
        return !((PeristalticBlock) getBlockState().getBlock()).filtered
                || filter.isEmpty()
                || stack.is(filter.getItem());
    }

    private boolean junction() { return ((PeristalticBlock) getBlockState().getBlock()).junction; }
    private Direction forward() { return getBlockState().getValue(PeristalticBlock.FACING); }
    private Direction branch() {
        return forward().getAxis().isVertical() ? Direction.NORTH : forward().getClockWise();
    }
    /**
     * The front outputs unless a junction is in SIDE mode, and a junction's branch outputs in
     * every mode except STRAIGHT. For example, a north-facing junction in BALANCED outputs NORTH
     * and EAST.
     */
    private boolean output(Direction direction) {
        return direction == forward() && (!junction() || mode != Mode.SIDE)
                || junction() && mode != Mode.STRAIGHT && direction == branch();
    }
    /**
     * Every face except the front and, on junctions, the branch accepts input. On a STRAIGHT
     * junction the branch is therefore neither input nor output.
     */
    private boolean input(Direction direction) {
        return direction != forward() && (!junction() || direction != branch());
    }
    private boolean paused() { return level != null && (level.hasNeighborSignal(worldPosition)
            || NeuralNetwork.pauses(level, worldPosition)); }

    public void cycleMode() {
        if (!junction()) return;
        // Steps BALANCED, STRAIGHT, SIDE, PRIORITY and wraps back to BALANCED.
        mode = Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
        setChanged();
    }

    /**
     * Returns a per-side view of the buffer. Insertion works only through input faces and
     * extraction only through output faces of non-junction ducts, both blocked while paused or by
     * the filter. A null side refuses both.
     */
    public IItemHandler port(Direction side) {
        return new IItemHandler() {
            @Override public int getSlots() { return 1; }
            @Override public ItemStack getStackInSlot(int slot) { return slot == 0 ? buffer.getStackInSlot(0) : ItemStack.EMPTY; }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return slot == 0 && side != null && input(side) && !paused() && accepts(stack)
                        ? buffer.insertItem(0, stack, simulate) : stack;
            }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return slot == 0 && side != null && !junction() && output(side) && !paused()
                        && accepts(buffer.getStackInSlot(0))
                        ? buffer.extractItem(0, amount, simulate) : ItemStack.EMPTY;
            }
            @Override public int getSlotLimit(int slot) { return slot == 0 ? 64 : 0; }
            @Override public boolean isItemValid(int slot, ItemStack stack) {
                return slot == 0 && side != null && input(side) && !paused() && accepts(stack);
            }
        };
    }

    public void tick() {
        // Work happens only on server ticks whose game time is a multiple of 10; connection
        // refresh runs on every other one of these, at multiples of 20.
        if (level == null || level.isClientSide || level.getGameTime() % 10 != 0) return;
        if (level.getGameTime() % 20 == 0) ((PeristalticBlock) getBlockState().getBlock())
                .refreshConnections(level, worldPosition, getBlockState());
        if (paused()) { state(OrganState.DORMANT, reason()); return; }
        // A buffered item that no longer passes a changed filter stays stuck here until removed or
        // the filter is cleared.
        if (!buffer.getStackInSlot(0).isEmpty() && !accepts(buffer.getStackInSlot(0))) {
            state(OrganState.BLOCKED, "filter"); return;
        }
        boolean moved = !buffer.getStackInSlot(0).isEmpty() && push();
        // Pulling is attempted even after a successful push, so one tick can both send an item out
        // and take the next one in.
        if (buffer.getStackInSlot(0).isEmpty()) moved |= pull();
        if (moved) state(OrganState.WORKING, "working");
        else if (!buffer.getStackInSlot(0).isEmpty()) state(OrganState.BLOCKED, reason);
        else state(OrganState.IDLE, reason);
    }

    /**
     * Records the reason first, then rewrites the block state only when the OrganState actually
     * changes, avoiding a block update on every tick.
     */
    private void state(OrganState state, String reason) {
        setReason(reason);
        if (getBlockState().getValue(PeristalticBlock.STATE) == state) return;
        level.setBlock(worldPosition, getBlockState().setValue(PeristalticBlock.STATE, state), Block.UPDATE_CLIENTS);
    }

    private void setReason(String reason) {
        if (this.reason.equals(reason)) return;
        this.reason = reason;
        setChanged();
    }

    private boolean push() {
        boolean attached = false;
        boolean routed = false;
        boolean filtered = false;
        // Balanced and priority junctions have two routes; every other case has one, the branch
        // for SIDE junctions and the front otherwise.
        var routes = junction() && (mode == Mode.BALANCED || mode == Mode.PRIORITY)
                ? new Direction[]{forward(), branch()}
                : new Direction[]{junction() && mode == Mode.SIDE ? branch() : forward()};
        for (int i = 0; i < routes.length; i++) {
            // PRIORITY always starts at the front. Other modes start at the cursor, so after a
            // BALANCED send through the front (ordered 0) the cursor becomes 1 and the next push
            // tries the branch first.
            int ordered = mode == Mode.PRIORITY ? i : (outputCursor + i) % routes.length;
            var side = routes[ordered];
            var near = worldPosition.relative(side);
            if (!level.hasChunkAt(near)) continue;
            var target = level.getCapability(Capabilities.ItemHandler.BLOCK, near, side.getOpposite());
            if (target == null) continue;
            attached = true;
            var candidate = buffer.extractItem(0, 1, true);
            if (candidate.isEmpty()) return false;
            // A neighbouring duct whose filter rejects the item is skipped explicitly, so the
            // reason can be reported as "filter" rather than a generic output failure.
            if (level.getBlockEntity(near) instanceof PeristalticEntity tube && !tube.accepts(candidate)) {
                filtered = true;
                continue;
            }
            routed = true;
            // The target's slots are scanned for one that accepts the whole single item in
            // simulation; only then is one item really moved. Any remainder is put back into the
            // buffer.
            for (int slot = 0; slot < target.getSlots(); slot++) {
                if (!target.insertItem(slot, candidate, true).isEmpty()) continue;
                var sent = buffer.extractItem(0, 1, false);
                var rest = target.insertItem(slot, sent, false);
                if (!rest.isEmpty()) buffer.insertItem(0, rest, false);
                if (rest.isEmpty()) {
                    outputCursor = (ordered + 1) % routes.length;
                    setChanged();
                }
                return rest.isEmpty();
            }
        }
        // Ends with "receiver" when no loaded neighbour exposed a handler on any route, "filter"
        // when only duct filters refused, and "output" when a target was reached but had no room.
        setReason(routed ? "output" : filtered ? "filter" : attached ? "output" : "receiver");
        return false;
    }

    private boolean pull() {
        boolean filtered = false;
        var sides = Direction.values();
        for (int i = 0; i < sides.length; i++) {
            // Starts at the side after the last successful pull, so several sources are drained in
            // turn rather than the first side always winning.
            int ordered = (inputCursor + i) % sides.length;
            var side = sides[ordered];
            if (!input(side)) continue;
            var near = worldPosition.relative(side);
            if (!level.hasChunkAt(near)) continue;
            var source = level.getCapability(Capabilities.ItemHandler.BLOCK, near, side.getOpposite());
            if (source == null) continue;
            for (int slot = 0; slot < source.getSlots(); slot++) {
                var candidate = source.extractItem(slot, 1, true);
                // Slots holding items the filter rejects are skipped, and the reason becomes
                // "filter" if nothing else can be pulled.
                if (!candidate.isEmpty() && !accepts(candidate)) {
                    filtered = true;
                    continue;
                }
                if (!candidate.isEmpty() && buffer.insertItem(0, candidate, true).isEmpty()) {
                    var taken = source.extractItem(slot, 1, false);
                    if (!taken.isEmpty()) {
                        // pull runs only with an empty buffer, so setting the slot directly cannot
                        // overwrite items.
                        buffer.setStackInSlot(0, taken);
                        inputCursor = (ordered + 1) % sides.length;
                        setChanged();
                    }
                    return !taken.isEmpty();
                }
            }
        }
        setReason(filtered ? "filter" : "input");
        return false;
    }

    public void dropContents() {
        if (level == null || level.isClientSide) return;
        // Empties the whole buffer at once and spawns it as an item entity, only on the server.
        var stack = buffer.extractItem(0, 64, false);
        if (!stack.isEmpty()) Block.popResource(level, worldPosition, stack);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("buffer", buffer.serializeNBT(registries));
        tag.putInt("mode", mode.ordinal());
        tag.putInt("outputCursor", outputCursor);
        tag.putInt("inputCursor", inputCursor);
        if (!filter.isEmpty()) tag.put("filter", filter.save(registries));
        tag.putString("reason", reason);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        buffer.deserializeNBT(registries, tag.getCompound("buffer"));
        // Stored ordinals and cursors are wrapped with floorMod so damaged or out-of-range values
        // still load. outputCursor wraps at 2 because push has at most two routes.
        mode = Mode.values()[Math.floorMod(tag.getInt("mode"), Mode.values().length)];
        outputCursor = Math.floorMod(tag.getInt("outputCursor"), 2);
        inputCursor = Math.floorMod(tag.getInt("inputCursor"), Direction.values().length);
        // A missing filter tag reads as an empty compound, which gives no filter. A loaded filter
        // is again reduced to a bare single item.
        filter = ItemStack.parseOptional(registries, tag.getCompound("filter"));
        if (!filter.isEmpty()) filter = new ItemStack(filter.getItem());
        reason = tag.contains("reason") ? tag.getString("reason") : "input";
    }
}
