// Stand-in for Minecraft 1.21.1: VertexConsumer. The stand-in draws no vertices: a renderer hands it what it
// draws (e.g. "model velmeza:block/x") with the pose matrix, and the consumer records or paints that.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

@FunctionalInterface
public interface VertexConsumer {
    void draw(String what, Matrix4f pose);
}
