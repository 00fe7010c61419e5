/*
 * Defines a duct block that points along FACING, has an OrganState property that sets its glow,
 * and stores one boolean per side saying whether that side is joined to a neighbour. The server
 * ticker drives each PeristalticEntity, whose tick calls refreshConnections every 20 game ticks.
 * This keeps the connection flags, and through them the outline shape, in step with neighbouring
 * ducts, organs and item handlers. Right-clicks set or clear the filter on filtered variants and
 * cycle the mode on junctions, then print the entity's status in chat. Replacing the block with a
 * different one drops the buffered stack.
 */
package dev.velmeza.content;

import dev.velmeza.metabolism.OrganState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

public final class PeristalticBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Besides the status shown to players, this value sets the light level: WORKING glows at 3 and
     * every other state at 0.
     */
    public static final EnumProperty<OrganState> STATE = EnumProperty.create("state", OrganState.class);

    /**
     * Both flags are fixed per registered block and read by PeristalticEntity through the block,
     * so one entity class serves plain, junction and filtered ducts.
     */
    public final boolean junction;
    public final boolean filtered;

    public PeristalticBlock(boolean junction) {
        this(junction, false);
    }

    public PeristalticBlock(boolean junction, boolean filtered) {
        super(BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.WART_BLOCK).noOcclusion()
                .lightLevel(s -> s.getValue(STATE) == OrganState.WORKING ? 3 : 0));
        this.junction = junction;
        this.filtered = filtered;
        // The default state faces NORTH, is IDLE and has every connection flag false, so a fresh
        // block looks unjoined until refreshConnections runs.
        var s = stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STATE, OrganState.IDLE);
        for (var property : ConnectionGeometry.CONNECTIONS.values()) s = s.setValue(property, false);
        registerDefaultState(s);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STATE);
        for (var property : ConnectionGeometry.CONNECTIONS.values()) builder.add(property);
    }

    /**
     * The front face is always an output. A junction also outputs through a branch face: the
     * clockwise neighbour of a horizontal front, or NORTH when the front is vertical. This is the
     * same rule PeristalticEntity.branch uses.
     */
    private boolean outputSide(BlockState state, Direction side) {
        var front = state.getValue(FACING);
        return side == front || junction && side == (front.getAxis().isVertical() ? Direction.NORTH : front.getClockWise());
    }

    /**
     * Recomputes all six connection flags from the neighbours and writes the block state once,
     * only if some flag changed.
     */
    public void refreshConnections(Level level, BlockPos pos, BlockState state) {
        var s = state;
        for (var side : Direction.values()) {
            var near = pos.relative(side);
            boolean on = false;
            // Sides whose neighbour chunk is not loaded count as unconnected instead of loading
            // it.
            if (level.hasChunkAt(near)) {
                var other = level.getBlockState(near);
                if (other.getBlock() instanceof PeristalticBlock duct) {
                    // Two ducts join only when exactly one of the touching faces is an output, so
                    // an output meets an input. Two fronts facing each other, or two back faces,
                    // stay apart.
                    on = outputSide(state, side) != duct.outputSide(other, side.getOpposite());
                } else if (other.getBlock() instanceof OrganBlock organ) {
                    boolean organItems = organ.kind == OrganBlock.Kind.VAT
                            || organ.kind == OrganBlock.Kind.PRESS
                            || organ.kind == OrganBlock.Kind.CRUSHER
                            || organ.kind == OrganBlock.Kind.STOMACH
                            || organ.kind == OrganBlock.Kind.CULTIVATOR
                            || organ.kind == OrganBlock.Kind.HARVESTER;
                    // An organ produces toward this duct if it is a HARVESTER, or if it is any
                    // other non-VAT kind sitting directly above. Its DOWN face then touches this
                    // duct's UP side.
                    boolean produces = organ.kind == OrganBlock.Kind.HARVESTER
                            || organ.kind != OrganBlock.Kind.VAT && side.getOpposite() == Direction.DOWN;
                    // A side connects when its output role is the opposite of the organ's. For
                    // example, a north-facing plain duct under a STOMACH connects UP as an input,
                    // and one pointing into a STOMACH to its north connects as an output. A VAT
                    // directly above never connects.
                    on = organItems && outputSide(state, side) != produces
                            && (organ.kind != OrganBlock.Kind.VAT || side.getOpposite() != Direction.DOWN);
                } else on = level.getCapability(Capabilities.ItemHandler.BLOCK, near, side.getOpposite()) != null;
            }
            s = s.setValue(ConnectionGeometry.CONNECTIONS.get(side), on);
        }
        if (s != state) level.setBlock(pos, s, Block.UPDATE_CLIENTS);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is a central 4..12 cube with a 5..11 arm toward every output side and every
        // connected side.
        var shape = ConnectionGeometry.core(4, 12);
        boolean input = false;
        for (var side : Direction.values()) {
            boolean output = outputSide(state, side);
            if (output || state.getValue(ConnectionGeometry.CONNECTIONS.get(side))) shape = ConnectionGeometry.connect(shape, side, 5, 11);
            if (!output && state.getValue(ConnectionGeometry.CONNECTIONS.get(side))) input = true;
        }
        // If no connected side is an input, a stub arm is added on the back face so the duct still
        // shows where items would enter.
        return input ? shape : ConnectionGeometry.connect(shape, state.getValue(FACING).getOpposite(), 5, 11);
    }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The duct faces back toward the placing player. A junction cannot face up or down, so it
        // takes the player's horizontal direction instead.
        var direction = context.getNearestLookingDirection().getOpposite();
        return defaultBlockState().setValue(FACING, junction && direction.getAxis().isVertical()
                ? context.getHorizontalDirection().getOpposite()
                : direction);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PeristalticEntity(pos, state);
    }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Ticks only on the server; any other entity at the position is ignored.
        return level.isClientSide ? null : (world, pos, block, entity) -> {
            if (entity instanceof PeristalticEntity transport) transport.tick();
        };
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                             BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PeristalticEntity transport) {
            // On a filtered duct, sneaking with an empty hand clears the filter, even on a
            // junction. Otherwise a junction advances its mode, and the status is shown in either
            // case.
            if (filtered && player.isShiftKeyDown()) transport.setFilter(ItemStack.EMPTY);
            else if (junction) transport.cycleMode();
            showStatus(player, transport);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                                            BlockPos pos, Player player, InteractionHand hand,
                                                            BlockHitResult hit) {
        // An empty hand falls through to useWithoutItem.
        if (stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A filtered duct takes the held item as its new filter when the player is not sneaking.
        // The stack itself is not consumed.
        if (filtered && !player.isShiftKeyDown()) {
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof PeristalticEntity transport) {
                transport.setFilter(stack);
                showStatus(player, transport);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // In all other cases the empty-hand behaviour is skipped, so the held item's own use can
        // proceed.
        return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }

    private static void showStatus(Player player, PeristalticEntity transport) {
        var buffered = transport.buffer.getStackInSlot(0);
        // Sent to chat rather than the action bar. The direction, route and reason become
        // translation keys built from the facing name, the route string and the reason key.
        player.displayClientMessage(Component.translatable("status.velmeza.transport",
                Component.translatable("direction.velmeza." + transport.getBlockState().getValue(FACING).getSerializedName()),
                Component.translatable("route.velmeza." + transport.route()),
                transport.filter().isEmpty() ? Component.translatable("filter.velmeza.any") : transport.filter().getHoverName(),
                buffered.isEmpty() ? Component.translatable("buffer.velmeza.empty") : buffered.getHoverName(),
                buffered.getCount(),
                Component.translatable("reason.velmeza." + transport.reason())), false);
    }

    @Override protected void onRemove(BlockState old, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Contents drop only when the block is replaced by another block. Changes of FACING, STATE
        // or connection flags keep the same block, so the buffer survives them.
        if (!old.is(next.getBlock()) && level.getBlockEntity(pos) instanceof PeristalticEntity transport)
            transport.dropContents();
        super.onRemove(old, level, pos, next, moved);
    }
}
