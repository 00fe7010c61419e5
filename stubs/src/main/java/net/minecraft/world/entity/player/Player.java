// Stand-in for Minecraft 1.21.1: the player; one JVM plays server and client, so it also opens the client's menu screen.
package net.minecraft.world.entity.player;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends net.minecraft.world.entity.LivingEntity {
    private final Level level;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private boolean sneaking;
    private int menuCounter;
    private double x, y, z;
    public AbstractContainerMenu containerMenu;
    public Direction lookDirection = Direction.NORTH, horizontalDirection = Direction.NORTH;
    /** Gets every chat and action-bar message as it arrives. */
    public Consumer<String> messageListener = m -> {};

    public Player(Level level) { this.level = level; }

    public Level level() { return level; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isShiftKeyDown() { return sneaking; }
    public void setShiftKeyDown(boolean sneaking) { this.sneaking = sneaking; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double distanceToSqr(double px, double py, double pz) { return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz); }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }
    /**
     * The hand argument is ignored here, so the off hand also gets and sets the selected hotbar
     * stack, unlike the game, where OFF_HAND reads and writes the off-hand slot.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return inventory.getSelected(); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { inventory.setItem(inventory.selected, stack); }

    public void displayClientMessage(Component message, boolean actionBar) {
        String line = (actionBar ? "[action bar] " : "[chat] ") + message.getString();
        messageListener.accept(line);
    }

    /**
     * The game spawns an item entity and returns it. This stub only records the drop on the level
     * at the player's floored position, returns nothing, and empties the given stack.
     */
    public void drop(ItemStack stack, boolean thrown) {
        if (!stack.isEmpty()) level.addDrop(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)), stack.copy());
        stack.setCount(0);
    }

    /** Opens the server menu, builds the client menu from the written bytes, and shows its screen. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        menuCounter = menuCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(menuCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        menu.remote = menu.getType().create(menuCounter, inventory, buf);
        containerMenu = menu;
        standin.ClientHost.openMenu(menu.getType(), menu.remote, inventory, provider.getDisplayName());
        menu.broadcastChanges();
        return OptionalInt.of(menuCounter);
    }

    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu.removed(this);
        // The game puts the player's own inventory menu back here. This stub leaves containerMenu
        // null.
        containerMenu = null;
    }
}
