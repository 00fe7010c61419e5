/*
 * Measures the strongest neural signal at its position through NeuralNetwork.maxSignal, passing
 * its facing, and turns ACTIVE when that signal reaches the selected threshold. It samples on the
 * server every 20 ticks, and at once when the threshold is cycled. The threshold index and the
 * last signal are saved.
 */
package dev.velmeza.content;

import dev.velmeza.neural.NeuralNetwork;
import dev.velmeza.registration.Content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NeuralRelayEntity extends BlockEntity {
    /**
     * Selectable thresholds; the default index 2 selects 75.
     */
    private static final int[] THRESHOLDS = {25, 50, 75, 100};
    private int thresholdIndex = 2;
    private int signal;

    public NeuralRelayEntity(BlockPos pos, BlockState state) { super(Content.NEURAL_RELAY_ENTITY.get(), pos, state); }
    public int threshold() { return THRESHOLDS[thresholdIndex]; }
    public int signal() { return signal; }

    public void cycleThreshold() {
        // Wraps around, e.g. 100 goes back to 25.
        thresholdIndex = (thresholdIndex + 1) % THRESHOLDS.length;
        setChanged();
        // Resampling right away applies the new threshold without waiting for the next 20-tick
        // sample.
        sample();
    }

    public void tick() {
        if (level instanceof ServerLevel && level.getGameTime() % 20 == 0) sample();
    }

    private void sample() {
        if (!(level instanceof ServerLevel server)) return;
        var measured = NeuralNetwork.maxSignal(server, worldPosition, getBlockState().getValue(NeuralRelayBlock.FACING));
        // Marks the entity dirty only when the value changes.
        if (signal != measured) { signal = measured; setChanged(); }
        var active = signal >= threshold();
        if (getBlockState().getValue(NeuralRelayBlock.ACTIVE) != active)
            level.setBlock(worldPosition, getBlockState().setValue(NeuralRelayBlock.ACTIVE, active), net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        tag.putInt("thresholdIndex", thresholdIndex);
        tag.putInt("signal", signal);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        // floorMod keeps any stored index in range, e.g. -1 becomes 3 (100). The signal is clamped
        // to 0..100.
        thresholdIndex = Math.floorMod(tag.getInt("thresholdIndex"), THRESHOLDS.length);
        signal = Math.clamp(tag.getInt("signal"), 0, 100);
    }
}
