// Stand-in for NeoForge 21.1: a menu slot over an item handler slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int slot;

    public SlotItemHandler(IItemHandler handler, int index, int x, int y) { super(new SimpleContainer(0), index, x, y); this.handler = handler; this.slot = index; }

    @Override public ItemStack getItem() { return handler.getStackInSlot(slot); }
    @Override public void set(ItemStack stack) { ((IItemHandlerModifiable) handler).setStackInSlot(slot, stack); setChanged(); }
    @Override public void setChanged() {}
    @Override public boolean mayPlace(ItemStack stack) { return !stack.isEmpty() && handler.isItemValid(slot, stack); }
    @Override public boolean mayPickup(Player player) { return !handler.extractItem(slot, 1, true).isEmpty(); }
    /**
     * NeoForge also overrides getMaxStackSize(ItemStack) to ask the handler; this stub does not,
     * so vanilla Slot's version applies.
     */
    @Override public int getMaxStackSize() { return handler.getSlotLimit(slot); }
    @Override public ItemStack remove(int amount) { return handler.extractItem(slot, amount, false); }
}
