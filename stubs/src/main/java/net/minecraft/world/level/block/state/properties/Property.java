// Stand-in for Minecraft 1.21.1: a block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }
    public abstract String getName(T value);

    /** Parses a value by its serialized name, or throws. */
    public T parse(String text) {
        for (T value : values) if (getName(value).equals(text)) return value;
        throw new IllegalArgumentException("Property " + name + " has no value " + text);
    }

    @Override public String toString() { return name; }
}
