/*
 * Holds the claim that a fermenter part block has on a core, and turns that claim into capability
 * views of the core. claim records the owner and invalidates this position's capabilities.
 * controller() resolves the owner through the two-way ownership check. live() also requires a
 * passing fermenter check and, for sided queries, the part's own facing. The handlers from
 * itemPort and fluidPort store nothing themselves: each call re-resolves the core through live(),
 * so a broken structure makes them read empty and accept nothing.
 */
package dev.velmeza.content;

import dev.velmeza.registration.Content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** Fermentation port over the shared chamber core. Input slots 0..2 and output slots
 * 3..5 are exposed separately, while nutrient hatches expose one fill-only fluid tank. */
public final class FermenterPartEntity extends BlockEntity implements MultiblockPart {
    /**
     * Null while unclaimed; otherwise the core's position, kept immutable.
     */
    private BlockPos owner;

    public FermenterPartEntity(BlockPos pos, BlockState state) {
        super(Content.FERMENTER_PART.get(), pos, state);
    }

    @Override public BlockPos owner() { return owner; }
    public FermenterPartBlock.Role role() { return ((FermenterPartBlock)getBlockState().getBlock()).role; }
    /**
     * Claiming the same owner again returns early, so repeated assembly neither marks the chunk
     * dirty nor invalidates capabilities. A mutable position is copied via immutable(), so later
     * changes to the caller's object cannot move the claim.
     */
    @Override public void claim(BlockPos pos) { if (Objects.equals(owner, pos)) return; owner = pos==null?null:pos.immutable(); setChanged(); if (level!=null) level.invalidateCapabilities(worldPosition); }
    public OrganEntity controller() { return controller(OrganBlock.Kind.FERMENTER); }

    /**
     * A null side is an unsided query and passes; any other side must equal the part's FACING. A
     * non-null check() result means the structure is invalid, so no core is returned.
     * configureTanks runs on each successful resolve, before the caller touches the core.
     */
    public OrganEntity live(Direction side) {
        OrganEntity core = controller();
        if (core == null || core.isRemoved() || core.fermenter.check()!=null) return null;
        if (side != null && side != getBlockState().getValue(FermenterPartBlock.FACING)) return null;
        core.configureTanks();
        return core;
    }

    public IItemHandler itemPort(Direction side) {
        if ((role()!=FermenterPartBlock.Role.INPUT && role()!=FermenterPartBlock.Role.OUTPUT)
            || (side!=null && side != getBlockState().getValue(FermenterPartBlock.FACING))) return null;
        // The role is captured once here; valid() later rejects the handler if the block's role no
        // longer matches it.
        boolean input = role()==FermenterPartBlock.Role.INPUT;
        return new IItemHandler() {
            private OrganEntity valid() { return !isRemoved()&&role()==(input?FermenterPartBlock.Role.INPUT:FermenterPartBlock.Role.OUTPUT)?live(side):null; }
            // Maps the three visible slots onto the core's six. Input slots pass through
            // unchanged, and output slots shift by 3, so output slot 1 is core slot 4. An
            // out-of-range slot throws before the core is looked up.
            private int index(int slot) { if (slot<0||slot>=3) throw new IndexOutOfBoundsException(slot); return input?slot:slot+3; }
            @Override public int getSlots() { return 3; }
            // Returns a copy, so a caller that edits the result cannot change the core inventory.
            @Override public ItemStack getStackInSlot(int slot) { int i=index(slot); OrganEntity core=valid(); return core==null?ItemStack.EMPTY:core.items.getStackInSlot(i).copy(); }
            // An output port, like a detached one, hands the whole stack back as not inserted.
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean sim) { int i=index(slot); OrganEntity core=valid(); return core==null||!input?stack:core.items.insertItem(i,stack,sim); }
            @Override public ItemStack extractItem(int slot, int amount, boolean sim) { int i=index(slot); OrganEntity core=valid(); return core==null||input?ItemStack.EMPTY:core.items.extractItem(i,amount,sim); }
            // Fixed at 64; index() is called only to validate the slot.
            @Override public int getSlotLimit(int slot) { index(slot); return 64; }
            @Override public boolean isItemValid(int slot, ItemStack stack) { int i=index(slot); OrganEntity core=valid(); return core!=null&&input&&core.items.isItemValid(i,stack); }
        };
    }

    public IFluidHandler fluidPort(Direction side) {
        // Only nutrient hatches get a fluid view. It has one tank, index 0; other indices read as
        // empty with zero capacity.
        if (role()!=FermenterPartBlock.Role.NUTRIENT || (side!=null&&side != getBlockState().getValue(FermenterPartBlock.FACING))) return null;
        return new IFluidHandler() {
            private OrganEntity valid() { return !isRemoved()&&role()==FermenterPartBlock.Role.NUTRIENT?live(side):null; }
            @Override public int getTanks() { return 1; }
            @Override public FluidStack getFluidInTank(int tank) { OrganEntity core=valid(); return tank==0&&core!=null?core.nutrient.getFluid().copy():FluidStack.EMPTY; }
            @Override public int getTankCapacity(int tank) { OrganEntity core=valid(); return tank==0&&core!=null?core.capacity():0; }
            @Override public boolean isFluidValid(int tank, FluidStack stack) { return tank==0&&valid()!=null&&stack.getFluid()==Content.BIOFLUID.get(); }
            @Override public int fill(FluidStack stack, FluidAction action) { OrganEntity core=valid(); return core==null?0:core.nutrient.fill(stack,action); }
            // Both drain overloads return nothing, which makes the hatch fill-only.
            @Override public FluidStack drain(int amount, FluidAction action) { return FluidStack.EMPTY; }
            @Override public FluidStack drain(FluidStack stack, FluidAction action) { return FluidStack.EMPTY; }
        };
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        // The owner is packed into one long under "controller" and left out when unclaimed;
        // loading treats a missing key as unclaimed.
        super.saveAdditional(tag, provider); if (owner != null) tag.putLong("controller", owner.asLong());
    }
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider); owner = tag.contains("controller") ? BlockPos.of(tag.getLong("controller")) : null;
    }
}
