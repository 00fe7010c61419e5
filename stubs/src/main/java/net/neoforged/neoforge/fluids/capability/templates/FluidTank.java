// Stand-in for NeoForge 21.1: one tank with a capacity and a validator.
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * NeoForge's FluidTank implements IFluidHandler and also drains by FluidStack, but this stub
 * implements no interface and has only drain by amount, so a tank here cannot be handed over as a
 * fluid handler.
 */
public class FluidTank {
    protected FluidStack fluid = FluidStack.EMPTY;
    protected int capacity;
    protected Predicate<FluidStack> validator;

    public FluidTank(int capacity, Predicate<FluidStack> validator) { this.capacity = capacity; this.validator = validator; }

    public FluidTank setCapacity(int capacity) { this.capacity = capacity; return this; }
    public int getCapacity() { return capacity; }
    public FluidStack getFluid() { return fluid; }
    public int getFluidAmount() { return fluid.getAmount(); }
    public boolean isEmpty() { return fluid.isEmpty(); }
    public boolean isFluidValid(FluidStack stack) { return validator.test(stack); }
    protected void onContentsChanged() {}

    public int fill(FluidStack resource, IFluidHandler.FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(resource)) return 0;
        if (!fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
        int filled = Math.max(0, Math.min(capacity - fluid.getAmount(), resource.getAmount()));
        if (action.execute() && filled > 0) {
            if (fluid.isEmpty()) fluid = resource.copyWithAmount(filled); else fluid.grow(filled);
            onContentsChanged();
        }
        return filled;
    }

    public FluidStack drain(int maxDrain, IFluidHandler.FluidAction action) {
        int drained = Math.min(fluid.getAmount(), maxDrain);
        if (drained <= 0) return FluidStack.EMPTY;
        FluidStack stack = fluid.copyWithAmount(drained);
        if (action.execute()) {
            fluid.shrink(drained);
            if (fluid.isEmpty()) fluid = FluidStack.EMPTY;
            onContentsChanged();
        }
        return stack;
    }

    public FluidTank readFromNBT(HolderLookup.Provider lookup, CompoundTag tag) { fluid = FluidStack.parseOptional(lookup, tag.getCompound("Fluid")); return this; }
    public CompoundTag writeToNBT(HolderLookup.Provider lookup, CompoundTag tag) { if (!fluid.isEmpty()) tag.put("Fluid", fluid.save(lookup)); return tag; }
}
