/*
 * Runs the organ's harvesting. prepare() picks a ripe crop in a 3x3 field ahead of the organ and
 * confirms that its yield fits. contract() then counts organ.progress up to STEPS and, on reaching
 * it, replants the crop at age 0 and commits the yield. The search resumes after the last
 * harvested cell, so the cells are served in turn. cursor, selected and crop persist through save
 * and load, and contract() relies on a selection made by a prepare() call that returned null.
 */
package dev.velmeza.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/** One persistent harvester cycle over the three-by-three crop field in front of the organ. */
public final class HarvestWork {
    public static final int STEPS = 20;
    private final OrganEntity organ;
    private int cursor;
    private int selected = -1;
    private String crop = "";

    public HarvestWork(OrganEntity organ) { this.organ = organ; }

    public BlockPos position(int index) {
        Direction facing = organ.getBlockState().getValue(OrganBlock.FACING);
        if (facing.getAxis().isVertical()) return organ.getBlockPos();
        // Index 0..8 maps to row index/3, which is 1 to 3 blocks ahead, and column index%3-1
        // toward the clockwise side. Index 5, for example, is 2 ahead and 1 clockwise.
        return organ.getBlockPos().relative(facing, 1 + index / 3)
            .relative(facing.getClockWise(), index % 3 - 1);
    }

    private String cropAt(int index) {
        Level level = organ.getLevel();
        BlockPos pos = position(index);
        if (!level.hasChunkAt(pos)) return "";
        BlockState state = level.getBlockState(pos);
        // Only a fully grown CropBlock on farmland counts, and only wheat, carrots or potatoes;
        // anything else, including an unloaded chunk, gives an empty name.
        if (!(state.getBlock() instanceof CropBlock plant
                && plant.isMaxAge(state)
                && level.getBlockState(pos.below()).is(Blocks.FARMLAND))) return "";
        if (state.is(Blocks.WHEAT)) return "wheat";
        if (state.is(Blocks.CARROTS)) return "carrot";
        if (state.is(Blocks.POTATOES)) return "potato";
        return "";
    }

    private List<ItemStack> yields() {
        return switch (crop) {
            case "wheat" -> List.of(new ItemStack(Items.WHEAT), new ItemStack(Items.WHEAT_SEEDS));
            case "carrot" -> List.of(new ItemStack(Items.CARROT, 2));
            case "potato" -> List.of(new ItemStack(Items.POTATO, 2));
            default -> List.of();
        };
    }

    private ItemStackHandler resultInventory() {
        // Simulates on a copy of organ.items, pouring each yield through the slots in order, and
        // returns null if any part is left over. contract() commits the finished copy.
        ItemStackHandler result = new ItemStackHandler(organ.items.getSlots());
        for (int i = 0; i < result.getSlots(); i++) result.setStackInSlot(i, organ.items.getStackInSlot(i).copy());
        for (ItemStack stack : yields()) {
            ItemStack remainder = stack.copy();
            for (int i = 0; i < result.getSlots() && !remainder.isEmpty(); i++) remainder = result.insertItem(i, remainder, false);
            if (!remainder.isEmpty()) return null;
        }
        return result;
    }

    /** Finds the next ready crop without mutating the world. */
    public String prepare() {
        if (organ.getBlockState().getValue(OrganBlock.FACING).getAxis().isVertical()) return "harvest_direction";
        // When the selected cell's chunk is unloaded, the selection and progress are kept rather
        // than dropped.
        if (selected >= 0 && !organ.getLevel().hasChunkAt(position(selected))) return "harvest_chunk";
        // A crop that changed or vanished discards the selection and resets progress.
        if (selected >= 0 && !crop.equals(cropAt(selected))) {
            selected = -1; crop = ""; organ.progress = 0; organ.setChanged();
        }
        if (selected < 0) for (int offset = 0; offset < 9; offset++) {
            // The scan wraps around from cursor: with cursor 7 it checks 7, 8, 0 and on to 6.
            int index = (cursor + offset) % 9;
            String found = cropAt(index);
            if (found.isEmpty()) continue;
            selected = index; crop = found; organ.progress = 0; organ.setChanged(); break;
        }
        if (selected < 0) return "harvest_crop";
        // A full output stalls the harvest without resetting progress.
        if (resultInventory() == null) return "output";
        return null;
    }

    public void contract() {
        if (++organ.progress < STEPS) return;
        ItemStackHandler result = resultInventory(); BlockPos pos = position(selected);
        BlockState state = organ.getLevel().getBlockState(pos);
        // If the output no longer fits or the crop block is gone, progress stays at or above
        // STEPS, so the next call tries again at once.
        if (result == null || !(state.getBlock() instanceof CropBlock plant)) return;
        // The inventory is written only after the replant succeeds, so a failed setBlock neither
        // loses nor creates items.
        if (!organ.getLevel().setBlock(pos, plant.getStateForAge(0), Block.UPDATE_ALL)) return;
        for (int i = 0; i < result.getSlots(); i++) organ.items.setStackInSlot(i, result.getStackInSlot(i));
        organ.progress = 0; cursor = (selected + 1) % 9; selected = -1; crop = "";
    }

    public void save(CompoundTag tag) { tag.putInt("harvestCursor", cursor); tag.putInt("harvestSelected", selected); tag.putString("harvestCrop", crop); }
    /**
     * Loaded data is normalised: cursor -1 becomes 8, and a selection outside -1..8, or a missing
     * key, becomes -1.
     */
    public void load(CompoundTag tag) { cursor = Math.floorMod(tag.getInt("harvestCursor"), 9); selected = tag.contains("harvestSelected") ? tag.getInt("harvestSelected") : -1; if(selected<-1||selected>=9) selected=-1; crop = tag.getString("harvestCrop"); }
}
