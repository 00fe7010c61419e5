// Stand-in for Minecraft 1.21.1: a block shape as a union of boxes (in block units).
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    /** Highest top of any box, 0 when empty. */
    public double maxY() { return boxes.stream().mapToDouble(b -> b[4]).max().orElse(0); }
}
