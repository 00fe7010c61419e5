/*
 * A thin conduit block whose state records whether it is active, using the LIT property (light
 * level 3), and which of its six sides connect. Its shape is a central box with an arm for each
 * connected side. A scheduled tick, first run one tick after the block is placed and repeated
 * every 20 ticks, recomputes both values. Activity comes from NeuralNetwork.maxSignal, and
 * connections come from the neighbouring fibers, sensors and relays.
 */
package dev.velmeza.content;

import dev.velmeza.neural.NeuralNetwork;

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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NerveFiberBlock extends Block {
    /**
     * Reusing the vanilla LIT property ties activity to the light level set in the constructor.
     */
    public static final BooleanProperty ACTIVE = BlockStateProperties.LIT;

    public NerveFiberBlock() {
        super(BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.WART_BLOCK).noOcclusion().lightLevel(state -> state.getValue(ACTIVE) ? 3 : 0));
        // Starts inactive, with every side disconnected, until the first scheduled tick.
        BlockState state = stateDefinition.any().setValue(ACTIVE, false);
        for (var property : ConnectionGeometry.CONNECTIONS.values()) state = state.setValue(property, false);
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
        for (var property : ConnectionGeometry.CONNECTIONS.values()) builder.add(property);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The arms (6.5 to 9.5) are narrower than the core (6 to 10).
        var shape = ConnectionGeometry.core(6, 10);
        for (var side : Direction.values())
            if (state.getValue(ConnectionGeometry.CONNECTIONS.get(side))) shape = ConnectionGeometry.connect(shape, side, 6.5, 9.5);
        return shape;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        super.onPlace(state, level, pos, old, moved);
        // Skipped when the old state was already this block, so the state changes written by tick
        // don't schedule extra ticks on top of the 20-tick loop.
        if (!level.isClientSide && !old.is(this)) level.scheduleTick(pos, this, 1);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Active when any positive signal reaches this position.
        var active = NeuralNetwork.maxSignal(level, pos, null) > 0;
        var next = state.setValue(ACTIVE, active);
        for (var side : Direction.values()) {
            var neighbor = pos.relative(side);
            var connected = false;
            // A neighbour in an unloaded chunk counts as unconnected.
            if (level.hasChunkAt(neighbor)) {
                var other = level.getBlockState(neighbor);
                // Fibers always connect. Sensors and relays connect unless their FACING points
                // back at this fiber.
                connected = other.getBlock() instanceof NerveFiberBlock ||
                        other.getBlock() instanceof NeuralSensorBlock && other.getValue(NeuralSensorBlock.FACING) != side.getOpposite() ||
                        other.getBlock() instanceof NeuralRelayBlock && other.getValue(NeuralRelayBlock.FACING) != side.getOpposite();
            }
            next = next.setValue(ConnectionGeometry.CONNECTIONS.get(side), connected);
        }
        // Writes only when activity or a connection changed.
        if (next != state) level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        // Each tick schedules the next, keeping the refresh running every 20 ticks.
        level.scheduleTick(pos, this, 20);
    }
}
