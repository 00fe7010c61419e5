// Stand-in for NeoForge 21.1 (FML): the loaded mod; registering a config makes its values readable.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final List<ModConfigSpec> configs = new ArrayList<>();

    public List<ModConfigSpec> configs() { return configs; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // Loads the defaults at once; NeoForge loads config values later, not on registering.
        spec.load();
        configs.add(spec);
    }
}
