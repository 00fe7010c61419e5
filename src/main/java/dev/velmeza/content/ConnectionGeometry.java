package dev.velmeza.content;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gemeinsame Berechnung für verbundene Vaskulaturformen (Kern + herausragende Arme).
 */
public final class ConnectionGeometry {
    /** Stabile Nachschlagefunktion für Richtung → Block-Zustand-Eigenschaft. */
    public static final Map<Direction, BooleanProperty> CONNECTIONS = Map.of(
            Direction.NORTH, BooleanProperty.create("north"),
            Direction.SOUTH, BooleanProperty.create("south"),
            Direction.EAST, BooleanProperty.create("east"),
            Direction.WEST, BooleanProperty.create("west"),
            Direction.UP, BooleanProperty.create("up"),
            Direction.DOWN, BooleanProperty.create("down"));

    private ConnectionGeometry() {}

    /**
     * Zentraler Kern mit gleicher Mindest- und Maximalachse in alle
     * sechs Richtungen.
     */
    public static VoxelShape core(double min, double max) {
        // Block.box takes pixel coordinates from 0 to 16, so min and max should lie in that range
        // with min below max.
        return Block.box(min, min, min, max, max, max);
    }

    /**
     * Ein Arm vom Kern in einer Richtung, der bis an den Rand des Blocks reicht.
     */
    public static VoxelShape arm(Direction side, double min, double max) {
        // Each arm fills only the gap between a core face and the block edge, so it never overlaps
        // the core. With min 6 and max 10, the north arm spans z 0..6 and the south arm z 10..16.
        return switch (side) {
            case NORTH -> Block.box(min, min, 0, max, max, min);
            case SOUTH -> Block.box(min, min, max, max, max, 16);
            case WEST -> Block.box(0, min, min, min, max, max);
            case EAST -> Block.box(max, min, min, 16, max, max);
            case DOWN -> Block.box(min, 0, min, max, min, max);
            case UP -> Block.box(min, max, min, max, 16, max);
        };
    }

    /** Vereinigt den Kern mit dem Arm in einer Richtung. */
    public static VoxelShape connect(VoxelShape core, Direction side, double min, double max) {
        // The same min and max as the core keep the arm flush with the core's cross-section.
        return Shapes.or(core, arm(side, min, max));
    }
}
