// Stand-in for Minecraft 1.21.1: the random source handed to block ticks (the mod draws nothing from it).
package net.minecraft.util;

public interface RandomSource {}
