// Stand-in for Minecraft 1.21.1: StringRepresentable, a value with a lower-case serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
