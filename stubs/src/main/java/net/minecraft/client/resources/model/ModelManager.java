// Stand-in for Minecraft 1.21.1: ModelManager. Standalone models exist only when ModelEvent.RegisterAdditional
// registered them; any other id gives the missing model, as in the game.
package net.minecraft.client.resources.model;

import standin.ClientHost;

public class ModelManager {
    private final BakedModel missing = new BakedModel("minecraft:builtin/missing", true);

    public BakedModel getModel(ModelResourceLocation location) {
        return ClientHost.MODELS.contains(location) ? new BakedModel(location.id().toString(), true) : missing;
    }
}
