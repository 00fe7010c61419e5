package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.registration.Content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Block entity for a {@link StoragePartBlock}: carries the pointer to the assembled core and, for
 * {@link StoragePartBlock.Role#INPUT}/{@link StoragePartBlock.Role#OUTPUT} parts, provides an
 * {@link IItemHandler} that delegates to the core's storage at call time.
 */
public final class StoragePartEntity extends BlockEntity implements MultiblockPart {

    private BlockPos owner;

    public StoragePartEntity(BlockPos pos, BlockState state) {
        super(Content.STORAGE_PART.get(), pos, state);
    }

    public StoragePartBlock.Role role() {
        // Assumes this entity only ever sits on a StoragePartBlock; any other block makes the cast
        // throw.
        return ((StoragePartBlock) getBlockState().getBlock()).role;
    }

    @Override
    public BlockPos owner() {
        return owner;
    }

    @Override
    public void claim(BlockPos core) {
        // Re-claiming the same core returns early, with no save mark and no capability
        // invalidation.
        if (Objects.equals(owner, core)) return;
        // The position is stored as an immutable copy, so later edits to a mutable position passed
        // in cannot move the owner.
        owner = core == null ? null : core.immutable();
        setChanged();
        // Invalidating capabilities makes neighbours re-query the handler after the owner changes.
        if (level != null) level.invalidateCapabilities(worldPosition);
    }

    public OrganEntity controller() {
        return MultiblockPart.super.controller(OrganBlock.Kind.STORAGE);
    }

    /**
     * The item handler for this hatch, or null on membrane/vesicle. While the core is missing
     * or its ports are closed, nothing goes in or out. The input hatch only inserts (into slot
     * 0), the output hatch only extracts.
     */
    public IItemHandler itemPort(Direction side) {
        if (role() != StoragePartBlock.Role.INPUT && role() != StoragePartBlock.Role.OUTPUT) return null;
        boolean input = role() == StoragePartBlock.Role.INPUT;
        return new IItemHandler() {
            private StorageInventory open() {
                // The core is resolved on every call, so the handler follows the core without
                // being rebuilt. A removed part sees no core.
                var core = isRemoved() ? null : controller();
                return core == null || !core.storage.portsOpen() ? null : core.storage.inventory();
            }

            @Override
            public int getSlots() {
                var inv = open();
                // One slot per cell up to capacity, and always at least one.
                return inv == null ? 1 : Math.max(1, Math.max(inv.capacity(), inv.used()));
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                var inv = open();
                if (inv != null && slot >= 0 && slot < inv.used()) {
                    var cell = inv.cells().get(slot);
                    return cell.template.copyWithCount(cell.count);
                }
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                var inv = open();
                // A refused insert hands back the caller's stack unchanged.
                return inv == null || !input || slot != 0 ? stack : inv.insert(stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                var inv = open();
                return inv == null || input ? ItemStack.EMPTY : inv.extract(slot, amount, simulate);
            }

            @Override
            public int getSlotLimit(int slot) {
                var inv = open();
                return inv == null || slot < 0 || slot >= inv.used()
                        ? 64 * Balance.STORAGE_STACKS.get()
                        : StorageInventory.limit(inv.cells().get(slot).template);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return input && slot == 0 && open() != null;
            }
        };
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        if (owner != null) tag.putLong("controller", owner.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // With no saved key the part has no owner.
        owner = tag.contains("controller") ? BlockPos.of(tag.getLong("controller")) : null;
    }
}
