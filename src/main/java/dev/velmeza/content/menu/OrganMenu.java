/*
 * Builds the container menu for an organ block on both sides. The server passes the live entity;
 * the client rebuilds the menu from a buffer holding position and kind, with its own item handler
 * and plain synced data. Machine slots come first and depend on kind, followed by 27
 * main-inventory slots and 9 hotbar slots, and quickMoveStack depends on that order. Fourteen int
 * status fields are each split into two 16-bit halves for syncing, and value() joins them back
 * together.
 */
package dev.velmeza.content.menu;

import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/** Menu shared by every organ kind: kind-specific machine slots, the player inventory and the synced status fields. */
public final class OrganMenu extends AbstractContainerMenu {
    private final OrganEntity entity;
    private final BlockPos pos;
    public final OrganBlock.Kind kind;
    private final ContainerData data;
    /**
     * Count of leading machine slots, and the index where player slots begin in quickMoveStack.
     */
    public final int machineSlots;

    public OrganMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // Client constructor: reads position and then kind, so the server must write them in that
        // order. The organ is null, so slots and data are local copies filled in by sync.
        this(id, inv, buf.readBlockPos(), buf.readEnum(OrganBlock.Kind.class), null);
    }

    public OrganMenu(int id, Inventory inv, OrganEntity organ) {
        this(id, inv, organ.getBlockPos(), organ.kind(), organ);
    }

    public OrganMenu(int id, Inventory inv, BlockPos pos, OrganBlock.Kind kind, OrganEntity organ) {
        super(Content.ORGAN_MENU.get(), id);
        this.entity = organ;
        this.pos = pos;
        this.kind = kind;
        // On the server, every get reads the entity live and set is ignored. On the client,
        // SimpleContainerData stores whatever sync writes.
        this.data = organ == null ? new SimpleContainerData(DATA_COUNT) : new ContainerData() {
            @Override public int getCount() { return DATA_COUNT; }
            @Override public void set(int index, int value) { }
            @Override public int get(int index) {
                // index / 2 picks the field and index % 2 picks the half. For example, index 5 is
                // field 2 (water amount), high half.
                int value = switch (index / 2) {
                    case 0 -> organ.progress;
                    case 1 -> organ.recipeSteps();
                    case 2 -> organ.water.getFluidAmount();
                    case 3 -> organ.nutrient.getFluidAmount();
                    case 4 -> organ.capacity();
                    case 5 -> organ.getBlockState().getValue(OrganBlock.STATE).ordinal();
                    // A reason missing from REASONS gives -1, which is clamped to 0 ("idle").
                    case 6 -> Math.max(0, REASONS.indexOf(organ.reason()));
                    case 7 -> organ.atp;
                    case 8 -> organ.strain().ordinal();
                    case 9 -> organ.contractionInterval();
                    case 10 -> organ.contractionCost();
                    case 11 -> organ.recipeFluidCost();
                    case 12 -> organ.recipeOutputCount();
                    case 13 -> organ.getBlockState().getValue(OrganBlock.FACING).ordinal();
                    default -> 0;
                };
                // For example, 70000 sends 4464 (low, even index) and 1 (high, odd index); value()
                // rebuilds 4464 | 1 << 16 = 70000.
                return index % 2 == 0 ? value & 0xFFFF : value >>> 16;
            }
        };
        boolean harvester = kind == OrganBlock.Kind.HARVESTER;
        boolean fermenter = kind == OrganBlock.Kind.FERMENTER;
        ItemStackHandler handler = organ == null
                ? new ItemStackHandler(harvester ? 9 : fermenter ? 6 : 2) : organ.items;
        // Harvester 9, fermenter 6, vat 1, and press, crusher, stomach or cultivator 2. Any other
        // kind gets 0 and shows only the player inventory.
        this.machineSlots = harvester ? 9
                : fermenter ? 6 : kind == OrganBlock.Kind.VAT ? 1 : kind == OrganBlock.Kind.PRESS
                || kind == OrganBlock.Kind.CRUSHER || kind == OrganBlock.Kind.STOMACH
                || kind == OrganBlock.Kind.CULTIVATOR ? 2 : 0;
        // Fermenter: slots 0-2 are input, slots 3-5 output. Only the inputs accept insertion,
        // and taking from an input cancels the current progress.
        if (fermenter) {
            for (int i = 0; i < 6; i++) {
                final boolean input = i < 3;
                // Inputs sit at x 12, 30 and 48; outputs sit at x 164, 182 and 200; all are on row
                // y 53.
                addSlot(new SlotItemHandler(handler, i, input ? 12 + i * 18 : 164 + (i - 3) * 18, 53) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        return input && super.mayPlace(stack);
                    }

                    @Override public void onTake(Player player, ItemStack taken) {
                        // The entity is null on the client, so cancelling only happens on the
                        // server.
                        if (input && OrganMenu.this.entity != null) OrganMenu.this.entity.cancelProgress();
                        super.onTake(player, taken);
                    }
                });
            }
        }
        // Harvester: nine output slots in a single row.
        if (harvester) {
            for (int i = 0; i < 9; i++) {
                addSlot(new SlotItemHandler(handler, i, 35 + i * 18, 105) {
                    @Override public boolean mayPlace(ItemStack stack) {
                        return false; // harvester slots are output-only
                    }
                });
            }
        }
        // Input slot 0 for the one- and two-slot kinds. Placement follows the handler's own rules.
        if (!harvester && !fermenter && machineSlots > 0) {
            addSlot(new SlotItemHandler(handler, 0, 35, 53) {
                @Override public void onTake(Player player, ItemStack taken) {
                    // Taking the input cancels the current progress.
                    if (OrganMenu.this.entity != null) OrganMenu.this.entity.cancelProgress();
                    super.onTake(player, taken);
                }
            });
        }
        // Output slot 1 exists only for two-slot kinds, and players cannot insert into it.
        if (!harvester && !fermenter && machineSlots > 1) {
            addSlot(new SlotItemHandler(handler, 1, 179, 53) {
                @Override public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Player inventory indices 9-35 are the main grid. The hotbar (0-8) is added afterwards,
        // so menu indices run machine, main, hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, 9 + row * 9 + col, 35 + col * 18, 145 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 35 + col * 18, 203));
        }
        // Registers all 28 half-words for syncing.
        addDataSlots(data);
    }

    /** Ordered reason keys so an int can cross the wire inside the synced data. */
    public static final List<String> REASONS = List.of("idle", "working", "input", "biofluid", "water", "output",
            "network", "muscle", "press", "redstone", "recipe", "neural", "machine", "harvest_crop",
            "harvest_chunk", "harvest_direction", "cardiac_incomplete", "cardiac_obstructed", "cardiac_unloaded",
            "cardiac_owned", "cardiac_direction", "fermenter_incomplete", "fermenter_obstructed", "fermenter_unloaded",
            "fermenter_owned", "fermenter_direction", "receiver", "conveyor_length");

    private static final int DATA_COUNT = 14 * 2;

    public int value(int field) {
        // Masking both halves keeps sign-extended shorts from corrupting the rebuilt int.
        return (data.get(field * 2) & 0xFFFF) | ((data.get(field * 2 + 1) & 0xFFFF) << 16);
    }

    @Override
    public boolean stillValid(Player player) {
        // The client menu is always valid. The server requires the same entity still at pos, in
        // the player's level, within 8 blocks (64 squared).
        return entity == null || (!entity.isRemoved()
                && player.level() == entity.getLevel()
                && player.level().getBlockEntity(pos) == entity
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // From a machine slot, move into the player slots, filling from the hotbar end first.
        if (index < machineSlots) {
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) return ItemStack.EMPTY;
        } else if (machineSlots > 0 && slots.get(0).mayPlace(stack)) {
            if (!moveItemStackTo(stack, 0, kind == OrganBlock.Kind.FERMENTER ? 3 : 1, false)) return ItemStack.EMPTY;
        } else if (index < machineSlots + 27) {
            if (!moveItemStackTo(stack, machineSlots + 27, slots.size(), false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, machineSlots, machineSlots + 27, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returning empty when nothing moved stops the caller from repeating the quick move.
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }
}
