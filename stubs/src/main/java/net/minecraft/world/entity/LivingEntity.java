// Stand-in for Minecraft 1.21.1: a living entity (here only the player is one).
package net.minecraft.world.entity;

public abstract class LivingEntity {}
