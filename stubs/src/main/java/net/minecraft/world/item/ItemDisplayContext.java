// Stand-in for Minecraft 1.21.1: ItemDisplayContext, where an item is shown.
package net.minecraft.world.item;

public enum ItemDisplayContext { GROUND, FIXED }
