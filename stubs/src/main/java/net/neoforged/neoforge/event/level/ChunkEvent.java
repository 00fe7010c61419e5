// Stand-in for NeoForge 21.1: chunk load and unload on the game bus.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final LevelAccessor level;
    private final LevelChunk chunk;

    protected ChunkEvent(LevelAccessor level, LevelChunk chunk) { this.level = level; this.chunk = chunk; }

    public LevelAccessor getLevel() { return level; }
    public LevelChunk getChunk() { return chunk; }

    /**
     * Lacks the new-chunk flag that NeoForge's load event carries.
     */
    public static class Load extends ChunkEvent { public Load(LevelAccessor level, LevelChunk chunk) { super(level, chunk); } }
    public static class Unload extends ChunkEvent { public Unload(LevelAccessor level, LevelChunk chunk) { super(level, chunk); } }
}
