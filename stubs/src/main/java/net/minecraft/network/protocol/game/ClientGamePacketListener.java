// Stand-in for Minecraft 1.21.1: the client's game packet listener.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
