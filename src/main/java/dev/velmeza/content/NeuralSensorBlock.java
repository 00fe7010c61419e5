/*
 * Defines a sensor block that can face any of six directions and glows while ACTIVE. Its
 * NeuralSensorEntity ticks on the server only, and right-clicking shows that entity's percent on
 * the action bar.
 */
package dev.velmeza.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** Measures the fill of the inventory it faces and offers it to the nerve fibers around it. */
public final class NeuralSensorBlock extends Block implements EntityBlock {
    /**
     * Full six-way facing, so a sensor can point up or down as well.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public NeuralSensorBlock() {
        super(BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.WART_BLOCK).noOcclusion()
                .lightLevel(state -> state.getValue(ACTIVE) ? 3 : 0));
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, ACTIVE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces into the block it was placed against, so clicking a chest's top face gives DOWN.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NeuralSensorEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks the sensor.
        return level.isClientSide ? null : (world, pos, block, entity) -> {
            if (entity instanceof NeuralSensorEntity sensor) sensor.tick();
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // percent() is read on the server; the client side only reports success.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof NeuralSensorEntity sensor)
            player.displayClientMessage(Component.translatable("status.velmeza.neural_sensor", sensor.percent()), true);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
