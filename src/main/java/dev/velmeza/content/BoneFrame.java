/*
 * Picks the model form and facing for a frame cell of a multiblock from its offset to the
 * structure's centre column. It then writes them into either a cardiac or a fermenter frame state.
 */
package dev.velmeza.content;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Shape state for the cardiac and fermenter bone frames. */
public final class BoneFrame {
    private BoneFrame() {}

    /**
     * True for the FRAME role of either block family, so a structure accepts cardiac and fermenter
     * frames interchangeably.
     */
    public static boolean matches(BlockState state) {
        return state.getBlock() instanceof CardiacPartBlock cardiac && cardiac.role == CardiacPartBlock.Role.FRAME
                || state.getBlock() instanceof FermenterPartBlock fermenter && fermenter.role == FermenterPartBlock.Role.FRAME;
    }

    public static BlockState shape(BlockState original, int horizontalX, int relativeY, int horizontalZ,
            int maxRelativeY, Direction facing) {
        var form = CardiacPartBlock.FrameForm.POST;
        Direction shapeFacing = facing;
        // Only the bottom and top layers get beams and corners; every layer in between stays a
        // vertical post.
        if (relativeY == 0 || relativeY == maxRelativeY) {
            if (horizontalX != 0 && horizontalZ != 0) {
                form = CardiacPartBlock.FrameForm.CORNER;
                // Turns the corner so its two arms point at the neighbouring edge cells. For
                // example, facing north with x=-1 and z=-1 gives east, whose arms run east and
                // south toward the centre.
                shapeFacing = horizontalX < 0 ? horizontalZ < 0 ? facing.getClockWise() : facing
                        : horizontalZ < 0 ? facing.getOpposite() : facing.getCounterClockWise();
            } else {
                form = CardiacPartBlock.FrameForm.BEAM;
                // An edge cell straight ahead of or behind the centre (x=0) has its neighbours to
                // the sides, so its beam is rotated clockwise onto the other axis.
                shapeFacing = horizontalX == 0 ? facing.getClockWise() : facing;
            }
        }
        if (original.getBlock() instanceof CardiacPartBlock) {
            return original.setValue(CardiacPartBlock.FORM, form).setValue(CardiacPartBlock.FACING, shapeFacing);
        }
        // The fermenter constant is looked up by the same name as the cardiac one.
        return original.setValue(FermenterPartBlock.FORM, FermenterPartBlock.FrameForm.valueOf(form.name()))
                .setValue(FermenterPartBlock.FACING, shapeFacing);
    }
}
