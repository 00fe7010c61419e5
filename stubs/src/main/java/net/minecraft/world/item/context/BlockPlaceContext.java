// Stand-in for Minecraft 1.21.1: where and how a player places a block item.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockHitResult hit;
    private final BlockPos clickedPos;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player; this.hand = hand; this.stack = stack; this.hit = hit;
        this.clickedPos = getLevel().getBlockState(hit.getBlockPos()).isAir() ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
    }

    public Level getLevel() { return player.level(); }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }
    public Direction getClickedFace() { return hit.getDirection(); }
    /** The block the click lands in, fixed when the click is made: the clicked block when it is air, else the one beside the clicked face. */
    public BlockPos getClickedPos() { return clickedPos; }
    public Direction getNearestLookingDirection() { return player.lookDirection; }
    public Direction getHorizontalDirection() { return player.horizontalDirection; }
}
