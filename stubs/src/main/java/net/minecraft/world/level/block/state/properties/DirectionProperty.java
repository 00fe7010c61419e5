// Stand-in for Minecraft 1.21.1: a facing property over some of the six directions.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class DirectionProperty extends EnumProperty<Direction> {
    DirectionProperty(String name, List<Direction> values) { super(name, values); }
}
