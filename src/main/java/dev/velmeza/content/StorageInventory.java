package dev.velmeza.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.velmeza.Balance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The item reservoir behind the storage body: pure data, with no block entity or world
 * dependency.
 *
 * <p><b>Cells, not stacks.</b> Each cell holds one item type, up to {@link Balance#STORAGE_STACKS}
 * full stacks of it. Capacity is the number of cells the body can open.
 *
 * <p>Not thread-safe. Mutations through {@link #insert}, {@link #extract} and {@link #restore}
 * fire the {@code changed} callback.
 */
public final class StorageInventory {

    /** One cell: a template for the item type (count pinned to 1) and the stored count. */
    public static final class Cell {
        public final ItemStack template;
        public int count;

        Cell(ItemStack template, int count) {
            // The template is a count-1 copy, so later changes to the caller's stack never reach
            // the cell. Matching goes by item and components, not by count.
            this.template = template.copyWithCount(1);
            this.count = count;
        }
    }

    private final List<Cell> cells = new ArrayList<>();
    private final Runnable changed;
    private int capacity;

    public StorageInventory(Runnable changed) {
        this.changed = changed;
    }

    public int capacity() {
        return this.capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = Math.max(0, capacity);
    }

    public int used() {
        return this.cells.size();
    }

    public boolean isEmpty() {
        return this.cells.isEmpty();
    }

    public int items() {
        return this.cells.stream().mapToInt(cell -> cell.count).sum();
    }

    public List<Cell> cells() {
        return Collections.unmodifiableList(this.cells);
    }

    /** Maximum count a single cell of this item type holds. */
    public static int limit(ItemStack stack) {
        // This is the max stack size times STORAGE_STACKS. For example, with STORAGE_STACKS at 4,
        // a 64-stack item fits 256 per cell and a 16-stack item fits 64.
        return stack.getMaxStackSize() * Balance.STORAGE_STACKS.get();
    }

    /**
     * Inserts what fits, topping up matching cells first, then opening fresh cells while
     * capacity allows. Returns the remainder as a new stack (original instance when nothing
     * went in). {@code simulate} reports the same remainder without mutating anything.
     */
    public ItemStack insert(ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return stack;
        int left = stack.getCount();
        int limit = limit(stack);
        for (Cell cell : this.cells) {
            if (left == 0) break;
            if (!ItemStack.isSameItemSameComponents(cell.template, stack)) continue;
            int moved = Math.min(left, limit - cell.count);
            if (moved <= 0) continue;
            if (!simulate) cell.count += moved;
            left -= moved;
        }
        // Simulation never adds to cells, so without this counter a simulated insert would keep
        // opening cells past capacity. It would then report a smaller remainder than a real
        // insert.
        int openedCells = 0; // cells opened by this call, counted in simulation too
        while (left > 0 && this.cells.size() + openedCells < this.capacity) {
            int moved = Math.min(left, limit);
            if (!simulate) this.cells.add(new Cell(stack, moved));
            left -= moved;
            openedCells++;
        }
        // Fires only on a real insert that moved at least one item.
        if (!simulate && left != stack.getCount()) this.changed.run();
        // When nothing went in, the caller's own instance comes back, so a no-op can be told apart
        // by identity.
        return left == stack.getCount() ? stack : stack.copyWithCount(left);
    }

    /** Extracts up to {@code amount}, at most one stack, from one cell. */
    public ItemStack extract(int index, int amount, boolean simulate) {
        if (index < 0 || index >= this.cells.size() || amount <= 0) return ItemStack.EMPTY;
        Cell cell = this.cells.get(index);
        // At most one full stack per call. For example, a cell holding 300 of a 64-stack item with
        // amount 100 yields 64.
        int moved = Math.min(amount, Math.min(cell.count, cell.template.getMaxStackSize()));
        if (!simulate) {
            cell.count -= moved;
            // Removing an emptied cell shifts every later cell down one index, so slot numbers
            // seen by handlers change.
            if (cell.count <= 0) this.cells.remove(index);
            this.changed.run();
        }
        return cell.template.copyWithCount(moved);
    }

    public void save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Cell cell : this.cells) {
            CompoundTag entry = new CompoundTag();
            entry.put("item", cell.template.save(lookup));
            entry.putInt("count", cell.count);
            list.add(entry);
        }
        tag.put("storage", list);
    }

    public void load(CompoundTag tag, HolderLookup.Provider lookup) {
        // Load replaces all cells, ignores capacity and does not fire changed.
        this.cells.clear();
        for (Tag raw : tag.getList("storage", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) raw;
            ItemStack item = ItemStack.parseOptional(lookup, entry.getCompound("item"));
            // Entries with an empty item or a count of zero or less are dropped, so no loaded cell
            // is ever empty.
            if (!item.isEmpty() && entry.getInt("count") > 0) {
                this.cells.add(new Cell(item, entry.getInt("count")));
            }
        }
    }

    /** Portable snapshot: templates are deep-copied, no live reference into the inventory
     *  survives. */
    public Stored export() {
        return new Stored(this.cells.stream()
                .map(cell -> new Stored.Entry(cell.template.copy(), cell.count)).toList());
    }

    /** Restore from a snapshot without a capacity check; capacity only decides future
     *  {@link #insert}s. */
    public void restore(Stored stored) {
        this.cells.clear();
        // A null snapshot just clears the reservoir; changed still fires below.
        if (stored != null) {
            for (Stored.Entry entry : stored.cells()) {
                if (!entry.item().isEmpty()) this.cells.add(new Cell(entry.item(), entry.count()));
            }
        }
        this.changed.run();
    }

    /** Immutable, savable transfer form of the reservoir (see {@link #export()}). */
    public record Stored(List<Entry> cells) {
        public record Entry(ItemStack item, int count) {
            public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i
                    .group(ItemStack.SINGLE_ITEM_CODEC.fieldOf("item").forGetter(Entry::item),
                            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(Entry::count))
                    .apply(i, Entry::new));
        }

        public static final Codec<Stored> CODEC = Entry.CODEC.listOf().xmap(Stored::new, Stored::cells);

        public int items() {
            return cells.stream().mapToInt(Entry::count).sum();
        }
    }
}
