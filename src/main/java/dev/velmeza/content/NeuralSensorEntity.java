/*
 * Every 20 ticks on the server, measures how full the item inventory in front of the block is, as
 * a percentage averaged over its slots. It reads the handler from the side facing the sensor and
 * stores the result in percent. The block turns ACTIVE whenever the result is above zero, and the
 * value is saved.
 */
package dev.velmeza.content;

import dev.velmeza.registration.Content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

public final class NeuralSensorEntity extends BlockEntity {
    private int percent;

    public NeuralSensorEntity(BlockPos pos, BlockState state) { super(Content.NEURAL_SENSOR_ENTITY.get(), pos, state); }

    public int percent() {return percent;}

    public void tick() {
        if (!(level instanceof ServerLevel) || level.getGameTime() % 20 != 0) return;
        var target = worldPosition.relative(getBlockState().getValue(NeuralSensorBlock.FACING));
        var measured = 0;
        // A target in an unloaded chunk, or one without an item handler, reads 0.
        if (level.hasChunkAt(target)) {
            var handler = level.getCapability(Capabilities.ItemHandler.BLOCK, target, getBlockState().getValue(NeuralSensorBlock.FACING).getOpposite());
            if (handler != null) {
                long value = 0; int slots = 0;
                for (var slot = 0; slot < handler.getSlots(); slot++) {
                    var stack = handler.getStackInSlot(slot);
                    // A slot's capacity is capped at 64, then at the stored item's max stack size
                    // when occupied. Slots left with no capacity are skipped and don't count
                    // toward the average.
                    var effective = Math.max(0, Math.min(64, handler.getSlotLimit(slot)));
                    if (!stack.isEmpty()) effective = Math.min(effective, stack.getMaxStackSize());
                    if (effective <= 0) continue;
                    slots++;
                    // fill of this slot in hundredths of a percent
                    value += Math.min(stack.getCount(), effective) * 10_000L / effective;
                }
                // The result is the mean of the per-slot fills. Example: two 64-slots, one holding
                // 32 items and one empty: (5000 + 0) / 200 = 25. A slot holding 16 items whose max
                // stack is 16 counts as 10000, i.e. full.
                if (slots > 0) measured = (int) Math.min(100, value / (slots * 100L));
            }
        }
        // Marks the entity dirty only when the percentage changes.
        if (percent != measured) { percent = measured; setChanged(); }
        var active = percent > 0;
        if (getBlockState().getValue(NeuralSensorBlock.ACTIVE) != active)
            level.setBlock(worldPosition, getBlockState().setValue(NeuralSensorBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup); tag.putInt("percent", percent);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        // Clamped so out-of-range saved values stay within 0..100.
        super.loadAdditional(tag, lookup); percent = Math.clamp(tag.getInt("percent"), 0, 100);
    }
}
