// Stand-in for NeoForge 21.1: RegisterClientExtensionsEvent, here only the fluid type extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidType;
import standin.ClientHost;

public class RegisterClientExtensionsEvent extends Event {
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {
        for (FluidType type : types) ClientHost.FLUIDS.put(type, extensions);
    }
}
