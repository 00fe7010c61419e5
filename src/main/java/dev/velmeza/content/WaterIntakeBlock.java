/*
 * A directional block that, on a self-rescheduling tick, removes a water source block from behind
 * it and pours 1000 units into the vat organ in front. tick() runs transfer(), mirrors whether
 * anything moved into ACTIVE, which also lights the block, and schedules the next tick. transfer()
 * acts only when neither block is powered or neurally paused and the vat can take the whole
 * bucket. If the source met the infinite-water conditions, it is put back afterward.
 * useWithoutItem() reports the first blocking condition to the player.
 */
package dev.velmeza.content;

import dev.velmeza.Balance;
import dev.velmeza.neural.NeuralNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Moves the water source block behind it into the vat it faces, one bucket per interval.
 */
public final class WaterIntakeBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");
    /**
     * One bucket's worth; a transfer moves exactly this amount or nothing.
     */
    private static final FluidStack BUCKET = new FluidStack(Fluids.WATER, 1000);

    public WaterIntakeBlock() {
        super(BlockBehaviour.Properties.of().strength(2.5F).sound(SoundType.COPPER).noOcclusion()
                .lightLevel(state -> state.getValue(ACTIVE) ? 3 : 0));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The intake faces into the block it was placed against, so that neighbor becomes the vat
        // side and the opposite neighbor the source.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Scheduling only when a different block was replaced keeps ACTIVE changes from starting a
        // second tick chain.
        if (!level.isClientSide && !old.is(this)) level.scheduleTick(pos, this, Balance.WATER_INTERVAL.get());
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean moved = transfer(level, pos, state);
        // ACTIVE is written only when it changes, which avoids a client update every interval.
        if (state.getValue(ACTIVE) != moved) level.setBlock(pos, state.setValue(ACTIVE, moved), Block.UPDATE_CLIENTS);
        // Rescheduled whatever transfer() returned, so the intake keeps polling.
        level.scheduleTick(pos, this, Balance.WATER_INTERVAL.get());
    }

    private boolean transfer(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.hasNeighborSignal(pos) || NeuralNetwork.pauses(level, pos)) return false;
        Direction towardVat = state.getValue(FACING);
        BlockPos vatPos = pos.relative(towardVat);
        BlockPos sourcePos = pos.relative(towardVat.getOpposite());

        if (!level.hasChunkAt(vatPos) || !level.hasChunkAt(sourcePos)
                || !(level.getBlockEntity(vatPos) instanceof OrganEntity vat)
                || vat.kind() != OrganBlock.Kind.VAT
                || level.hasNeighborSignal(vatPos)
                || NeuralNetwork.pauses(level, vatPos)) return false;

        BlockState source = level.getBlockState(sourcePos);
        if (!source.is(Blocks.WATER) || !source.getFluidState().isSource()) return false;
        vat.configureTanks();
        // The simulated fill must accept exactly 1000; a vat with only 999 free refuses it, and
        // the source stays in place.
        if (vat.water.fill(BUCKET, IFluidHandler.FluidAction.SIMULATE) != BUCKET.getAmount()) return false;

        // Renewability is judged before the source is removed, against its neighbors as they
        // stand.
        boolean renewable = renewableSource(level, sourcePos);
        // If the world refuses to remove the block, nothing is filled.
        if (!level.setBlock(sourcePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) return false;
        // The vat is only filled once the source block has actually been removed.
        vat.water.fill(BUCKET.copy(), IFluidHandler.FluidAction.EXECUTE);
        // The source is restored only if the spot is still air, so nothing that flowed or was
        // placed there is overwritten.
        if (renewable && level.getBlockState(sourcePos).isAir()) {
            level.setBlock(sourcePos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        }
        return true;
    }

    /**
     * Follows the infinite-water rule: the game rule must be on, the block below loaded and solid,
     * and at least two loaded horizontal neighbors must be water sources that NeoForge allows to
     * create new sources.
     */
    private static boolean renewableSource(ServerLevel level, BlockPos pos) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_WATER_SOURCE_CONVERSION)
                || !level.hasChunkAt(pos.below())
                || !level.getBlockState(pos.below()).isSolid()) return false;
        int sources = 0;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos neighbor = pos.relative(side);
            if (!level.hasChunkAt(neighbor)) continue;
            BlockState state = level.getBlockState(neighbor);
            if (state.getFluidState().is(Fluids.WATER) && state.getFluidState().isSource()
                    && EventHooks.canCreateFluidSource(level, neighbor, state)) sources++;
        }
        return sources >= 2;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            Direction facing = state.getValue(FACING);
            BlockPos vatPos = pos.relative(facing);
            BlockPos sourcePos = pos.relative(facing.getOpposite());
            String reason;
            // Reasons are checked in a fixed order and the first match is reported; redstone or a
            // neural pause on either the intake or the vat comes first.
            if (level.hasNeighborSignal(pos) || level.hasNeighborSignal(vatPos)) reason = "redstone";
            else if (NeuralNetwork.pauses(level, pos) || NeuralNetwork.pauses(level, vatPos)) reason = "neural";
            else if (!level.hasChunkAt(vatPos) || !(level.getBlockEntity(vatPos) instanceof OrganEntity vat)
                    || vat.kind() != OrganBlock.Kind.VAT) reason = "vat";
            else if (vat.water.getFluidAmount() > vat.capacity() - BUCKET.getAmount()) reason = "output";
            else if (!level.hasChunkAt(sourcePos) || !level.getBlockState(sourcePos).is(Blocks.WATER)
                    || !level.getFluidState(sourcePos).isSource()) reason = "source";
            else reason = "working";
            // The true flag shows the message above the hotbar instead of in chat.
            player.displayClientMessage(Component.translatable(
                    "status.velmeza.water_intake", Component.translatable("reason.velmeza." + reason)), true);
        }
        // Returns success on the client, which swings the hand, and consume on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
