// Stand-in for Minecraft 1.21.1: the overridable behaviour of a block and its properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos from, boolean moved) {}
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) { return false; }
    protected boolean isSignalSource(BlockState state) { return false; }
    protected FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }

    public static final class Properties {
        public boolean solid = true, air;
        public ToIntFunction<BlockState> light = s -> 0;

        public static Properties of() { return new Properties(); }
        /**
         * Copies only solid, air and light; the strength, sound, occlusion and view-blocking
         * setters below return the properties unchanged, while Minecraft records all of these.
         */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.solid = o.solid; p.air = o.air; p.light = o.light;
            return p;
        }
        public Properties strength(float value) { return this; }
        public Properties strength(float hardness, float resistance) { return this; }
        public Properties sound(net.minecraft.world.level.block.SoundType sound) { return this; }
        public Properties noOcclusion() { return this; }
        public Properties noCollission() { solid = false; return this; }
        public Properties air() { air = true; solid = false; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties isViewBlocking(StatePredicate predicate) { return this; }
    }
}
