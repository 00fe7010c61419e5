/*
 * Block shared by the four cardiac pump part kinds, with the kind fixed per instance in role,
 * which decides the hitbox and the placement state. Every part carries a CardiacPartEntity, and
 * right-clicks reach the owning heart through that entity. Placing or removing a part invalidates
 * vascular transfer state, and removal also tells the owning heart its structure broke. Frame
 * hitboxes follow the FORM and FACING that BoneFrame writes.
 */
package dev.velmeza.content;

import dev.velmeza.transport.VascularTransfer;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CardiacPartBlock extends Block implements EntityBlock {
    /**
     * Which cell of the pump this block fills; CardiacStructure registers one block per role and
     * compares this value against its pattern.
     */
    public enum Role {
        FRAME,
        CHAMBER,
        INLET,
        OUTLET
    }

    /**
     * Frame model form; the serialized property value is the lowercase constant name, for example
     * CORNER becomes corner.
     */
    public enum FrameForm implements StringRepresentable {
        POST,
        BEAM,
        CORNER;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Set only on the upper of the two stacked chambers.
     */
    public static final BooleanProperty UPPER = BooleanProperty.create("upper");
    /**
     * Toggled by CardiacStructure.visual on chambers; raises the light level from 0 to 5.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    public static final EnumProperty<FrameForm> FORM = EnumProperty.create("form", FrameForm.class);

    /**
     * Fixed per registered block, so it is not part of the block state.
     */
    public final Role role;
    private static final VoxelShape POST = box(5, 0, 5, 11, 16, 11);
    /**
     * A 10-wide core column plus a 14-wide band along X, spanning heights 3 to 13.
     */
    private static final VoxelShape CHAMBER = Shapes.or(
            box(3, 0, 3, 13, 16, 13),
            box(1, 3, 4, 15, 13, 12));

    public CardiacPartBlock(Role role) {
        super(Properties.of().strength(2.5F).sound(SoundType.BONE_BLOCK)
                .noOcclusion().lightLevel(s -> s.getValue(ACTIVE) ? 5 : 0));
        this.role = role;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(UPPER, false).setValue(ACTIVE, false).setValue(FORM, FrameForm.POST));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, UPPER, ACTIVE, FORM);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CardiacPartEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        var below = context.getLevel().getBlockState(context.getClickedPos().below());
        // Faces the placing player. A chamber becomes UPPER only when set on a chamber that is not
        // itself UPPER, so a stack alternates lower, upper, lower.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(UPPER, role == Role.CHAMBER && below.getBlock() instanceof CardiacPartBlock part
                        && part.role == Role.CHAMBER && !below.getValue(UPPER));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (role) {
            case FRAME -> frameShape(state);
            case CHAMBER -> CHAMBER;
            // Inlet and outlet are a pipe running along their facing axis, north–south when the
            // facing lies on Z.
            case INLET, OUTLET -> state.getValue(FACING).getAxis() == Direction.Axis.Z
                    ? box(4, 4, 0, 12, 12, 16) : box(0, 4, 4, 16, 12, 12);
        };
    }

    private static VoxelShape frameShape(BlockState state) {
        var face = state.getValue(FACING);
        return switch (state.getValue(FORM)) {
            case POST -> POST;
            // A beam lies along its FACING axis; BoneFrame picks that axis per edge cell.
            case BEAM -> face.getAxis() == Direction.Axis.Z ? box(5, 5, 0, 11, 11, 16)
                    : box(0, 5, 5, 16, 11, 11);
            // A corner is the post plus two half-arms, one toward its facing and one toward the
            // direction clockwise from it.
            case CORNER -> Shapes.or(POST, arm(face), arm(face.getClockWise()));
        };
    }

    /**
     * Half-length arm from the block centre to one side; vertical directions give no arm.
     */
    private static VoxelShape arm(Direction face) {
        return switch (face) {
            case NORTH -> box(5, 5, 0, 11, 11, 8);
            case EAST -> box(8, 5, 5, 16, 11, 11);
            case SOUTH -> box(5, 5, 8, 11, 11, 16);
            case WEST -> box(0, 5, 5, 8, 11, 11);
            default -> Shapes.empty();
        };
    }

    private void interact(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Runs only on the server. A part without a heart just shows a status line above the
        // hotbar.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CardiacPartEntity part) {
            if (part.controller() != null) part.controller().interact(player, hand);
            else player.displayClientMessage(Component.translatable("status.velmeza.cardiac_part"), true);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        interact(level, pos, player, InteractionHand.MAIN_HAND);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Holding any block item skips this block's handling, so the item's own use, such as
        // placing a block, goes ahead.
        if (stack.getItem() instanceof BlockItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        interact(level, pos, player, hand);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // State-only changes of the same block, such as FORM or ACTIVE updates, are ignored.
        if (!state.is(next.getBlock())) {
            VascularTransfer.invalidate(level);
            // The block entity is still present here, before super.onRemove drops it, so the
            // owning heart can still be reached.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof CardiacPartEntity part && part.controller() != null) part.controller().structureBroken();
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // As with removal, only a new block here invalidates transfer, not a property change.
        if (!old.is(this)) {
            VascularTransfer.invalidate(level);
        }
    }
}
