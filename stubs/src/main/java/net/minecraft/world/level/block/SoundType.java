// Stand-in for Minecraft 1.21.1: block sound sets (names only; the stand-in plays no sound).
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType BONE_BLOCK = new SoundType(), COPPER = new SoundType(), WART_BLOCK = new SoundType(),
            SLIME_BLOCK = new SoundType();
}
