// Stand-in for Minecraft 1.21.1: the server's level.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunks = new ServerChunkCache(this);

    public ServerLevel() { super(false); }

    public ServerChunkCache getChunkSource() { return chunks; }
}
