// Stand-in for NeoForge 21.1: a config spec of ranged integers; values read only once loaded, out-of-range values refused.
package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ModConfigSpec {
    public final Map<String, IntValue> values;

    private ModConfigSpec(Map<String, IntValue> values) { this.values = Map.copyOf(values); }

    /** Loads the defaults, as a fresh config file would. */
    public void load() { values.values().forEach(v -> { v.loaded = true; v.value = v.defaultValue; }); }

    public static final class IntValue implements Supplier<Integer> {
        private final String path;
        private final int defaultValue, min, max;
        private int value;
        private boolean loaded;

        IntValue(String path, int defaultValue, int min, int max) { this.path = path; this.defaultValue = defaultValue; this.min = min; this.max = max; }

        @Override public Integer get() {
            if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        /**
         * Range-checked and allowed before load here; NeoForge's set requires a loaded config and
         * does not check the range.
         */
        public void set(Integer next) {
            if (next == null || next < min || next > max) throw new IllegalArgumentException(path + " must be in [" + min + ", " + max + "], not " + next);
            value = next;
        }
    }

    public static final class Builder {
        private final Map<String, IntValue> values = new LinkedHashMap<>();

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue v = new IntValue(path, defaultValue, min, max);
            values.put(path, v);
            return v;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }
}
