/*
 * Block entity for every cardiac part: it remembers which heart controller owns it and persists
 * that position. The inlet also exposes a fill-only fluid handler that forwards to the owning
 * heart's nutrient tank. The heart and the assembled structure are re-checked on every call to
 * that handler.
 */
package dev.velmeza.content;

import dev.velmeza.registration.Content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class CardiacPartEntity extends BlockEntity implements MultiblockPart {
    /**
     * Position of the owning controller, or null when unclaimed; saved under the controller tag.
     */
    private BlockPos owner;

    public CardiacPartEntity(BlockPos pos, BlockState state) {
        super(Content.CARDIAC_PART.get(), pos, state);
    }

    @Override
    public BlockPos owner() {
        return owner;
    }

    @Override
    public void claim(BlockPos pos) {
        // Repeated claims for the same owner return early, avoiding a needless save mark and
        // capability invalidation.
        if (Objects.equals(owner, pos)) return;
        owner = pos == null ? null : pos.immutable();
        setChanged();
        // Forces capabilities at this position to be re-queried after an ownership change, so the
        // inlet handler reflects the new owner.
        if (level != null) level.invalidateCapabilities(worldPosition);
    }

    public OrganEntity controller() {
        return controller(OrganBlock.Kind.CARDIAC_HEART);
    }

    public IFluidHandler fluidPort(Direction side) {
        // Only inlets expose a handler, and only on their facing side; a null side is also
        // accepted.
        if (((CardiacPartBlock) getBlockState().getBlock()).role != CardiacPartBlock.Role.INLET
                || side != null && side != getBlockState().getValue(CardiacPartBlock.FACING)) return null;
        return new IFluidHandler() {
            // Re-resolved on each call because the handler can outlive an assembly. Returns null
            // unless the heart exists, its structure passes check, this block is its inlet and the
            // side still matches.
            private OrganEntity live() {
                var heart = controller();
                if (heart == null || heart.cardiac.check() != null
                        || !heart.cardiac.inlet().equals(worldPosition)
                        || side != null && side != getBlockState().getValue(CardiacPartBlock.FACING)) return null;
                heart.configureTanks();
                return heart;
            }

            @Override public int getTanks() { return 1; }
            @Override public FluidStack getFluidInTank(int tank) {
                var heart = live(); return heart == null ? FluidStack.EMPTY : heart.nutrient.getFluid().copy();
            }
            @Override public int getTankCapacity(int tank) { var heart = live(); return heart == null ? 0 : heart.capacity(); }
            @Override public boolean isFluidValid(int tank, FluidStack stack) {
                return tank == 0 && stack.getFluid() == Content.BIOFLUID.get();
            }
            @Override public int fill(FluidStack resource, FluidAction action) {
                var heart = live(); return heart == null ? 0 : heart.nutrient.fill(resource, action);
            }
            // Draining is refused in both forms; fluid only goes in.
            @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
            @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        };
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        if (owner != null) tag.putLong("controller", owner.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // A missing tag clears the owner rather than keeping the previous value.
        owner = tag.contains("controller") ? BlockPos.of(tag.getLong("controller")) : null;
    }
}
