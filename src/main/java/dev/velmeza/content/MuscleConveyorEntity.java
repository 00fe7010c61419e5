/*
 * Holds up to four item stacks moving along a belt of 16 position units, with the block's facing
 * as the direction of travel. Items enter at position 0 through load, either directly or through
 * the item handler returned by port. A load merges into a matching stack still at position 0, or
 * starts a new entry once the loading zone of this belt, and of a same-facing belt directly
 * behind, is clear. mark records a drive and its step interval, replace swaps in a new entry list,
 * and stepped and recentlyStepped throttle steps. tick falls back to IDLE or BLOCKED once no drive
 * has been marked for 40 ticks.
 */
package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

public final class MuscleConveyorEntity extends BlockEntity {
    /**
     * UNITS is the belt length in position units and SPACING is how far the newest entry must have
     * moved before another may load. Entries on the belt behind past UNITS - STEP (12) also block
     * loading. CAPACITY caps both the entry count and the stored moved counter.
     */
    public static final int UNITS = 16, SPACING = 4, STEP = 4, CAPACITY = 4;
    /**
     * Ticks after the last mark before tick treats the conveyor as no longer driven.
     */
    private static final int UNDRIVEN_TICKS = 40;
    /**
     * One travelling stack; its fields are mutable, and load grows the stack in place when
     * merging.
     */
    public static final class Entry {
        public ItemStack stack; public int pos; public int moved;
        public Entry(ItemStack stack, int pos, int moved) { this.stack = stack; this.pos = pos; this.moved = moved; }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * Saved with the block but not written into the client update tag.
     */
    private String reason = "conveyor_muscle";
    /**
     * Long.MIN_VALUE makes a new conveyor count as undriven at its first 20-tick check, because
     * lastDriven is below any gameTime - 40.
     */
    private long lastDriven = Long.MIN_VALUE;
    /**
     * With this sentinel, now - lastStep overflows to a negative value, so recentlyStepped stays
     * false until the first stepped call.
     */
    private long lastStep = Long.MIN_VALUE;
    /**
     * Sent to clients in the update tag and floored at 1 when read back.
     */
    private int stepTicks = 10;
    /**
     * Set only on the client when data is loaded, so it holds the game time of the latest synced
     * state.
     */
    private long syncTime;

    public MuscleConveyorEntity(BlockPos pos, BlockState state) { super(Content.MUSCLE_CONVEYOR_ENTITY.get(), pos, state); }
    public Direction facing() { return getBlockState().getValue(MuscleConveyorBlock.FACING); }
    /**
     * The list is read-only, but the Entry objects in it and their stacks are the live ones.
     */
    public List<Entry> entries() { return Collections.unmodifiableList(entries); }
    public String reason() { return reason; }
    public int stepTicks() { return stepTicks; }
    public long syncTime() { return syncTime; }
    public int itemCount() { return entries.stream().mapToInt(entry -> entry.stack.getCount()).sum(); }

    /**
     * True from the tick of stepped through 4 ticks later, e.g. stepped at 100 gives true for
     * 100..104. The >= 0 test rejects future times and the overflowed sentinel.
     */
    boolean recentlyStepped(long now) { return now - lastStep >= 0 && now - lastStep < 5; }
    void stepped(long now) { lastStep = now; }
    /**
     * Sorting ascending by pos keeps index 0 as the entry nearest the input end, which load and
     * the port's slot 0 depend on; changed() then saves and syncs.
     */
    void replace(List<Entry> next) { entries.clear(); entries.addAll(next); entries.sort(Comparator.comparingInt(entry -> entry.pos)); changed(); }

    /**
     * Records the drive time that tick compares against, then applies state and reason.
     */
    void mark(OrganState state, String reason, long now, int stepTicks) {
        lastDriven = now;
        this.stepTicks = stepTicks;
        setState(state, reason);
    }

    /**
     * reason only marks the entity dirty when it differs, and the block state is rewritten only
     * when STATE differs, so repeated identical calls cause no block updates.
     */
    private void setState(OrganState state, String reason) {
        if (!this.reason.equals(reason)) {
            this.reason = reason;
            setChanged();
        }
        if (getBlockState().getValue(MuscleConveyorBlock.STATE) != state) {
            level.setBlock(worldPosition, getBlockState().setValue(MuscleConveyorBlock.STATE, state), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * On the server, the block update makes clients receive getUpdateTag through getUpdatePacket.
     */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public void tick() {
        // Runs on the server only, once every 20 game ticks.
        if (level == null || level.isClientSide || level.getGameTime() % 20 != 0) return;
        // Example: marked at 100, checked at 160: 100 < 120, so the state falls back to IDLE when
        // empty or BLOCKED otherwise, with the default reason. At 140, 100 < 100 fails and the
        // state stays.
        if (lastDriven < level.getGameTime() - UNDRIVEN_TICKS) setState(entries.isEmpty() ? OrganState.IDLE : OrganState.BLOCKED, "conveyor_muscle");
    }

    /**
     * Loading is refused while any own entry sits at pos 0..3.
     */
    private boolean loadingZoneFree() {
        for (Entry entry : entries) if (entry.pos < SPACING) return false;
        BlockPos behind = worldPosition.relative(facing().getOpposite());
        // Loading is also refused while the loaded, same-facing conveyor behind has an entry at
        // pos 13..15, about to arrive here.
        if (level != null && CardiacStructure.loaded(level, behind) && level.getBlockEntity(behind) instanceof MuscleConveyorEntity previous && previous.facing() == facing())
            for (Entry entry : previous.entries) if (entry.pos > UNITS - STEP) return false;
        return true;
    }

    /**
     * Returns the part of the stack not taken, and simulate leaves the belt untouched. Example:
     * limit 16, an entry at pos 0 holding 10 of the same item, inserting 20 accepts 6 and returns
     * 14.
     */
    public ItemStack load(ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return stack;
        int limit = Math.min(Balance.CONVEYOR_STACK.get(), stack.getMaxStackSize());
        // The first matching entry at pos 0 settles the result; if it is already full, the whole
        // stack comes back and no new entry is tried.
        for (Entry entry : entries) if (entry.pos == 0 && ItemStack.isSameItemSameComponents(entry.stack, stack)) {
            int accepted = Math.min(stack.getCount(), limit - entry.stack.getCount());
            if (accepted <= 0) return stack;
            if (!simulate) { entry.stack.grow(accepted); changed(); }
            return stack.copyWithCount(stack.getCount() - accepted);
        }
        // Creating a new entry needs fewer than four entries and a free loading zone, so a
        // different item at pos 0 always blocks it.
        if (entries.size() >= CAPACITY || !loadingZoneFree()) return stack;
        int accepted = Math.min(stack.getCount(), limit);
        // Inserting at index 0 keeps the list sorted, since pos 0 is the lowest position. The
        // entry holds a copy with the accepted count.
        if (!simulate) { entries.add(0, new Entry(stack.copyWithCount(accepted), 0, 0)); changed(); }
        return stack.copyWithCount(stack.getCount() - accepted);
    }

    /**
     * No handler is offered on the facing side. The handler shows entries in sorted order as four
     * slots, accepts insertion only into slot 0, and extraction always yields nothing.
     */
    public IItemHandler port(Direction side) {
        if (side == facing()) return null;
        return new IItemHandler() {
            @Override public int getSlots() { return CAPACITY; }
            @Override public ItemStack getStackInSlot(int slot) { return slot >= 0 && slot < entries.size() ? entries.get(slot).stack : ItemStack.EMPTY; }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return slot == 0 ? load(stack, simulate) : stack; }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
            @Override public int getSlotLimit(int slot) { return Balance.CONVEYOR_STACK.get(); }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0; }
        };
    }

    /**
     * Server side only; each stack pops at the block, then the list empties.
     */
    public void dropContents() {
        if (level == null || level.isClientSide) return;
        for (Entry entry : entries) Block.popResource(level, worldPosition, entry.stack);
        entries.clear();
    }

    /**
     * Empty stacks are skipped, so they never reach saved or synced data.
     */
    private void writeEntries(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            if (entry.stack.isEmpty()) continue;
            CompoundTag item = new CompoundTag();
            item.put("item", entry.stack.save(lookup));
            item.putInt("pos", entry.pos);
            item.putInt("moved", entry.moved);
            list.add(item);
        }
        tag.put("entries", list);
    }

    /**
     * Clamps pos to 0..15 and moved to 0..4, drops empty stacks, ignores entries beyond four, then
     * re-sorts by position.
     */
    private void readEntries(CompoundTag tag, HolderLookup.Provider lookup) {
        entries.clear();
        for (Tag raw : tag.getList("entries", Tag.TAG_COMPOUND)) {
            CompoundTag item = (CompoundTag) raw;
            ItemStack stack = ItemStack.parseOptional(lookup, item.getCompound("item"));
            if (!stack.isEmpty() && entries.size() < CAPACITY)
                entries.add(new Entry(stack, Math.clamp(item.getInt("pos"), 0, UNITS - 1), Math.clamp(item.getInt("moved"), 0, CAPACITY)));
        }
        entries.sort(Comparator.comparingInt(entry -> entry.pos));
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) { super.saveAdditional(tag, lookup); writeEntries(tag, lookup); tag.putString("reason", reason); }
    /**
     * stepTicks appears only in the update tag, so after a world load it keeps its default until
     * the next mark.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) { super.loadAdditional(tag, lookup); readEntries(tag, lookup); reason = tag.contains("reason") ? tag.getString("reason") : "conveyor_muscle"; if (tag.contains("stepTicks")) stepTicks = Math.max(1, tag.getInt("stepTicks")); if (level != null && level.isClientSide) syncTime = level.getGameTime(); }
    /**
     * The client tag carries entries and stepTicks only.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { CompoundTag tag = new CompoundTag(); writeEntries(tag, lookup); tag.putInt("stepTicks", stepTicks); return tag; }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
