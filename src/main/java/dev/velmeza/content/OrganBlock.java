/*
 * One block class serves every organ kind and strain. Each instance is fixed to a Kind and Strain,
 * and its state carries FACING and an OrganState, with light level 5 while WORKING. All behaviour
 * lives in OrganEntity, which is ticked only on the server and receives right-click interactions.
 * Placing or removing an organ invalidates VascularTransfer for the level. Removal also releases
 * the cardiac, fermenter or storage part for those kinds and drops contents. A creative player
 * breaking a non-empty storage organ gets an item carrying the entity's components.
 */
package dev.velmeza.content;

import dev.velmeza.metabolism.OrganState;
import dev.velmeza.transport.VascularTransfer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class OrganBlock extends Block implements EntityBlock {
    /**
     * Each kind selects which behaviour its OrganEntity runs and, for a few kinds, how it faces
     * when placed.
     */
    public enum Kind { VAT, HEART, MUSCLE, PRESS, RESERVOIR, STOMACH, CULTIVATOR, CRUSHER, HARVESTER, CARDIAC_HEART, FERMENTER, STORAGE }
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final EnumProperty<OrganState> STATE = EnumProperty.create("state", OrganState.class);
    public final Kind kind; public final Strain strain;
    public enum Strain { STANDARD, FAST, EFFICIENT }

    public OrganBlock(Kind kind) { this(kind, Strain.STANDARD); }
    public OrganBlock(Kind kind, Strain strain) {
        super(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.BONE_BLOCK).noOcclusion().lightLevel(state -> state.getValue(STATE) == OrganState.WORKING ? 5 : 0));
        this.kind = kind; this.strain = strain;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(STATE, OrganState.IDLE));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, STATE); }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Harvester, cardiac heart and fermenter face the player horizontally. Other kinds face
        // back along the nearest look direction, so they can point up or down.
        var facing = kind == Kind.HARVESTER || kind == Kind.CARDIAC_HEART || kind == Kind.FERMENTER ? context.getHorizontalDirection().getOpposite() : context.getNearestLookingDirection().getOpposite();
        return defaultBlockState().setValue(FACING, facing);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new OrganEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState blockState, BlockEntityType<T> type) {
        // Clients get no ticker, so organ logic runs on the server only.
        return level.isClientSide ? null : (tickLevel, pos, state, entity) -> {
            if (entity instanceof OrganEntity organ) organ.tick();
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // While a block item is held, the organ's own interaction is skipped so the item's normal
        // use, such as placing against the organ, goes ahead.
        if (stack.getItem() instanceof BlockItem) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OrganEntity organ) organ.interact(player, hand);
        // SUCCESS on the client and CONSUME on the server, whether or not an OrganEntity was
        // found.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // An empty-handed click is handled as the main hand.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OrganEntity organ) organ.interact(player, InteractionHand.MAIN_HAND);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState old, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Compares blocks rather than states, so the organ's own FACING or STATE changes don't
        // invalidate transfer or drop contents.
        if (!old.is(next.getBlock())) VascularTransfer.invalidate(level);
        if (!old.is(next.getBlock()) && level.getBlockEntity(pos) instanceof OrganEntity organ) {
            // Kind-specific release runs before contents are dropped.
            if (organ.kind() == Kind.CARDIAC_HEART) organ.cardiac.release();
            if (organ.kind() == Kind.FERMENTER) organ.fermenter.release();
            if (organ.kind() == Kind.STORAGE) organ.storage.release();
            organ.dropContents();
        }
        super.onRemove(old, level, pos, next, moved);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only for a creative player breaking a storage organ whose inventory holds something; the
        // dropped block item takes its components from the entity.
        if (!level.isClientSide && kind == Kind.STORAGE && player.isCreative() && level.getBlockEntity(pos) instanceof OrganEntity organ && !organ.storage.inventory().isEmpty()) {
            var stack = new ItemStack(this);
            stack.applyComponents(organ.collectComponents());
            popResource(level, pos, stack);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Same block check as onRemove, so updates to this block's own state don't invalidate
        // transfer.
        if (!old.is(this)) VascularTransfer.invalidate(level);
    }
}
