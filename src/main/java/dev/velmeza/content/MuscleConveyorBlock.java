/*
 * Defines a low belt block with a horizontal FACING taken from the placing player's direction, and
 * a STATE that lights it while working. MuscleConveyorEntity ticks on the server only.
 * Right-clicking with anything but a block item reports the state, the entity's reason, and the
 * item count and length of its ConveyorLine.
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
import net.minecraft.world.item.BlockItem;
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

/** Muscle belt segment; items ride along FACING, away from the player who placed it. */
public final class MuscleConveyorBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<OrganState> STATE = EnumProperty.create("state", OrganState.class);
    /**
     * A full-width slab five pixels high.
     */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 5, 16);

    public MuscleConveyorBlock() {
        // Light level is 3 only in the WORKING state; noOcclusion keeps neighbouring faces
        // rendered beside the thin belt.
        super(BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.WART_BLOCK).noOcclusion()
                .lightLevel(s -> s.getValue(STATE) == OrganState.WORKING ? 3 : 0));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STATE, OrganState.IDLE));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, STATE); }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player faces, so the belt runs away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new MuscleConveyorEntity(pos, state); }

    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker, so belt logic runs only on the server.
        return level.isClientSide ? null : (world, pos, block, entity) -> {
            if (entity instanceof MuscleConveyorEntity belt) belt.tick();
        };
    }

    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                                        InteractionHand hand, BlockHitResult hit) {
        // Holding a block item skips useWithoutItem so the item can be placed against the belt;
        // anything else, an empty hand included, falls through to the status message.
        return stack.getItem() instanceof BlockItem ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The message is built on the server and shown on the action bar, while the client side
        // only returns success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof MuscleConveyorEntity belt) {
            var line = ConveyorLine.of(belt);
            player.displayClientMessage(Component.translatable("status.velmeza.conveyor",
                    Component.translatable("state.velmeza." + state.getValue(STATE).getSerializedName()),
                    Component.translatable("reason.velmeza." + belt.reason()), line.itemCount(), line.length()), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override protected void onRemove(BlockState old, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Contents drop only when another block replaces this one, not on STATE or FACING changes,
        // and before super.onRemove removes the block entity.
        if (!old.is(next.getBlock()) && level.getBlockEntity(pos) instanceof MuscleConveyorEntity belt) belt.dropContents();
        super.onRemove(old, level, pos, next, moved);
    }
}
