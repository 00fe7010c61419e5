// Stand-in for Minecraft 1.21.1: the registry lookup handed to save/load (the stand-in's registries are global).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider INSTANCE = new Provider() {};
    }
}
