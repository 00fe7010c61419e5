// Stand-in for Minecraft 1.21.1: a block entity's update tag sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
        // Global provider here; the game passes the level's registryAccess().
        return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), entity.getUpdateTag(HolderLookup.Provider.INSTANCE));
    }
}
