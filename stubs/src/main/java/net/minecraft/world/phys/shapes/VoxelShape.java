// Stand-in for Minecraft 1.21.1: a block shape as a union of boxes (in block units).
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) { this.boxes = List.copyOf(boxes); }
}
