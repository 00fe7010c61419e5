/*
 * Shows a storage organ's contents one page of 54 cells at a time. On the server, broadcastChanges
 * copies each page cell's template into a local mirror container, and sync sends that container to
 * the client. Cell counts, which can exceed a stack size, travel with 13 status fields as split
 * 16-bit halves; the client reads them back through count and value. Mirror slots refuse normal
 * placing and pickup, so clicked intercepts them and calls insert or extract on the storage
 * directly. Menu buttons move the page index.
 */
package dev.velmeza.content.menu;

import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.content.StorageInventory;
import dev.velmeza.content.StorageStructure;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only mirror of the storage organ's inventory, one page of nine by six at a time. Clicking the
 * mirror inserts into or extracts from the storage directly (carried stacks deposit, slot stacks
 * withdraw whole or by half), shift-clicking a player slot deposits, and menu buttons 0 and 1 page
 * backward and forward.
 */
public final class StorageMenu extends AbstractContainerMenu {
    public static final int COLUMNS = 9;
    public static final int ROWS = 6;
    public static final int PAGE = COLUMNS * ROWS;
    /** Ordered status keys so an int can cross the wire. */
    public static final List<String> REASONS = List.of("storage_ready", "storage_incomplete", "storage_size",
            "storage_owned", "storage_unloaded", "biofluid", "redstone", "neural");

    /**
     * Thirteen status words followed by 54 cell counts, each sent as two halves, give 134 data
     * slots.
     */
    private static final int FIELDS = 13;
    private final OrganEntity organ;
    private final BlockPos pos;
    /**
     * Holds display copies only; nothing written here reaches the storage.
     */
    private final Container mirror = new SimpleContainer(PAGE);
    private final ContainerData data;
    /**
     * Tracked on the server only; the client learns the page through status field 5.
     */
    private int page;

    public StorageMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readBlockPos(), null);
    }

    public StorageMenu(int id, Inventory inv, OrganEntity organ) {
        this(id, inv, organ.getBlockPos(), organ);
    }

    private StorageMenu(int id, Inventory inv, BlockPos pos, OrganEntity organ) {
        super(Content.STORAGE_MENU.get(), id);
        this.organ = organ;
        this.pos = pos;
        this.data = organ == null ? new SimpleContainerData(FIELDS * 2 + PAGE * 2) : new ContainerData() {
            public int getCount() {
                return FIELDS * 2 + PAGE * 2;
            }

            public void set(int i, int value) {
            }

            public int get(int index) {
                int word = index / 2;
                // Words 0-12 are status fields and words 13-66 are counts for the page's cells.
                // For example, index 30 is word 15, which is cellCount(2), low half.
                int value = word < FIELDS ? field(word) : cellCount(word - FIELDS);
                return index % 2 == 0 ? value & 0xFFFF : value >>> 16;
            }
        };
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // Menu indices 0-53 are the mirror. Blocking placing and pickup stops vanilla
                // handling from moving the display copies.
                addSlot(new Slot(mirror, row * COLUMNS + column, 35 + column * 18, 44 + row * 18) {
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    public boolean mayPickup(Player player) {
                        return false;
                    }
                });
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                addSlot(new Slot(inv, 9 + row * 9 + column, 35 + column * 18, 176 + row * 18));
            }
        }
        for (int column = 0; column < COLUMNS; column++) {
            addSlot(new Slot(inv, column, 35 + column * 18, 234));
        }
        addDataSlots(data);
    }

    private StorageInventory inventory() {
        return organ.storage.inventory();
    }

    private int pages() {
        // Uses the larger of capacity and used, rounded up, with a minimum of one. For example,
        // capacity 100 and used 120 gives (120 + 53) / 54 = 3.
        return Math.max(1, (Math.max(inventory().capacity(), inventory().used()) + PAGE - 1) / PAGE);
    }

    private int field(int field) {
        var storage = organ.storage;
        return switch (field) {
            case 0 -> organ.getBlockState().getValue(OrganBlock.STATE).ordinal();
            // An unlisted reason maps to 0 ("storage_ready").
            case 1 -> Math.max(0, REASONS.indexOf(organ.reason()));
            case 2 -> inventory().capacity();
            case 3 -> inventory().used();
            case 4 -> inventory().items();
            case 5 -> page;
            case 6 -> pages();
            case 7 -> organ.nutrient.getFluidAmount();
            case 8 -> organ.capacity();
            case 9 -> storage.width();
            case 10 -> storage.height();
            case 11 -> storage.depth();
            case 12 -> storage.upkeepPerMinute();
            default -> 0;
        };
    }

    private int cellCount(int slot) {
        int index = page * PAGE + slot;
        // Returns 0 while storage is unavailable or past the last used cell. For example, page 1,
        // slot 3 reads cell 57.
        return organ.storage.available() && index < inventory().used() ? inventory().cells().get(index).count : 0;
    }

    public int value(int field) {
        return (data.get(field * 2) & 0xFFFF) | ((data.get(field * 2 + 1) & 0xFFFF) << 16);
    }

    public int count(int slot) {
        // Counts follow the 13 status words, so slot s is word 13 + s.
        return value(FIELDS + slot);
    }

    @Override
    public void broadcastChanges() {
        if (organ != null) {
            // Pulls the page back if the storage shrank. For example, page 3 with 2 pages becomes
            // page 1; pages() is at least 1, so the result is never negative.
            page = Math.min(page, pages() - 1);
            boolean online = organ.storage.available();
            for (int slot = 0; slot < PAGE; slot++) {
                int index = page * PAGE + slot;
                List<StorageInventory.Cell> cells = inventory().cells();
                // Copies the template so the mirror never shares a stack with storage. While
                // offline, every mirror slot is empty.
                mirror.setItem(slot, online && index < cells.size() ? cells.get(index).template.copy()
                        : ItemStack.EMPTY);
            }
        }
        // Runs after the mirror refresh, so the new mirror items and data go out in the same pass.
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (organ == null || id < 0 || id > 1) return false;
        // Button 0 goes back and button 1 goes forward, clamped to the valid page range.
        page = Math.clamp(page + (id == 0 ? -1 : 1), 0, pages() - 1);
        return true;
    }

    @Override
    public void clicked(int slot, int button, ClickType click, Player player) {
        // Player slots and out-of-menu clicks (negative indices) use vanilla handling.
        if (slot < 0 || slot >= PAGE) {
            super.clicked(slot, button, click, player);
        } else if (organ != null && organ.storage.available()) {
            int index = page * PAGE + slot;
            ItemStack carried = getCarried();
            if (click == ClickType.PICKUP && !carried.isEmpty()) {
                // Left click offers the whole carried stack and right click offers one item. For
                // example, carrying 10, left click, and storage returns 4: the carried stack
                // shrinks by 6 to 4.
                int amount = button == 0 ? carried.getCount() : 1;
                ItemStack rest = inventory().insert(carried.copyWithCount(amount), false);
                carried.shrink(amount - rest.getCount());
                setCarried(carried);
            } else if (click == ClickType.PICKUP && index < inventory().used()) {
                StorageInventory.Cell cell = inventory().cells().get(index);
                // Left click takes up to one full stack and right click takes half of that,
                // rounded up. For example, 100 cells of a 64-stack item gives 64 or 32, and a
                // count of 5 gives 5 or 3.
                int whole = Math.min(cell.count, cell.template.getMaxStackSize());
                setCarried(inventory().extract(index, button == 0 ? whole : (whole + 1) / 2, false));
            } else if (click == ClickType.QUICK_MOVE && index < inventory().used()) {
                ItemStack moved = inventory().extract(index, Integer.MAX_VALUE, false);
                // Whatever does not fit in the player inventory stays in moved. It is put back
                // into storage, and anything storage refuses is dropped.
                player.getInventory().add(moved);
                if (!moved.isEmpty()) {
                    ItemStack rest = inventory().insert(moved, false);
                    if (!rest.isEmpty()) player.drop(rest, false);
                }
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Only player slots deposit here, because mirror shift-clicks are handled in clicked.
        if (index < PAGE || index >= slots.size() || organ == null || !organ.storage.available()) {
            return ItemStack.EMPTY;
        }
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack rest = inventory().insert(slot.getItem().copy(), false);
        // Leaves in the slot whatever storage did not accept. Returning empty stops the caller
        // from repeating the quick move.
        slot.set(rest);
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Same check as the organ menu: always true on the client, and on the server the organ
        // must remain at pos within 8 blocks.
        return organ == null || (!organ.isRemoved()
                && player.level() == organ.getLevel()
                && player.level().getBlockEntity(pos) == organ
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64);
    }
}
