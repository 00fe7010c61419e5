// Stand-in for Minecraft 1.21.1: ModelBlockRenderer, handing each drawn model with its pose to the consumer.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model,
                            float red, float green, float blue, int light, int overlay) {
        // Ignores state, colour, light and overlay, which the game's renderer applies to each
        // quad.
        consumer.draw("model " + model.id(), pose.pose());
    }
}
