// Stand-in for Minecraft 1.21.1: data and behaviour attached to one block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { remove = true; }
    /** Marks the block entity for saving; the stand-in saves on demand, so nothing is queued. */
    public void setChanged() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {}
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {}
    /**
     * Saving and loading here run only the saveAdditional and loadAdditional hooks, while
     * Minecraft also writes and reads the block entity's data components in the same tag.
     */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider lookup) { CompoundTag tag = new CompoundTag(); saveAdditional(tag, lookup); return tag; }
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider lookup) { loadAdditional(tag, lookup); }
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { return new CompoundTag(); }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    protected void collectImplicitComponents(DataComponentMap.Builder components) {}
    protected void applyImplicitComponents(DataComponentInput input) {}
    public void removeComponentsFromTag(CompoundTag tag) {}

    public final DataComponentMap collectComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        collectImplicitComponents(builder);
        return builder.build();
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(new DataComponentInput() {
            @Override public <T> T get(DataComponentType<T> type) { return stack.get(type); }
        });
    }

    public interface DataComponentInput { <T> T get(DataComponentType<T> type); }
}
