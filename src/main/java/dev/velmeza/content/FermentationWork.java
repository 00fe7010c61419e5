/*
 * Drives one fermenter: each tick it picks a fermenter recipe from input slots 0–2 of the owning
 * organ entity, checks input count, biofluid and room in output slots 3–5, and advances the
 * progress counter held by that entity. When progress reaches the recipe's step count, the inputs
 * and fluid are consumed and the output plan computed earlier in the same tick is written back.
 * The chosen recipe's signature and expected result detect a change of recipe and restart
 * progress. Both are written by save and read by load, so after loading, the comparison in tick
 * still matches the running recipe.
 */
package dev.velmeza.content;

import dev.velmeza.metabolism.OrganState;
import dev.velmeza.recipe.ProcessingRecipe;
import dev.velmeza.registration.Content;

import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Arbeit des Fermenters: Rezeptauswahl, Fortschritt, Verbrauch der Eingaben und Ablage der
 * Ergebnisse in den Ausgabeslots.
 */
public final class FermentationWork {
    /**
     * Owning entity; its item handler (inputs 0–2, outputs 3–5), nutrient tank and progress
     * counter are read and written directly.
     */
    private final OrganEntity core;
    /**
     * Signature of the recipe last worked on; an empty string means no recipe is tracked, which
     * cancel uses to skip needless saves.
     */
    private String signature = "";
    /**
     * Result the tracked recipe had when its progress began; each tick compares it with the
     * recipe's current result.
     */
    private ItemStack expectedResult = ItemStack.EMPTY;

    public FermentationWork(OrganEntity core) {
        this.core = core;
    }

    /** Das erste passende Fermenter-Rezept; Rezepte mit vollständiger Eingabe zuerst, dann nach Id. */
    public RecipeHolder<ProcessingRecipe> recipe() {
        // Without a level there is no recipe manager, so no recipe is offered.
        if (core.getLevel() == null) return null;
        // A recipe qualifies if at least one matching item is present, so one with too few items
        // can still be chosen; tick then reports the fermenter as starved rather than idle.
        return core.getLevel().getRecipeManager().getAllRecipesFor(Content.PROCESSING.get()).stream()
                .filter(h -> h.value().organ().equals("fermenter") && available(h.value()) > 0)
                .sorted(Comparator
                        .comparingInt((RecipeHolder<ProcessingRecipe> h) ->
                                available(h.value()) >= h.value().inputCount() ? 0 : 1)
                        .thenComparing(h -> h.id().toString()))
                .findFirst().orElse(null);
    }

    private int available(ProcessingRecipe recipe) {
        // Sums the counts of every input slot the ingredient accepts, e.g. matching stacks of 16
        // and 8 in slots 0 and 2 give 24.
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (recipe.ingredient().test(core.items.getStackInSlot(i))) {
                count += core.items.getStackInSlot(i).getCount();
            }
        }
        return count;
    }

    /**
     * Kennung aus Rezept-Id, Schritten, Eingabemenge, Flüssigkeit und Zutaten; ändert sie sich,
     * wird der Fortschritt zurückgesetzt.
     */
    private String signature(RecipeHolder<ProcessingRecipe> holder) {
        // A change to id, step count, input count, fluid amount or accepted items yields a new
        // string, so a recipe redefined on reload restarts progress; item keys are sorted so their
        // order does not matter.
        ProcessingRecipe r = holder.value();
        return holder.id() + "/" + r.steps() + "/" + r.inputCount() + "/" + r.fluidMb() + "/"
                + Arrays.stream(r.ingredient().getItems())
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString())
                .sorted().collect(Collectors.joining(","));
    }

    /**
     * Plant die Verteilung des Ergebnisses auf die Ausgabeslots, zuerst auf gleiche Stapel, dann
     * auf leere Slots. Gibt {@code null} zurück, wenn nicht alles Platz findet.
     */
    private ItemStack[] outputs(ItemStack result) {
        // An empty result is treated as not fitting, and tick then reports the output as blocked.
        if (result.isEmpty()) return null;
        ItemStack[] plan = new ItemStack[3];
        int left = result.getCount();
        for (int i = 0; i < 3; i++) {
            // The plan works on copies, so the real slots stay untouched until tick commits it.
            plan[i] = core.items.getStackInSlot(i + 3).copy();
        }
        // Pass 0 only tops up stacks of the same item and components, and pass 1 only fills empty
        // slots. Example: a result of 10 with slot 3 holding 60 of a 64-stack item: pass 0 adds 4,
        // then pass 1 puts 6 into the first empty slot.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 3 && left > 0; i++) {
                ItemStack out = plan[i];
                if (pass == 0 ? out.isEmpty() || !ItemStack.isSameItemSameComponents(out, result)
                              : !out.isEmpty()) continue;
                // Capacity is capped at 64 even for larger stack sizes; max(0, room) covers slots
                // already at or above the cap.
                int room = Math.min(64, result.getMaxStackSize()) - out.getCount();
                int moved = Math.min(left, Math.max(0, room));
                if (moved <= 0) continue;
                if (out.isEmpty()) plan[i] = result.copyWithCount(moved); else out.grow(moved);
                left -= moved;
            }
        }
        // Partial placement is rejected, so a batch only completes when the whole result fits.
        return left == 0 ? plan : null;
    }

    /** Ein Arbeitsschritt des Fermenters. */
    public void tick() {
        RecipeHolder<ProcessingRecipe> holder = recipe();
        if (holder == null) {
            // No usable recipe: any tracked progress is dropped before reporting idle.
            cancel();
            core.state(OrganState.IDLE, "input");
            return;
        }
        ProcessingRecipe r = holder.value();
        String next = signature(holder);
        if (!signature.equals(next) || !ItemStack.matches(expectedResult, r.result())) {
            // Anderes Rezept oder anderes Ergebnis: Fortschritt beginnt von vorn.
            core.progress = 0;
            signature = next;
            expectedResult = r.result().copy();
            core.setChanged();
        }
        // The checks run in this order, so missing input is reported before an invalid fluid
        // amount, missing biofluid or full outputs; each check returns without advancing progress.
        if (available(r) < r.inputCount()) { core.state(OrganState.STARVED, "input"); return; }
        if (r.fluidMb() <= 0) { core.state(OrganState.BLOCKED, "recipe"); return; }
        if (core.nutrient.getFluidAmount() < r.fluidMb()) { core.state(OrganState.STARVED, "biofluid"); return; }
        ItemStack[] plan = outputs(r.result());
        if (plan == null) { core.state(OrganState.BLOCKED, "output"); return; }
        core.state(OrganState.WORKING, "working");
        // Pre-increment: with 3 steps, the batch completes on the third working tick.
        if (++core.progress >= r.steps()) {
            // Verbraucht genau r.inputCount() aus den passenden Eingabeslots der Reihe nach.
            int left = r.inputCount();
            for (int i = 0; i < 3 && left > 0; i++) {
                if (r.ingredient().test(core.items.getStackInSlot(i))) {
                    // extractItem returns what was actually removed, so left drops only by that
                    // amount.
                    left -= core.items.extractItem(i, left, false).getCount();
                }
            }
            // The fluid amount was checked above, so the recipe's full amount is drained.
            core.nutrient.drain(r.fluidMb(), IFluidHandler.FluidAction.EXECUTE);
            for (int i = 0; i < 3; i++) {
                // All three output slots are overwritten with the plan, including the ones it left
                // as unchanged copies.
                core.items.setStackInSlot(i + 3, plan[i]);
            }
            core.progress = 0;
        }
        core.setChanged();
    }

    public void cancel() {
        // Returns early when there is nothing to reset, which avoids a setChanged call.
        if (core.progress == 0 && signature.isEmpty() && expectedResult.isEmpty()) return;
        core.progress = 0;
        signature = "";
        expectedResult = ItemStack.EMPTY;
        core.setChanged();
    }

    /** Speichert Signatur und erwartetes Ergebnis. */
    public void save(CompoundTag tag, HolderLookup.Provider lookup) {
        tag.putString("fermentationRecipe", signature);
        // An empty result is not written; load then reads an empty compound and parses it back to
        // an empty stack.
        if (!expectedResult.isEmpty()) tag.put("fermentationResult", expectedResult.save(lookup));
    }

    public void load(CompoundTag tag, HolderLookup.Provider lookup) {
        // An absent key yields an empty string, meaning no recipe is tracked.
        signature = tag.getString("fermentationRecipe");
        expectedResult = ItemStack.parseOptional(lookup, tag.getCompound("fermentationResult"));
    }
}
