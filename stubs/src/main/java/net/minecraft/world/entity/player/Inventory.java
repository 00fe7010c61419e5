// Stand-in for Minecraft 1.21.1: a player's 36 slots (hotbar 0-8, main 9-35).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public int selected;
    /**
     * Only the 36 main slots exist here; the game's inventory also has four armor slots and an
     * offhand slot, giving a size of 41.
     */
    private final ItemStack[] items = new ItemStack[36];

    public Inventory(Player player) { this.player = player; Arrays.fill(items, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public ItemStack getSelected() { return items[selected]; }

    /** Merges into matching stacks, then empty slots; the stack keeps what did not fit. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
                if (pass == 0 && !items[i].isEmpty() && ItemStack.isSameItemSameComponents(items[i], stack)) {
                    int n = Math.min(stack.getCount(), stack.getMaxStackSize() - items[i].getCount());
                    if (n > 0) { items[i].grow(n); stack.shrink(n); }
                } else if (pass == 1 && items[i].isEmpty()) {
                    items[i] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
                }
            }
        }
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }
}
