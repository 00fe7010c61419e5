// Stand-in for NeoForge 21.1 (FML): config file kinds.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { SERVER }

    private ModConfig() {}
}
