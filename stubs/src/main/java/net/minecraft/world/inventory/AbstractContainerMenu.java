// Stand-in for Minecraft 1.21.1: a menu's slots, synced data and the game's default click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** The client's copy of this server menu, which broadcastChanges keeps up to date. */
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    protected void addDataSlots(ContainerData values) { data.add(values); }

    public int dataCount() { return data.stream().mapToInt(ContainerData::getCount).sum(); }
    public int getData(int index) { for (ContainerData d : data) { if (index < d.getCount()) return d.get(index); index -= d.getCount(); } return 0; }
    public void setData(int index, int value) { for (ContainerData d : data) { if (index < d.getCount()) { d.set(index, value); return; } index -= d.getCount(); } }

    /** Sends slot contents and data to the client copy; data values cross as 16-bit shorts like the game's packet. */
    public void broadcastChanges() {
        if (remote == null) return;
        for (int i = 0; i < slots.size() && i < remote.slots.size(); i++) {
            ItemStack server = slots.get(i).getItem();
            if (!ItemStack.matches(server, remote.slots.get(i).getItem())) remote.slots.get(i).set(server.copy());
        }
        for (int i = 0; i < dataCount(); i++) remote.setData(i, (short) getData(i));
        remote.carried = carried.copy();
    }

    public abstract boolean stillValid(Player player);
    public abstract ItemStack quickMoveStack(Player player, int index);
    public boolean clickMenuButton(Player player, int id) { return false; }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public void removed(Player player) {
        // The game returns carried items only for a living, connected server player and drops them
        // otherwise. This stub always puts them back into the inventory.
        if (!carried.isEmpty()) player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP && slotId == -999) {
            if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
            if (button == 0) carried = ItemStack.EMPTY;
            return;
        }
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack held = slot.getItem();
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            // The game repeats the quick move with no cap while the slot still holds the moved
            // item. This stub stops after 64 extra calls.
            for (int guard = 0; guard < 64 && !moved.isEmpty() && slot.getItem().is(moved.getItem()); guard++) moved = quickMoveStack(player, slotId);
        } else if (type == ClickType.PICKUP) {
            if (carried.isEmpty()) {
                if (held.isEmpty() || !slot.mayPickup(player)) return;
                ItemStack taken = slot.remove(button == 0 ? held.getCount() : (held.getCount() + 1) / 2);
                carried = taken;
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (held.isEmpty() || ItemStack.isSameItemSameComponents(held, carried)) {
                    int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - held.getCount());
                    if (n <= 0) return;
                    if (held.isEmpty()) slot.setByPlayer(carried.copyWithCount(n)); else { held.grow(n); slot.setChanged(); }
                    carried.shrink(n);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                    slot.setByPlayer(carried);
                    carried = held;
                }
            } else if (ItemStack.isSameItemSameComponents(held, carried) && slot.mayPickup(player)) {
                int n = Math.min(held.getCount(), carried.getMaxStackSize() - carried.getCount());
                if (n > 0) { carried.grow(n); slot.onTake(player, slot.remove(n)); }
            }
        }
    }

    /** Merges into matching stacks, then fills empty slots, in [start, end); true when anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                int max = slot.getMaxStackSize(stack);
                // The game merges in this first pass only when the stack is stackable. Here any
                // matching stack under the slot limit is merged.
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target) && target.getCount() < max) {
                    int n = Math.min(stack.getCount(), max - target.getCount());
                    target.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && target.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
