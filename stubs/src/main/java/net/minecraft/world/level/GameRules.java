// Stand-in for Minecraft 1.21.1: the boolean game rules the mod reads, with their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final Key<Boolean> RULE_WATER_SOURCE_CONVERSION = new Key<>("waterSourceConversion", true);
    private final Map<Key<Boolean>, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key<Boolean> key) { return values.getOrDefault(key, key.defaultValue); }

    public record Key<T>(String id, T defaultValue) {}
}
