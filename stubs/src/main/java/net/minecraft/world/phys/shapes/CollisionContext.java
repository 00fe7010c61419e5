// Stand-in for Minecraft 1.21.1: who a shape is asked for (the stand-in has no entities).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
