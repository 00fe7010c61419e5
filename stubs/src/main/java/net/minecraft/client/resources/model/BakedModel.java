// Stand-in for Minecraft 1.21.1: BakedModel, known by the id it was baked from; block items are 3D in the GUI.
package net.minecraft.client.resources.model;

public record BakedModel(String id, boolean isGui3d) {}
