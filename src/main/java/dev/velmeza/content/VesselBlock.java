/*
 * Defines a vessel block whose six boolean connection properties decide both its shape and which
 * neighbours it counts as linked. Any neighbour change schedules a tick one game tick later, and
 * tick rewrites all six flags from joins. Placing or removing a vessel also calls
 * VascularTransfer.invalidate for the level.
 */
package dev.velmeza.content;

import dev.velmeza.transport.VascularTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Blood vessel: joins hearts and cardiac outlets to the organs and hatches they feed. */
public final class VesselBlock extends Block {
    public VesselBlock() {
        super(BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.WART_BLOCK).noOcclusion());
        BlockState state = stateDefinition.any();
        // Every side starts disconnected, and the scheduled tick fills in the real links after
        // placement.
        for (var property : ConnectionGeometry.CONNECTIONS.values()) state = state.setValue(property, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (var property : ConnectionGeometry.CONNECTIONS.values()) builder.add(property);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is a central core plus one arm per connected side.
        var shape = ConnectionGeometry.core(5, 11);
        for (var side : Direction.values())
            if (state.getValue(ConnectionGeometry.CONNECTIONS.get(side))) shape = ConnectionGeometry.connect(shape, side, 6, 10);
        return shape;
    }

    /** Whether the block on {@code side} of a vessel joins the vascular network through that side. */
    private static boolean joins(BlockState other, Direction side) {
        var block = other.getBlock();
        if (block instanceof VesselBlock) return true;
        // Only heart, muscle, cultivator and storage organs join; other organ kinds do not.
        if (block instanceof OrganBlock organ) return organ.kind == OrganBlock.Kind.HEART || organ.kind == OrganBlock.Kind.MUSCLE
                || organ.kind == OrganBlock.Kind.CULTIVATOR || organ.kind == OrganBlock.Kind.STORAGE;
        // Outlets and nutrient ports join only when they face the vessel: an outlet on the
        // vessel's east side must face west.
        if (block instanceof CardiacPartBlock part)
            return part.role == CardiacPartBlock.Role.OUTLET && other.getValue(CardiacPartBlock.FACING) == side.getOpposite();
        return block instanceof FermenterPartBlock part && part.role == FermenterPartBlock.Role.NUTRIENT
                && other.getValue(FermenterPartBlock.FACING) == side.getOpposite();
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        var next = state;
        for (var side : Direction.values()) {
            var neighbor = pos.relative(side);
            // Sides where CardiacStructure.loaded is false stay unconnected.
            var connected = CardiacStructure.loaded(level, neighbor) && joins(level.getBlockState(neighbor), side);
            next = next.setValue(ConnectionGeometry.CONNECTIONS.get(side), connected);
        }
        // Block states are shared instances and setValue with an unchanged value returns the same
        // one, so this identity check skips needless writes. UPDATE_CLIENTS alone sends the change
        // without block updates to neighbours.
        if (next != state) level.setBlock(pos, next, Block.UPDATE_CLIENTS);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) {
        // The recheck runs one tick later, and only on the server.
        if (!level.isClientSide) level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Only a newly placed vessel invalidates and schedules, not a state change written by
        // tick.
        if (!old.is(this)) {
            VascularTransfer.invalidate(level);
            if (!level.isClientSide) level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void onRemove(BlockState old, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Likewise, only real removal invalidates, not the vessel's own state changes.
        if (!old.is(next.getBlock())) VascularTransfer.invalidate(level);
        super.onRemove(old, level, pos, next, moved);
    }
}
