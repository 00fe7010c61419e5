// Stand-in for Minecraft 1.21.1: an immutable map of item components.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) { this.values = Map.copyOf(values); }

    /**
     * Only asMap reads the values here, without the typed get and has of the game's component map.
     */
    public Map<DataComponentType<?>, Object> asMap() { return values; }
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { values.put(type, value); return this; }
        public DataComponentMap build() { return new DataComponentMap(values); }
    }
}
