/*
 * Lets an organ core claim blocks and checks each claim both ways: the part must name the core,
 * and the core's own structure must still cover the part. Only cardiac hearts, fermenters and
 * storage have structures; other kinds cover no position.
 */
package dev.velmeza.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Ownership is verified in both directions before a part resolves its controller. */
public interface MultiblockPart {
    BlockPos owner();
    void claim(BlockPos owner);

    static boolean includes(OrganEntity core, BlockPos pos) {
        return switch (core.kind()) {
            case CARDIAC_HEART -> core.cardiac.includes(pos);
            case FERMENTER -> core.fermenter.includes(pos);
            case STORAGE -> core.storage.includes(pos);
            default -> false;
        };
    }

    /**
     * A part is available when unclaimed or owned by target. If the owner's chunk is unloaded, the
     * part stays taken. A claim is stale, leaving the part available, when the owner's position no
     * longer holds an organ or that organ no longer covers this part.
     */
    default boolean availableTo(OrganEntity target) {
        if (owner() == null || owner().equals(target.getBlockPos())) return true;
        BlockEntity part = (BlockEntity) this; Level level = part.getLevel();
        if (level == null || !CardiacStructure.loaded(level, owner())) return false;
        return !(level.getBlockEntity(owner()) instanceof OrganEntity old) || !includes(old, part.getBlockPos());
    }

    default OrganEntity controller(OrganBlock.Kind expected) {
        BlockEntity part = (BlockEntity) this; Level level = part.getLevel();
        if (level == null || part.isRemoved() || owner() == null) return null;
        if (!CardiacStructure.loaded(level, part.getBlockPos()) || level.getBlockEntity(part.getBlockPos()) != part) return null;
        if(!CardiacStructure.loaded(level,owner())) return null;
        if (!(level.getBlockEntity(owner()) instanceof OrganEntity core) || core.isRemoved() || !includes(core, part.getBlockPos())) return null;
        // A kind mismatch is tolerated only when the part's state matches BoneFrame.
        if(core.kind()!=expected&&!BoneFrame.matches(part.getBlockState())) return null;
        return core;
    }
}
