/*
 * Mod entry point: the loader constructs it with the mod event bus, which registers all content
 * and then attaches the Balance spec as a SERVER-type config.
 */
package dev.velmeza;

import dev.velmeza.registration.Content;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod("velmeza")
public final class VelmeZa {
    public static final String ID = "velmeza";

    public VelmeZa(IEventBus bus, ModContainer container) {
        Content.register(bus);
        container.registerConfig(ModConfig.Type.SERVER, Balance.SPEC);
    }
}
