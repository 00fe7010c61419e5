// Stand-in for Minecraft 1.21.1: a registry of ids to values, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final String name;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(String name, String defaultId) {
        this.name = name;
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    /**
     * No freeze check here; the game rejects registration once its registries are frozen.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate " + name + " id " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** The value, or the registry's default (air) when absent. */
    public T get(ResourceLocation id) { T value = byId.get(id); return value != null || defaultId == null ? value : byId.get(defaultId); }
    /** The value registered under id; an unknown id is an error. */
    public T getOrThrow(ResourceLocation id) {
        T value = byId.get(id);
        if (value == null) throw new IllegalArgumentException("Unknown " + name + " " + id);
        return value;
    }
    public ResourceLocation getKey(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultId; }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Iterable<Map.Entry<ResourceLocation, T>> entries() { return byId.entrySet(); }
    @Override public String toString() { return name; }
}
