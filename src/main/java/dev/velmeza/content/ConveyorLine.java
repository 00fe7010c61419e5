package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.neural.NeuralNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Die zusammenhängende Bandlinie in Förderrichtung, 16 Unterpositionen je Block. Der Kopf gibt
 * Waren an das Inventar vor ihm ab, jedes Segment zieht Waren von oben, das Ende zusätzlich von
 * hinten.
 */
public record ConveyorLine(List<MuscleConveyorEntity> segments, boolean tooLong) {

    /** Ergebnis eines Schrittes: geleistete Arbeit und der Grund für den Zustand. */
    public record Step(int work, String reason) {}

    /** Maximale Anzahl an Segmenten in einer Linie. */
    public static final int MAX_LENGTH = 16;

    /**
     * Walks backwards first, then forwards. Only belts with the same facing join the line. The
     * list runs from tail (index 0) to head (last). Reaching MAX_LENGTH stops the walk and sets
     * tooLong.
     */
    public static ConveyorLine of(MuscleConveyorEntity belt) {
        Level level = belt.getLevel();
        Direction facing = belt.facing();
        ArrayList<MuscleConveyorEntity> line = new ArrayList<>();
        line.add(belt);
        boolean tooLong = false;
        for (Direction walk : new Direction[] {facing.getOpposite(), facing}) {
            BlockPos pos = belt.getBlockPos().relative(walk);
            while (level != null && CardiacStructure.loaded(level, pos)
                    && level.getBlockEntity(pos) instanceof MuscleConveyorEntity next
                    && next.facing() == facing) {
                if (line.size() >= MAX_LENGTH) {
                    tooLong = true;
                    break;
                }
                // Belts found behind are prepended so the list stays ordered from tail to head.
                if (walk == facing) line.add(next); else line.add(0, next);
                pos = pos.relative(walk);
            }
        }
        return new ConveyorLine(List.copyOf(line), tooLong);
    }

    public int length() {
        return segments.size();
    }

    public int itemCount() {
        return segments.stream().mapToInt(MuscleConveyorEntity::itemCount).sum();
    }

    private MuscleConveyorEntity tail() {
        return segments.getFirst();
    }

    private MuscleConveyorEntity head() {
        return segments.getLast();
    }

    private Level level() {
        return tail().getLevel();
    }

    private Direction facing() {
        return tail().facing();
    }

    /** Anzahl der Kontraktionen: Linienlänge geteilt durch Segmente je Kontraktion, aufgerundet. */
    public int contractions() {
        // Rounds up. With 5 segments and 2 segments per contraction, (5 + 1) / 2 = 3.
        return (length() + Balance.CONVEYOR_SEGMENTS.get() - 1) / Balance.CONVEYOR_SEGMENTS.get();
    }

    /**
     * Returns the reason for the first paused segment, checking redstone before neural on each
     * one. Null means no segment is paused.
     */
    public String pause() {
        for (MuscleConveyorEntity s : segments) {
            if (level().hasNeighborSignal(s.getBlockPos())) return "redstone";
            if (NeuralNetwork.pauses(level(), s.getBlockPos())) return "neural";
        }
        return null;
    }

    /**
     * Only the tail's timestamp is consulted for the whole line.
     */
    public boolean recentlyStepped(long now) {
        return tail().recentlyStepped(now);
    }

    /** Setzt den Zustand auf jedem Segment der Linie. */
    public void mark(OrganState state, String reason, int stepTicks) {
        long now = level().getGameTime();
        for (MuscleConveyorEntity s : segments) s.mark(state, reason, now, stepTicks);
    }

    private IItemHandler handler(BlockPos pos, Direction side) {
        return CardiacStructure.loaded(level(), pos)
                ? level().getCapability(Capabilities.ItemHandler.BLOCK, pos, side) : null;
    }

    /** Fügt einen Stapel der Reihe nach in die Slots des Ziels ein und gibt den Rest zurück. */
    private static ItemStack insert(IItemHandler target, ItemStack stack, boolean simulate) {
        // Works on a copy, so the caller's stack keeps its count even when items are really
        // inserted.
        ItemStack rest = stack.copy();
        for (int slot = 0; slot < target.getSlots() && !rest.isEmpty(); slot++) {
            rest = target.insertItem(slot, rest, simulate);
        }
        return rest;
    }

    /** Eine Ware auf der Linie; {@code source == null} bedeutet, dass sie neu eingezogen wurde. */
    private static final class Slot {
        final MuscleConveyorEntity.Entry source;
        ItemStack stack;
        int abs;
        int moved;

        Slot(MuscleConveyorEntity.Entry entry, int abs) {
            this.source = entry;
            this.stack = entry.stack.copy();
            this.abs = abs;
        }

        Slot(ItemStack stack) {
            this.source = null;
            this.stack = stack;
        }
    }

    /**
     * Ein Schritt. Waren werden von vorne nach hinten um höchstens 4 Positionen bewegt und halten
     * Abstand zur Ware davor; die vorderste Ware wird am Kopf an den Empfänger abgegeben.
     */
    public Step step(boolean simulate) {
        // Positions are absolute along the line: segment i at local pos p becomes i * UNITS + p.
        // End is one past the last valid position.
        int end = length() * MuscleConveyorEntity.UNITS;
        ArrayList<Slot> slots = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            for (MuscleConveyorEntity.Entry e : segments.get(i).entries()) {
                slots.add(new Slot(e, i * MuscleConveyorEntity.UNITS + e.pos));
            }
        }
        // Front-most first, so each item's new position bounds the one behind it.
        slots.sort(Comparator.comparingInt((Slot s) -> s.abs).reversed());

        BlockPos front = head().getBlockPos().relative(facing());
        IItemHandler receiver = handler(front, facing().getOpposite());
        int work = 0;
        Integer ahead = null;
        boolean delivered = false;
        ArrayList<Slot> kept = new ArrayList<>();
        for (Slot s : slots) {
            // The front item may reach end - 1. Every later item stops SPACING behind the new
            // position of the item ahead.
            int limit = ahead == null ? end - 1 : ahead - MuscleConveyorEntity.SPACING;
            // Only the front item can deliver, and only once a full STEP would reach or pass the
            // end.
            if (ahead == null && s.abs + MuscleConveyorEntity.STEP >= end && receiver != null) {
                ItemStack rest = insert(receiver, s.stack, simulate);
                // A partial insert counts as one unit of work.
                if (rest.getCount() != s.stack.getCount()) { work++; delivered = true; }
                // A fully delivered item drops out and does not set ahead for the next item.
                if (rest.isEmpty()) continue;
                s.stack = rest;
            }
            // Math.max stops an item from moving backwards when limit lies behind it. At abs 10
            // with STEP 4 and limit 12, it moves 2.
            int target = Math.max(s.abs, Math.min(s.abs + MuscleConveyorEntity.STEP, limit));
            s.moved = target - s.abs;
            work += s.moved;
            s.abs = target;
            ahead = target;
            kept.add(s);
        }

        // Freie Segmentanfänge ziehen eine Ware von oben, das Ende zusätzlich von hinten.
        for (int i = 0; i < length(); i++) {
            int start = i * MuscleConveyorEntity.UNITS;
            // A segment start only takes in an item when no kept item, including one just loaded,
            // lies within SPACING of it.
            if (kept.stream().anyMatch(s -> Math.abs(s.abs - start) < MuscleConveyorEntity.SPACING)) continue;
            BlockPos above = segments.get(i).getBlockPos().above();
            ItemStack taken = pull(above, Direction.DOWN, simulate);
            // Only the tail pulls from behind, and only if nothing came from above.
            if (taken.isEmpty() && i == 0) {
                taken = pull(tail().getBlockPos().relative(facing().getOpposite()), facing(), simulate);
            }
            if (!taken.isEmpty()) {
                Slot loaded = new Slot(taken);
                loaded.abs = start;
                kept.add(loaded);
                work++;
            }
        }

        // In simulate mode neither the belts nor the sources are changed.
        if (!simulate) commit(kept);

        // Grund des Zustands: Arbeit, fehlende Eingabe, fehlender oder voller Empfänger.
        if (work > 0) return new Step(work, "working");
        if (kept.isEmpty()) return new Step(0, "input");
        // Items are present but none moved: "receiver" if nothing in front offers an item handler,
        // otherwise "output".
        return new Step(0, receiver == null ? "receiver" : (delivered ? "working" : "output"));
    }

    /**
     * Zieht bis zu {@code Balance.CONVEYOR_STACK} Waren aus dem Inventar bei {@code pos}; andere
     * Förderbänder werden übersprungen.
     */
    private ItemStack pull(BlockPos pos, Direction side, boolean simulate) {
        // Belts above or behind are never used as sources, even when they are not part of this
        // line.
        if (CardiacStructure.loaded(level(), pos) && level().getBlockEntity(pos) instanceof MuscleConveyorEntity) {
            return ItemStack.EMPTY;
        }
        IItemHandler source = handler(pos, side);
        if (source == null) return ItemStack.EMPTY;
        int limit = Balance.CONVEYOR_STACK.get();
        for (int slot = 0; slot < source.getSlots(); slot++) {
            // A simulated extract finds the amount first. The real extract then asks for exactly
            // that count, and an empty result moves on to the next slot.
            ItemStack sample = source.extractItem(slot, limit, true);
            if (sample.isEmpty()) continue;
            if (simulate) return sample;
            ItemStack taken = source.extractItem(slot, sample.getCount(), false);
            if (!taken.isEmpty()) return taken;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Rebuilds every segment's list. With 16 units, abs 37 goes to segment 2 at pos 5. Items
     * missing from kept, such as delivered ones, vanish. Existing entries are reused, and new ones
     * are created.
     */
    private void commit(List<Slot> kept) {
        ArrayList<List<MuscleConveyorEntity.Entry>> bySegment = new ArrayList<>();
        for (int i = 0; i < length(); i++) bySegment.add(new ArrayList<>());
        for (Slot s : kept) {
            MuscleConveyorEntity.Entry entry = s.source != null ? s.source
                    : new MuscleConveyorEntity.Entry(s.stack, 0, 0);
            entry.stack = s.stack;
            entry.pos = s.abs % MuscleConveyorEntity.UNITS;
            entry.moved = s.moved;
            bySegment.get(s.abs / MuscleConveyorEntity.UNITS).add(entry);
        }
        for (int i = 0; i < length(); i++) segments.get(i).replace(bySegment.get(i));
    }
}
