package dev.velmeza.content;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * One piece of a storage body: the <b>membrane</b> that walls it, the core's visible
 * <b>vesicle</b>, and the <b>input</b> and <b>output</b> hatches where item handlers attach.
 *
 * <p>All roles share one class: identical plumbing (part entity, controller lookup),
 * role-specific strength, sound, light, placement facing and culling.
 */
public final class StoragePartBlock extends Block implements EntityBlock {

    public enum Role {
        MEMBRANE, VESICLE, INPUT, OUTPUT
    }

    /** Lit state, raising the block's light level. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** Port facing for the input/output hatches (ignored by membrane and vesicle). */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /** Fill level 0–3. */
    public static final IntegerProperty FILL = IntegerProperty.create("fill", 0, 3);

    public final Role role;

    public StoragePartBlock(Role role) {
        // Properties are built statically from the argument because this.role is not yet set
        // during the super call.
        super(properties(role));
        this.role = role;
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false)
                .setValue(FACING, Direction.NORTH).setValue(FILL, 0));
    }

    private static Properties properties(Role role) {
        var props = Properties.of()
                .strength(role == Role.VESICLE ? 2.0f : 2.5f)
                .sound(role == Role.VESICLE ? SoundType.SLIME_BLOCK : SoundType.WART_BLOCK)
                .lightLevel(state -> state.getValue(ACTIVE)
                        ? (role == Role.VESICLE ? 3 : 4) : 0);
        // No role occludes neighbouring faces. Seam hiding between membranes is handled in
        // skipRendering instead.
        props = props.noOcclusion();
        // Membrane and vesicle don't block view; the hatches do.
        return (role == Role.MEMBRANE || role == Role.VESICLE)
                ? props.isViewBlocking((s, l, p) -> false) : props;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        var state = defaultBlockState();
        if (role == Role.INPUT || role == Role.OUTPUT) {
            // The port faces the player who placed it.
            state = state.setValue(FACING, context.getNearestLookingDirection().getOpposite());
        }
        return state;
    }

    /** True for every role except the vesicle. */
    public boolean shell() {
        return role != Role.VESICLE;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, FACING, FILL);
    }

    /**
     * Membrane blocks cull the faces they share with each other, so a wall reads as one
     * enclosure rather than separate blocks with seams.
     */
    @Override
    protected boolean skipRendering(
            BlockState state, BlockState adjacent, Direction direction) {
        // is(this) matches only this same block, so a membrane next to a hatch or vesicle still
        // draws the shared face.
        if (role == Role.MEMBRANE && adjacent.is(this)) {
            return true;
        }
        return super.skipRendering(state, adjacent, direction);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StoragePartEntity(pos, state);
    }

    private void interact(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // All logic runs on the server. The client only reports success so the hand swings.
        if (!level.isClientSide
                && level.getBlockEntity(pos) instanceof StoragePartEntity part) {
            var core = part.controller();
            if (core != null) {
                core.interact(player, hand);
            } else {
                player.displayClientMessage(
                        Component.translatable("status.velmeza.storage_part"), true);
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        interact(level, pos, player, InteractionHand.MAIN_HAND);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state,
            Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding any block item skips the storage interaction, so the player can place blocks
        // against the body.
        if (stack.getItem() instanceof BlockItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        interact(level, pos, player, hand);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // A state change within the same block, such as ACTIVE, FILL or FACING, is not a removal
        // and does not break the structure.
        if (!state.is(newState.getBlock())
                && !level.isClientSide
                && level.getBlockEntity(pos) instanceof StoragePartEntity part
                && part.controller() != null) {
            // This must run before super.onRemove, while the block entity and its owner pointer
            // are still readable.
            part.controller().structureBroken(); // part gone ⇒ structure broken
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
