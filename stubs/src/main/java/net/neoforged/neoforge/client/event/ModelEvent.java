// Stand-in for NeoForge 21.1: ModelEvent, here only the registration of standalone models.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import standin.ClientHost;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public void register(ModelResourceLocation model) { ClientHost.MODELS.add(model); }
    }
}
