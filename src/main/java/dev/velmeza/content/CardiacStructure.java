/*
 * Describes the cardiac pump as a fixed list of offset cells around the heart block and maps them
 * to world positions by the heart's facing. check validates every cell and returns a failure key
 * or null. assemble claims the parts for the heart and reshapes the frames, while release undoes
 * those claims and switches the chambers off. pull moves fluid from a vat or reservoir behind the
 * inlet into the heart, and includes tells whether a position holds one of the structure's parts.
 */
package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.registration.Content;
import dev.velmeza.transport.VascularTransfer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Validates and owns the fixed 3-wide, 3-deep, 4-high cardiac pump. */
public final class CardiacStructure {
    /**
     * Offset from the heart: x toward the right of facing, z toward the back, y upward. A null
     * role means the cell must be air.
     */
    public record Cell(int x, int y, int z, CardiacPartBlock.Role role) {}
    public static final List<Cell> CELLS = pattern();

    private final OrganEntity heart;
    public CardiacStructure(OrganEntity heart) { this.heart = heart; }

    /**
     * Builds 35 cells over a 3x3 footprint and y 0..3, skipping the heart itself. These are 24
     * frame cells (four corner columns plus the edges of the bottom and top layers), two stacked
     * chambers above the heart, the inlet at (0,1,1), the outlet at (0,1,-1) and 7 air cells.
     */
    private static List<Cell> pattern() {
        var cells = new ArrayList<Cell>();
        for (int y = 0; y < 4; y++) for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            CardiacPartBlock.Role role = null;
            if (Math.abs(x) == 1 && Math.abs(z) == 1 || (y == 0 || y == 3) && (Math.abs(x) == 1 || Math.abs(z) == 1))
                role = CardiacPartBlock.Role.FRAME;
            else if (x == 0 && z == 0 && (y == 1 || y == 2)) role = CardiacPartBlock.Role.CHAMBER;
            else if (x == 0 && y == 1 && z == 1) role = CardiacPartBlock.Role.INLET;
            else if (x == 0 && y == 1 && z == -1) role = CardiacPartBlock.Role.OUTLET;
            cells.add(new Cell(x, y, z, role));
        }
        return List.copyOf(cells);
    }

    public Direction facing() { return heart.getBlockState().getValue(OrganBlock.FACING); }

    public BlockPos position(Cell cell) {
        // Example facing north: cell (1,0,-1) lies one block east and one block north of the
        // heart.
        return heart.getBlockPos().relative(facing().getClockWise(), cell.x())
                .relative(facing(), -cell.z()).above(cell.y());
    }

    /**
     * Same position as the INLET cell (0,1,1): one block up and one behind the heart; outlet
     * mirrors it in front.
     */
    public BlockPos inlet() { return heart.getBlockPos().above().relative(facing().getOpposite()); }
    public BlockPos outlet() { return heart.getBlockPos().above().relative(facing()); }
    public static boolean loaded(Level level, BlockPos pos) {
        // On the server, getChunkNow only reports chunks already loaded, so checks do not load
        // chunks.
        return level instanceof ServerLevel server ? server.getChunkSource().getChunkNow(
                pos.getX() >> 4, pos.getZ() >> 4) != null : level.hasChunkAt(pos);
    }

    public static BlockState stateFor(Cell cell, Direction facing) {
        var block = switch (cell.role()) {
            case FRAME -> Content.CARDIAC_FRAME.get();
            case CHAMBER -> Content.CARDIAC_CHAMBER.get();
            case INLET -> Content.CARDIAC_INLET.get();
            case OUTLET -> Content.CARDIAC_OUTLET.get();
        };
        var state = block.defaultBlockState().setValue(CardiacPartBlock.FACING,
                cell.role() == CardiacPartBlock.Role.INLET ? facing.getOpposite() : facing);
        return state.setValue(CardiacPartBlock.UPPER,
                cell.role() == CardiacPartBlock.Role.CHAMBER && cell.y() == 2);
    }

    public static BlockState shapedStateFor(Cell cell, Direction facing) {
        var original = stateFor(cell, facing);
        if (cell.role() != CardiacPartBlock.Role.FRAME) return original;
        return BoneFrame.shape(original, cell.x(), cell.y(), cell.z(), 3, facing);
    }

    /**
     * Returns the first failure key met in CELLS order, or null when every cell is loaded, matches
     * and is available to this heart.
     */
    public String check() {
        var level = heart.getLevel();
        if (level == null || heart.isRemoved() || heart.kind() != OrganBlock.Kind.CARDIAC_HEART
                || !loaded(level, heart.getBlockPos())
                || level.getBlockEntity(heart.getBlockPos()) != heart) return "cardiac_unloaded";
        if (!facing().getAxis().isHorizontal()) return "cardiac_direction";
        for (var cell : CELLS) {
            BlockPos pos = position(cell);
            if (!loaded(level, pos)) return "cardiac_unloaded";
            var state = level.getBlockState(pos);
            if (cell.role() == null) { if (!state.isAir()) return "cardiac_obstructed"; continue; }
            if (cell.role() == CardiacPartBlock.Role.FRAME) {
                // Frames only need the FRAME role of either family and a MultiblockPart entity, so
                // fermenter frames count too.
                if (!BoneFrame.matches(state) || !(level.getBlockEntity(pos) instanceof MultiblockPart frame)) return "cardiac_incomplete";
                if (!frame.availableTo(heart)) return "cardiac_owned";
                continue;
            }
            if (!(state.getBlock() instanceof CardiacPartBlock part) || part.role != cell.role()
                    || !(level.getBlockEntity(pos) instanceof CardiacPartEntity entity)) return "cardiac_incomplete";
            // Chamber UPPER must match its layer: y=2 upper, y=1 lower.
            if (cell.role() == CardiacPartBlock.Role.CHAMBER
                    && state.getValue(CardiacPartBlock.UPPER) != (cell.y() == 2)) return "cardiac_incomplete";
            if (cell.role() == CardiacPartBlock.Role.INLET || cell.role() == CardiacPartBlock.Role.OUTLET) {
                var expected = cell.role() == CardiacPartBlock.Role.INLET ? facing().getOpposite() : facing();
                if (state.getValue(CardiacPartBlock.FACING) != expected) return "cardiac_direction";
            }
            if (!entity.availableTo(heart)) return "cardiac_owned";
        }
        return null;
    }

    public String assemble() {
        var failure = check();
        // A failed check also drops any claims this heart still holds.
        if (failure != null) { release(); return failure; }
        boolean changed = false;
        for (var cell : CELLS) if (cell.role() != null) {
            // The cast holds because check just confirmed a MultiblockPart at each non-air cell.
            var part = (MultiblockPart) heart.getLevel().getBlockEntity(position(cell));
            if (!heart.getBlockPos().equals(part.owner())) { part.claim(heart.getBlockPos()); changed = true; }
            if (cell.role() == CardiacPartBlock.Role.FRAME) {
                var existing = heart.getLevel().getBlockState(position(cell));
                var shaped = BoneFrame.shape(existing, cell.x(), cell.y(), cell.z(), 3, facing());
                // setValue returns shared state instances, so a reference comparison detects a
                // real change and skips redundant block updates.
                if (shaped != existing) heart.getLevel().setBlock(position(cell), shaped, Block.UPDATE_CLIENTS);
            }
        }
        if (changed) VascularTransfer.invalidate(heart.getLevel());
        return null;
    }

    public void release() {
        var level = heart.getLevel();
        if (level == null || level.isClientSide || !facing().getAxis().isHorizontal()) return;
        boolean changed = false;
        for (var cell : CELLS) if (cell.role() != null) {
            var pos = position(cell);
            // Only parts owned by this heart are freed; parts claimed by another controller stay
            // untouched.
            if (loaded(level, pos) && level.getBlockEntity(pos) instanceof MultiblockPart part
                    && heart.getBlockPos().equals(part.owner())) { part.claim(null); changed = true; }
        }
        visual(false);
        if (changed) VascularTransfer.invalidate(level);
    }

    public void visual(boolean active) {
        var level = heart.getLevel();
        if (level == null || level.isClientSide || !facing().getAxis().isHorizontal()) return;
        // Chambers sit one and two blocks above the heart; only a mismatched ACTIVE value is
        // written.
        for (int y = 1; y <= 2; y++) {
            var pos = heart.getBlockPos().above(y);
            if (!loaded(level, pos)) continue;
            var state = level.getBlockState(pos);
            if (state.is(Content.CARDIAC_CHAMBER.get()) && state.getValue(CardiacPartBlock.ACTIVE) != active)
                level.setBlock(pos, state.setValue(CardiacPartBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    public void pull() {
        if (check() != null) return;
        var level = heart.getLevel();
        // Source is one block behind the inlet, outside the structure. A redstone signal there
        // pauses pumping.
        BlockPos sourcePos = inlet().relative(facing().getOpposite());
        if (!loaded(level, sourcePos) || level.hasNeighborSignal(sourcePos)) return;
        if (!(level.getBlockEntity(sourcePos) instanceof OrganEntity source)
                || source.kind() != OrganBlock.Kind.VAT && source.kind() != OrganBlock.Kind.RESERVOIR) return;
        heart.configureTanks();
        // Example: pump rate 100, source holding 250 and room for 40 in the heart. The simulated
        // fill accepts 40, so exactly 40 is drained and filled, leaving 210 in the source.
        int amount = Math.min(Balance.CARDIAC_PUMP.get(), source.nutrient.getFluidAmount());
        if (amount <= 0) return;
        int accepted = heart.nutrient.fill(source.nutrient.getFluid().copyWithAmount(amount), IFluidHandler.FluidAction.SIMULATE);
        if (accepted > 0) heart.nutrient.fill(source.nutrient.drain(accepted, IFluidHandler.FluidAction.EXECUTE), IFluidHandler.FluidAction.EXECUTE);
    }

    public boolean includes(BlockPos pos) {
        if (!facing().getAxis().isHorizontal()) return false;
        // Air cells never match; only actual parts count.
        for (var cell : CELLS) if (cell.role() != null && position(cell).equals(pos)) return true;
        return false;
    }
}
