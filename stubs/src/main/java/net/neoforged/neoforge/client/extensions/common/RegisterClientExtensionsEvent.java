// Stand-in for NeoForge 21.1: RegisterClientExtensionsEvent, here only the fluid type extensions, which nothing
// in the stand-in draws, so they are not kept.
package net.neoforged.neoforge.client.extensions.common;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.fluids.FluidType;

public class RegisterClientExtensionsEvent extends Event {
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... types) {}
}
