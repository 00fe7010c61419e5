// Stand-in for Minecraft 1.21.1: an immutable map of item components.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) { this.values = Map.copyOf(values); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) values.get(type); }
    public Map<DataComponentType<?>, Object> asMap() { return values; }
    public boolean isEmpty() { return values.isEmpty(); }
    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) { values.put(type, value); return this; }
        public DataComponentMap build() { return new DataComponentMap(values); }
    }
}
