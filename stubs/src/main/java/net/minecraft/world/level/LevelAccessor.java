// Stand-in for Minecraft 1.21.1: what events hand out as "the level".
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {}
