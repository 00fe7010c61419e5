// Stand-in for Minecraft 1.21.1: ModelManager. Standalone models exist only when ModelEvent.RegisterAdditional
// registered them and their model file is on the classpath; any other id gives the missing model, as in the game.
package net.minecraft.client.resources.model;

import standin.ClientHost;

public class ModelManager {
    private final BakedModel missing = new BakedModel("minecraft:builtin/missing", true);

    public BakedModel getModel(ModelResourceLocation location) {
        String file = "assets/" + location.id().getNamespace() + "/models/" + location.id().getPath() + ".json";
        return ClientHost.MODELS.contains(location) && ModelManager.class.getClassLoader().getResource(file) != null
                ? new BakedModel(location.id().toString(), true) : missing;
    }
}
