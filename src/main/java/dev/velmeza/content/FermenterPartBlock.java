/*
 * A fermenter structure block whose role, fixed at construction, selects its outline: frames vary
 * by form and facing, the chamber has a fixed body, and input, output and nutrient parts are a
 * pipe along their facing. On the server, right-clicks go to the controller found through the
 * block's part entity, or are answered with a status message when there is none. Placing or
 * breaking the block clears the level's vascular transfer cache, and breaking it also tells the
 * controller that its structure is broken. In this block the active state affects only the light
 * level.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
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

/**
 * Ein Teil der Fermenter-Struktur. Interaktionen werden an den Controller der Struktur
 * weitergeleitet.
 */
public final class FermenterPartBlock extends Block implements EntityBlock {

    /**
     * Role passed to the constructor; it selects the branch in getShape, and only FRAME uses FORM.
     */
    public enum Role {
        /** Rahmen der Struktur. */
        FRAME,
        /** Kammer. */
        CHAMBER,
        /** Eingang. */
        INPUT,
        /** Ausgang. */
        OUTPUT,
        /** Nährstoffanschluss. */
        NUTRIENT
    }

    /** Horizontale Ausrichtung des Teils. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * When true the block emits light level 5, otherwise 0.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /** Form des Rahmens (siehe {@link FrameForm}). */
    public static final EnumProperty<FrameForm> FORM = EnumProperty.create("form", FrameForm.class);
    /** Form eines Rahmenteils: Pfosten, Balken oder Ecke. */
    public enum FrameForm implements StringRepresentable {
        /**
         * Their lower-case names (post, beam, corner) are the values stored in the block state.
         */
        POST, BEAM, CORNER;
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
    /**
     * Fixed per block instance rather than held as a state property, so each role needs its own
     * block instance.
     */
    public final Role role;

    /** Senkrechter Pfosten in der Blockmitte. */
    private static final VoxelShape POST = box(5, 0, 5, 11, 16, 11);
    /** Form der Kammer: senkrechter Körper mit seitlicher Verbreiterung. */
    private static final VoxelShape CHAMBER = Shapes.or(
            box(3, 0, 3, 13, 16, 13),
            box(1, 3, 4, 15, 13, 12));

    public FermenterPartBlock(Role role) {
        // noOcclusion keeps neighbouring faces from being culled behind these partial shapes; the
        // light lambda reads ACTIVE from each state.
        super(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.BONE_BLOCK).noOcclusion()
                .lightLevel(s -> s.getValue(ACTIVE) ? 5 : 0));
        this.role = role;
        // Defaults are facing north, inactive and post form; placement changes only the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false)
                .setValue(FORM, FrameForm.POST));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties exist on every role, although FORM shapes only frames.
        builder.add(FACING, ACTIVE, FORM);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FermenterPartEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the player, opposite to the horizontal direction the player is looking.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Form je nach Rolle: Rahmenform, Kammer oder ein Rohr entlang der Ausrichtung für Anschlüsse. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (role) {
            case FRAME -> frameShape(state);
            case CHAMBER -> CHAMBER;
            case INPUT, OUTPUT, NUTRIENT -> {
                Direction facing = state.getValue(FACING);
                // The pipe spans the full block along the facing axis and is 8 wide, so NORTH and
                // SOUTH share one shape, as do EAST and WEST.
                yield facing.getAxis() == Direction.Axis.Z
                        ? box(4, 4, 0, 12, 12, 16)
                        : box(0, 4, 4, 16, 12, 12);
            }
        };
    }

    /** Form eines Rahmenteils nach {@link #FORM} und {@link #FACING}. */
    private static VoxelShape frameShape(BlockState state) {
        // Example: FACING north with form corner gives the post plus arms to north and east.
        Direction face = state.getValue(FACING);
        return switch (state.getValue(FORM)) {
            case POST -> POST;
            // Waagerechter Balken entlang der Achse der Ausrichtung.
            case BEAM -> face.getAxis() == Direction.Axis.Z
                    ? box(5, 5, 0, 11, 11, 16)
                    : box(0, 5, 5, 16, 11, 11);
            // Ecke = Pfosten + Arme zu zwei benachbarten Seiten.
            case CORNER -> Shapes.or(POST, arm(face), arm(face.getClockWise()));
        };
    }

    /** Ein Seitenarm von der Mitte zur Seite {@code face}. */
    private static VoxelShape arm(Direction face) {
        // Arms reach from the block centre at 8 to the edge; the default branch covers UP and
        // DOWN, which the horizontal FACING never holds, and keeps the switch exhaustive.
        return switch (face) {
            case NORTH -> box(5, 5, 0, 11, 11, 8);
            case EAST -> box(8, 5, 5, 16, 11, 11);
            case SOUTH -> box(5, 5, 8, 11, 11, 16);
            case WEST -> box(0, 5, 5, 8, 11, 11);
            default -> Shapes.empty();
        };
    }

    /** Leitet die Interaktion an den Controller weiter. */
    private void interact(Level level, BlockPos pos, Player player, InteractionHand hand) {
        // Clients do nothing here; only the server looks up the part entity and acts.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof FermenterPartEntity part)) return;
        if (part.controller() != null) {
            part.controller().interact(player, hand);
        } else {
            // Ohne Controller erhält der Spieler einen Hinweis.
            player.displayClientMessage(Component.translatable("status.velmeza.fermenter_part"), true);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Empty-hand use is forwarded as the main hand; sidedSuccess gives SUCCESS on the client
        // and CONSUME on the server.
        interact(level, pos, player, InteractionHand.MAIN_HAND);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Blockgegenstände werden normal verwendet; alles andere geht an den Controller. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Skipping the default block interaction lets a held block item be placed against the part
        // instead of being sent to the controller.
        if (stack.getItem() instanceof BlockItem) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        interact(level, pos, player, hand);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Beim Entfernen wird der Transfer-Cache verworfen und der Controller über den Bruch informiert. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Only replacement by another block counts; state changes such as toggling ACTIVE leave
        // the cache and the controller alone.
        if (!state.is(next.getBlock())) {
            VascularTransfer.invalidate(level);
            // The part entity is read before super.onRemove, which removes the block entity.
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof FermenterPartEntity part
                    && part.controller() != null) {
                part.controller().structureBroken();
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }

    /** Beim Platzieren wird der Transfer-Cache verworfen. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // As on removal, state updates of this same block do not clear the cache.
        if (!old.is(this)) VascularTransfer.invalidate(level);
    }
}
